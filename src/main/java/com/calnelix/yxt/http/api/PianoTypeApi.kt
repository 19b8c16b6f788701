package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


/**
 * Declares no fields of its own; it only supplies the path from getApi().
 */
class PianoTypeApi: IRequestApi {
    override fun getApi() = "room/getRoomTypeList"
}
