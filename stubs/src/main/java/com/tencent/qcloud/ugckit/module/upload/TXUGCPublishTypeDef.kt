// Stand-in for Tencent UGCKit's com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef (the upload
// listener, parameters and result), from the app's calls only.
package com.tencent.qcloud.ugckit.module.upload

class TXUGCPublishTypeDef {
    interface ITXMediaPublishListener {
        fun onMediaPublishProgress(uploadBytes: Long, totalBytes: Long)
        fun onMediaPublishComplete(mediaResult: TXMediaPublishResult)
    }

    /** What to upload: the local file at [mediaPath], signed with [signature]. */
    class TXMediaPublishParam {
        var mediaPath: String? = null
        var signature: String? = null
    }

    /** The answer of an upload: the stored file's [mediaURL], or "" when the upload failed. */
    class TXMediaPublishResult(
        @JvmField val mediaURL: String
    )
}
