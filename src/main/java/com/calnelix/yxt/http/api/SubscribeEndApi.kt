/*
 * Request that ends one subscription order; the order id is set with setSubscribeId, which returns
 * this for chaining.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi

/**
 * 预约结束
 */
class SubscribeEndApi : IRequestApi {

    private var id: String? = null

    fun setSubscribeId(id: String?): SubscribeEndApi {
        this.id = id
        return this
    }

    override fun getApi(): String = "app/subscribe/order/end"
}
