// Stand-in for the Pangle (CSJ) ad SDK's ad request (com.bytedance.sdk.openadsdk), from the app's calls only.
package com.bytedance.sdk.openadsdk

class AdSlot private constructor(
    val codeId: String?,
    val expressWidthDp: Float,
    val expressHeightDp: Float,
    val imageWidth: Int,
    val imageHeight: Int,
    val adLoadType: TTAdLoadType?
) {
    class Builder {
        private var codeId: String? = null
        private var expressWidthDp = 0f
        private var expressHeightDp = 0f
        private var imageWidth = 0
        private var imageHeight = 0
        private var adLoadType: TTAdLoadType? = null

        fun setCodeId(codeId: String?): Builder {
            this.codeId = codeId
            return this
        }

        fun setExpressViewAcceptedSize(widthDp: Float, heightDp: Float): Builder {
            expressWidthDp = widthDp
            expressHeightDp = heightDp
            return this
        }

        fun setImageAcceptedSize(width: Int, height: Int): Builder {
            imageWidth = width
            imageHeight = height
            return this
        }

        fun setAdLoadType(type: TTAdLoadType?): Builder {
            adLoadType = type
            return this
        }

        fun build(): AdSlot =
            AdSlot(codeId, expressWidthDp, expressHeightDp, imageWidth, imageHeight, adLoadType)
    }
}
