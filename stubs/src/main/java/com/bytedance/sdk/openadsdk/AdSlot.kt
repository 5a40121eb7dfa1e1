// Stand-in for the Pangle (CSJ) ad SDK's ad request (com.bytedance.sdk.openadsdk), from the app's calls only.
package com.bytedance.sdk.openadsdk

class AdSlot private constructor(
    val codeId: String?
) {
    class Builder {
        private var codeId: String? = null

        fun setCodeId(codeId: String?): Builder {
            this.codeId = codeId
            return this
        }

        fun setExpressViewAcceptedSize(widthDp: Float, heightDp: Float): Builder {
            return this
        }

        fun setImageAcceptedSize(width: Int, height: Int): Builder {
            return this
        }

        fun setAdLoadType(type: TTAdLoadType?): Builder {
            return this
        }

        fun build(): AdSlot = AdSlot(codeId)
    }
}
