/*
 * Builds the SMS code login request, which sends the phone as "mobile", the code and a fixed scene
 * value.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi


class LoginCodeApi : IRequestApi {
    override fun getApi(): String = "member/auth/sms-login"

    private var code: String? = null

    @HttpRename("mobile")
    private var phone: String? = null

    /**
     * Has no setter, so every request sends scene 1.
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
