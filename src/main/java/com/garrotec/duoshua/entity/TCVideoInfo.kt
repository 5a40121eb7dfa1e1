/*
 * Holds one video entry as a mutable data class and lets it pass between Android components as a
 * Parcelable. writeToParcel writes all 29 properties in declaration order, and
 * CREATOR.createFromParcel reads them back by position straight into the primary constructor.
 * Together these two methods define the byte layout, so they must always change together.
 */
package com.garrotec.duoshua.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property defaults to 0 or null, so a caller can build an empty instance and fill fields
 * later. A new property needs a matching write in writeToParcel and a read at the same position in
 * createFromParcel.
 */
data class TCVideoInfo(
        var review_status: Int = 0,
        var userid: String? = null,
        var groupid: String? = null,
        var viewerCount: Int = 0,//观看人数目
        var likeCount: Int = 0,//点赞数目
        var playurl: String? = null,//播放地址
        var fileid: String? = null,
        var headpic: String? = null,//主播头像
        var frontcover: String? = null,//封面图
        var location: String? = null,//地理位置
        var createTime: String? = null,
        var startTime: String? = null,
        var hlsPlayUrl: String? = null,
        var id: Int = 0,//视频id
        var title: String? = null,
        var video_route: String? = null,//视频路由，主要用来请求视频播放
        var uid: Int = 0,//发布作品的人uid
        var music_name: String? = null,//音乐名称
        var music_route: String? = null,//音乐路由，主要用来请求音乐相关
        var video_like: Int = 0,//点赞数目
        var share: Int = 0,//转发数目
        var comment: Int = 0,//评论数目
        var add_time: String? = null,//视频上传时间
        var cover_img: String? = null,//封面图，这是另一种的封面图
        var toid: Int = 0,
        var nickname: String? = null,//主播昵称
        var avatar: String? = null,//主播头像，这是第三种主播头像，上面有两种
        var is_follow: Int = 0,//是否已经关注过
        var is_click: Int = 0//是否被点赞
) : Parcelable {

    /**
     * review_status holds one of these codes, but nothing in this class checks the value, so any
     * other Int passes through parcelling unchanged.
     */
    companion object {
        const val REVIEW_STATUS_NOT_REVIEW = 0 // 0表示待审核
        const val REVIEW_STATUS_NORMAL = 1     // 1表示审核正常
        const val REVIEW_STATUS_PORN = 2       // 2表示审核涉黄被拦截

        // 字段读取顺序与 writeToParcel 的写入顺序一致
        @JvmField
        val CREATOR: Parcelable.Creator<TCVideoInfo> = object : Parcelable.Creator<TCVideoInfo> {
            // Each read consumes the next value in the parcel. One swapped readInt and readString,
            // or a missing read, shifts every later field. A null string comes back as null
            // because writeString and readString carry null through.
            override fun createFromParcel(parcel: Parcel): TCVideoInfo {
                return TCVideoInfo(
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt()
                )
            }

            // Used when an array of TCVideoInfo is unparcelled; every slot starts as null until
            // filled.
            override fun newArray(size: Int): Array<TCVideoInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * flags is ignored, and every field is written whatever its value, including null strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(review_status)
        parcel.writeString(userid)
        parcel.writeString(groupid)
        parcel.writeInt(viewerCount)
        parcel.writeInt(likeCount)
        parcel.writeString(playurl)
        parcel.writeString(fileid)
        parcel.writeString(headpic)
        parcel.writeString(frontcover)
        parcel.writeString(location)
        parcel.writeString(createTime)
        parcel.writeString(startTime)
        parcel.writeString(hlsPlayUrl)
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(video_route)
        parcel.writeInt(uid)
        parcel.writeString(music_name)
        parcel.writeString(music_route)
        parcel.writeInt(video_like)
        parcel.writeInt(share)
        parcel.writeInt(comment)
        parcel.writeString(add_time)
        parcel.writeString(cover_img)
        parcel.writeInt(toid)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeInt(is_follow)
        parcel.writeInt(is_click)
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
