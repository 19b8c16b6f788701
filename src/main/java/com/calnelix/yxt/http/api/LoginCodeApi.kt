package com.calnelix.yxt.http.api

import param.ParamName
import request.RequestApi

class LoginCodeApi : RequestApi {
    override val path: String
        get() = "member/auth/sms-login"

    private var code: String? = null

    /**
     * Sent as "mobile".
     */
    @ParamName("mobile")
    private var phone: String? = null

    /**
     * Has no setter, so every request carries scene 1.
     */
    private var scene = 1

    fun setCode(code: String?): LoginCodeApi {
        this.code = code
        return this
    }

    fun setPhone(phone: String?): LoginCodeApi {
        this.phone = phone
        return this
    }

}
