/*
 * Creates an hourly reservation order from a room id, a start time and a duration in whatever unit
 * the server expects.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi

import java.text.SimpleDateFormat
import app.date.DateUtils

class RoomSubscribeOrderApi : IRequestApi {
    private var startTime: Long = 0
    private var duration: Int = 0
    private var roomId: Int = 0

    fun setStartTime(startTime: String): RoomSubscribeOrderApi {
        // The start text must match "yyyy-MM-dd HH:mm", so it has minute precision. It is stored
        // as the Long that DateUtils.parseMillis returns.
        this.startTime = DateUtils.parseMillis(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm"))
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
    override fun getApi(): String = "app/subscribe/getSubcribe"
}
