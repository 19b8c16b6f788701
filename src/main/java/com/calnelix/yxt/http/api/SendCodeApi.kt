/*
 * Requests an SMS code for a mobile number and passes along the captcha id and the typed captcha
 * value. scene stays at 1 because no setter changes it.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class SendCodeApi : IRequestApi {

    private var mobile: String? = null

    private var captchaId: String? = null

    private var captchaValue: String? = null

    private var scene = 1

    fun setMobile(mobile: String?): SendCodeApi {
        this.mobile = mobile
        return this
    }

    fun setCaptchaId(captchaId: String?): SendCodeApi {
        this.captchaId = captchaId
        return this
    }

    fun setCaptchaValue(imgCode: String?): SendCodeApi {
        captchaValue = imgCode
        return this
    }

    override fun getApi(): String {
        return "member/auth/send-sms-code"
    }
}
