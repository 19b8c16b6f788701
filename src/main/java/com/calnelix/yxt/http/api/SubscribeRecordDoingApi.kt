package com.calnelix.yxt.http.api

/**
 * 预约记录进行中
 */
class SubscribeRecordDoingApi : PageRequestApi() {

    /**
     * Adds no fields of its own; only getApi() is overridden.
     */
    override fun getApi(): String {
        return "app/subscribe/order/unfinished"
    }
}
