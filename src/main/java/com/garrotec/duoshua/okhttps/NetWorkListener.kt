package com.garrotec.duoshua.okhttps

/** Receives the result of a request, keyed by the command number of its ParamsBuilder. */
interface NetWorkListener {
    fun onNetCallBack(command: Int, result: Any?)
}
