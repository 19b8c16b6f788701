/*
 * Reports a door-open attempt for a room back to the server, carrying the same room id and open
 * type (1 or 2) as the open-door request.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class OpenDoorCallBackApi : IRequestApi {
    private var roomId: String = ""
    /**
     * It defaults to 1, the same as the primary setter, so an unset request reports type 1.
     */
    private var openType = 1

    fun setOpenTypeSecondary() {
        openType = 2
    }

    fun setRoomId(roomId: String): OpenDoorCallBackApi {
        this.roomId = roomId
        return this
    }

    fun setOpenTypePrimary(): OpenDoorCallBackApi {
        this.openType = 1
        return this
    }


    override fun getApi(): String = "room/openCallback"

}
