package com.calnelix.yxt.http.api

import na.c_2
import na.n_2

import ra.a_2

class PwdVerifyApi : n_2, c_2 {

    private var password: String? = null

    fun setPassword(password: String?): PwdVerifyApi {
        this.password = password
        return this
    }

    /**
     * Unlike PwdUpdateApi, this request overrides d() to return a_2.FORM.
     */
    override fun d(): a_2 = a_2.FORM

    override fun c() = "member/user/verify-password"
}
