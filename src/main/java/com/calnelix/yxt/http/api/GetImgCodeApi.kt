/*
 * Requests an image captcha with no parameters. Bean holds the returned captcha id and value.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class GetImgCodeApi : IRequestApi {
    override fun getApi(): String = "member/auth/captcha"


    class Bean {
        var captchaId: String? = null
            private set
        var captchaValue: String? = null
            private set
    }
}
