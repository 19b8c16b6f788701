package com.calnelix.yxt.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi


class SubscribeScanApi : IRequestApi {

    @HttpRename("scanData")
    private var code: String? = null

    fun setCode(code: String?): SubscribeScanApi {
        this.code = code
        return this
    }

    /**
     * Holds scanData like ScanApi, but getApi() always returns one fixed path.
     */
    override fun getApi(): String? {
        return "app/subscribe/scanToSign"
    }
}
