/*
 * Builds the request to "user/phone" with the new phone, its code and preCode, set through chained
 * setters.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class PhoneApi : IRequestApi {
    override fun getApi(): String = "user/phone"

    private var code: String? = null
    private var phone: String? = null
    private var preCode: String? = null

    fun setCode(code: String?): PhoneApi {
        this.code = code
        return this
    }

    fun setPhone(phone: String?): PhoneApi {
        this.phone = phone
        return this
    }

    fun setPreCode(preCode: String?): PhoneApi {
        this.preCode = preCode
        return this
    }

}
