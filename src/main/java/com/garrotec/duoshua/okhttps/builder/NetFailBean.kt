package com.garrotec.duoshua.okhttps.builder

/** Handed to the listener when the request itself fails (overrideError). */
class NetFailBean(val error: String?)
