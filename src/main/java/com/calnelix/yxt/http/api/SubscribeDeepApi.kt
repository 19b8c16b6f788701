/*
 * Sends a room type, start time and duration to the deeper subscribe check. It holds the same
 * three fields as PianoRoomApi, but its setters return SubscribeDeepApi, so they chain in any
 * order.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi

import app.date.DateUtils

import java.text.SimpleDateFormat


class SubscribeDeepApi : IRequestApi {

    private var roomTypeId = 0

    private var startTime = 0L

    private var duration = 0

    fun setDuration(duration: Int): SubscribeDeepApi {
        this.duration = duration
        return this
    }

    fun setRoomTypeId(roomTypeId: Int): SubscribeDeepApi {
        this.roomTypeId = roomTypeId
        return this
    }

    fun setStartTime(startTime: String): SubscribeDeepApi {
        this.startTime = DateUtils.parseMillis(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm"))
        return this
    }


    override fun getApi(): String {
        return "app/subscribe/checkSubscribe/deep"
    }
}
