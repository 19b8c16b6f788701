/*
 * Creates a booking for one room at a start time for a given duration, and reads back the new
 * record id and a flag in Bean.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi

import app.date.DateUtils

import java.text.SimpleDateFormat


class SubscribePianoApi : IRequestApi {

    private var roomId = 0

    private var startTime = 0L

    private var duration = 0

    fun setDuration(duration: Int): SubscribePianoApi {
        this.duration = duration
        return this
    }

    fun setRoomId(roomId: Int): SubscribePianoApi {
        this.roomId = roomId
        return this
    }

    /**
     * Both overloads set the same field. This one stores epoch millis as given; the String
     * overload first parses yyyy-MM-dd HH:mm text through DateUtils.parseMillis.
     */
    fun setStartTime(startTime: Long): SubscribePianoApi {
        this.startTime = startTime
        return this
    }

    fun setStartTime(startTime: String): SubscribePianoApi {
        this.startTime = DateUtils.parseMillis(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm"))
        return this
    }


    override fun getApi(): String {
        return "app/subscribe/create"
    }


    class Bean {

        // 预约记录ID
        val id: String? = null

        private val flag: Boolean = false


        val isFlag: Boolean
            get() = flag
    }
}
