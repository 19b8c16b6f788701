package com.calnelix.yxt.http.api

import request.ApiRequest

/**
 * 验证码验证
 */
class VerifyCodeApi : ApiRequest {
    private var phone:String? = null
    private var code:String? = null
    override fun getUrl(): String {
       return "code/checkout"
    }

    /**
     * Both setters accept null and return this for chaining.
     */
    fun setCode(code: String?): VerifyCodeApi {
        this.code = code
        return this
    }

    fun setPhone(phone: String?): VerifyCodeApi {
        this.phone = phone
        return this
    }
}
