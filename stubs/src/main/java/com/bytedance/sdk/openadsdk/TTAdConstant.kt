// Stand-in for the Pangle (CSJ) ad SDK's constants (com.bytedance.sdk.openadsdk), from the app's calls only.
package com.bytedance.sdk.openadsdk

object TTAdConstant {
    /** Interaction type of an ad whose tap starts an app download. */
    const val INTERACTION_TYPE_DOWNLOAD = 4
}
