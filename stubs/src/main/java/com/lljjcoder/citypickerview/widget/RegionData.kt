// Data file of the CityPicker stand-in (com.lljjcoder.citypickerview): a small region table,
// one line per district: province|city|district|postcode.
package com.lljjcoder.citypickerview.widget

internal const val REGION_DATA = """
北京市|北京市|东城区|100010
北京市|北京市|西城区|100032
北京市|北京市|朝阳区|100020
北京市|北京市|海淀区|100080
上海市|上海市|黄浦区|200001
上海市|上海市|徐汇区|200030
上海市|上海市|浦东新区|200120
广东省|广州市|越秀区|510030
广东省|广州市|天河区|510630
广东省|广州市|海珠区|510220
广东省|深圳市|福田区|518048
广东省|深圳市|南山区|518051
广东省|深圳市|宝安区|518101
浙江省|杭州市|上城区|310002
浙江省|杭州市|西湖区|310013
浙江省|宁波市|海曙区|315000
浙江省|宁波市|鄞州区|315100
四川省|成都市|锦江区|610021
四川省|成都市|武侯区|610041
四川省|绵阳市|涪城区|621000
"""
