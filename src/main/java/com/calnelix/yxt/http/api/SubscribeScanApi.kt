package com.calnelix.yxt.http.api

import na.c_2

class SubscribeScanApi : c_2 {

    @ka.c_2("scanData")
    private var code: String? = null

    fun setCode(code: String?): SubscribeScanApi {
        this.code = code
        return this
    }

    /**
     * Holds scanData like ScanApi, but c() always returns one fixed path.
     */
    override fun c(): String? {
        return "app/subscribe/scanToSign"
    }
}
