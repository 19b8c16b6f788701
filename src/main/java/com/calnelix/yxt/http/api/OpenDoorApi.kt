package com.calnelix.yxt.http.api

import pa.c_2

class OpenDoorApi : c_2 {
    private var roomId: String = ""
    /**
     * Defaults to 1. setOpenTypeSecondary sets 2 and, unlike the other setters, returns nothing,
     * so it cannot be chained.
     */
    private var openType = 1

    fun setOpenTypeSecondary() {
        openType = 2
    }

    fun setRoomId(roomId: String): OpenDoorApi {
        this.roomId = roomId
        return this
    }

    fun setOpenTypePrimary(): OpenDoorApi {
        this.openType = 1
        return this
    }


    override fun c(): String = "room/openDoor"

    class Bean {
        @v8.c_2("blueToothName")
        val bluetoothName = ""

        @v8.c_2("blueToothMac")
        val bluetoothMac = ""

        @v8.c_2("blueToothPassword")
        val bluetoothPassword = ""

        @v8.c_2("supplierCode")
        val supplierName = ""

    }
}
