package com.garrotec.duoshua.entity

// 定义数据类，表示搜索操作的返回结果数据结构
data class SearchBean(

    // 热门搜索列表，包含一组 Hot 对象
    val hot_list: List<Hot>,

    // 搜索结果列表，包含一组 Search 对象
    val search_list: List<Search>
)
