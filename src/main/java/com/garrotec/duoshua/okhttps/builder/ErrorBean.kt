package com.garrotec.duoshua.okhttps.builder

/** Handed to the listener when the server answers with a non-zero code (successErrorOverrid). */
class ErrorBean(val message: String?)
