/*
 * Builds the request for one exclusive room's detail, with the id placed in the URL path.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.annotation.HttpIgnore
import com.hjq.http.config.IRequestApi


class ExclusiveDetailApi : IRequestApi {

    /**
     * HttpIgnore keeps the id out of the request parameters, because getApi appends it to the path
     * instead.
     */
    @HttpIgnore
    private var id: String? = ""

    fun setId(id: String?) {
        this.id = id
    }

    override fun getApi(): String = "room/getExclusiveDetail/" + id
}
