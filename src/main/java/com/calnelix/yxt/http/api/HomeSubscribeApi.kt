package com.calnelix.yxt.http.api

import request.RequestApi

/**
 * Declares no request fields of its own, only the endpoint path.
 */
class HomeSubscribeApi : RequestApi {
    override val path: String
        get() = "app/subscribe/order/today"
}
