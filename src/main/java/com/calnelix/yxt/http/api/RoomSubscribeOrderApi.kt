package com.calnelix.yxt.http.api

import java.text.SimpleDateFormat
import pa.c_2
import util.TimeUtils

class RoomSubscribeOrderApi : c_2 {
    private var startTime: Long = 0
    private var duration: Int = 0
    /**
     * An Int here, whereas other room requests take a String id.
     */
    private var roomId: Int = 0

    fun setStartTime(startTime: String): RoomSubscribeOrderApi {
        // Text must match yyyy-MM-dd HH:mm and is parsed in the device's default time zone into
        // milliseconds.
        this.startTime = TimeUtils.stringToMillis(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm"))
        return this
    }

    fun setDuration(duration: Int): RoomSubscribeOrderApi {
        this.duration = duration
        return this
    }

    fun setRoomId(roomId: Int): RoomSubscribeOrderApi {
        this.roomId = roomId
        return this
    }
    override fun c(): String = "app/subscribe/getSubcribe"
}
