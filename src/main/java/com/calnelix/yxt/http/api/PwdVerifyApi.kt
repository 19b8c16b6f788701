/*
 * Sends one password to the verify path. Because it also implements IRequestType, the body goes
 * out as a form rather than as whatever the library would otherwise choose.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType



class PwdVerifyApi : IRequestType, IRequestApi {

    private var password: String? = null

    fun setPassword(password: String?): PwdVerifyApi {
        this.password = password
        return this
    }

    /**
     * Unlike PwdUpdateApi, this request overrides getBodyType() to return BodyType.FORM.
     */
    override fun getBodyType(): BodyType = BodyType.FORM

    override fun getApi() = "member/user/verify-password"
}
