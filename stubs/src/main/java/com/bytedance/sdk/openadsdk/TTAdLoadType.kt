// Stand-in for the Pangle (CSJ) ad SDK's load types (com.bytedance.sdk.openadsdk), from the app's calls only.
package com.bytedance.sdk.openadsdk

enum class TTAdLoadType {
    LOAD
}
