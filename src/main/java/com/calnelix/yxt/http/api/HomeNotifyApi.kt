/*
 * Requests the latest notice from "app/notify/getLast", with no parameters.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class HomeNotifyApi : IRequestApi {
    override fun getApi(): String = "app/notify/getLast"
}
