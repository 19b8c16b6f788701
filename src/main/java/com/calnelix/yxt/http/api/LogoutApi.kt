package com.calnelix.yxt.http.api

import request.RequestApi

/**
 * Declares no request fields of its own, only the endpoint path.
 */
class LogoutApi : RequestApi {
    override val path: String
        get() = "member/auth/logout"
}
