/*
 * Request that cancels one subscription order; the order id is set with setSubscribeId, which
 * returns this for chaining.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi

/**
 * 预约取消
 */
class SubscribeCancelApi : IRequestApi {

    private var id: String? = null

    fun setSubscribeId(id: String?): SubscribeCancelApi {
        this.id = id
        return this
    }

    override fun getApi(): String = "app/subscribe/order/cancel"
}
