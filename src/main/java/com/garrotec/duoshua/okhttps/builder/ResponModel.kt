package com.garrotec.duoshua.okhttps.builder

/** The server's answer: code 0 is success, otherwise message says why; data is the payload. */
class ResponModel<T> {
    var code: Int = 0
    var message: String? = null
    var data: T? = null
}
