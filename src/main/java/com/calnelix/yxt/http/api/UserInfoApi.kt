/*
 * Requests user info at user/info and reads back an img field.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class UserInfoApi : IRequestApi {
    override fun getApi(): String {
        return "user/info"
    }

    class Bean {
        var img: String? = null
    }
}
