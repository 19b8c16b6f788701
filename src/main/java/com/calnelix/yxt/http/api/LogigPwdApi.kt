package com.calnelix.yxt.http.api

import json.JsonName
import param.ParamName
import request.RequestApi

class LogigPwdApi : RequestApi {
    override val path: String
        get() = "member/auth/login"

    private var password: String? = null

    /**
     * Sent as "mobile".
     */
    @ParamName("mobile")
    private var phone: String? = null

    fun setPassword(password: String?): LogigPwdApi {
        this.password = password
        return this
    }

    fun setPhone(phone: String?): LogigPwdApi {
        this.phone = phone
        return this
    }

    class Bean {
        var userId: String? = null
            private set

        /**
         * Read from the "accessToken" JSON key. tenantId keeps its own key name.
         */
        @JsonName("accessToken")
        var token: String? = null
            private set

        @JsonName("tenantId")
        var tenantId: String? = null
            private set
    }

}
