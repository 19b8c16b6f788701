package com.calnelix.yxt.http.api

import request.RequestApi

/**
 * Declares no request fields of its own, only the endpoint path.
 */
class GetImgCodeApi : RequestApi {
    override val path: String
        get() = "member/auth/captcha"


    class Bean {
        var captchaId: String? = null
            private set
        var captchaValue: String? = null
            private set
    }
}
