/*
 * Requests one notice by id. Because it extends PageRequestApi, pageNo and pageSize are sent as
 * well.
 */
package com.calnelix.yxt.http.api

class NotifyDetailApi : PageRequestApi() {
    override fun getApi(): String = "app/notify/get"

    private var id = 0

    fun setId(id: Int): NotifyDetailApi {
        this.id = id
        return this
    }

}
