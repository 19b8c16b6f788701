/*
 * Asks the server to open a room's door and receives, in Bean, the Bluetooth name, MAC, password
 * and supplier code. The client needs these to reach the lock.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi


class OpenDoorApi : IRequestApi {
    private var roomId: String = ""
    /**
     * The open type starts as 1; the two setters switch it between 1 and 2. Only the primary
     * setter returns this, so only it can be chained.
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


    override fun getApi(): String = "room/openDoor"

    class Bean {
        /**
         * SerializedName maps the server's JSON keys onto these Kotlin names; supplierCode lands
         * in supplierName.
         */
        @SerializedName("blueToothName")
        val bluetoothName = ""

        @SerializedName("blueToothMac")
        val bluetoothMac = ""

        @SerializedName("blueToothPassword")
        val bluetoothPassword = ""

        @SerializedName("supplierCode")
        val supplierName = ""

    }
}
