package com.garrotec.duoshua.utils

/**
 * Alipay's pay result map (PayTask.payV2) read into its fields.
 */
class PayResult(rawResult: Map<String?, String?>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
}
