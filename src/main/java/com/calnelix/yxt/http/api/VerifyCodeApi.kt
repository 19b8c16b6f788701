/*
 * Describes the request that checks a verification code against a phone number; both values are
 * set through chained setters and may be left null.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


/**
 * 验证码验证
 */
class VerifyCodeApi : IRequestApi {
    private var phone:String? = null
    private var code:String? = null
    override fun getApi(): String {
       return "code/checkout"
    }

    fun setCode(code: String?): VerifyCodeApi {
        this.code = code
        return this
    }

    fun setPhone(phone: String?): VerifyCodeApi {
        this.phone = phone
        return this
    }
}
