/*
 * Builds the request for "app/subscribe/fast/deep", which narrows a quick booking to one building
 * and room type. Each setter stores one field and returns the same instance, so the fields can be
 * filled in a single chain before the object is given to the http library, which sends those
 * fields as the request parameters.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi

import app.date.DateUtils
import java.text.SimpleDateFormat

class FastSubscribeDeepApi : IRequestApi {
    override fun getApi(): String = "app/subscribe/fast/deep"

    private var buildingId = 0
    private var duration = 0
    private var roomTypeId = 0
    private var startTime: Long = 0

    fun setBuildingId(buildingId: Int): FastSubscribeDeepApi {
        this.buildingId = buildingId
        return this
    }

    fun setDuration(duration: Int): FastSubscribeDeepApi {
        this.duration = duration
        return this
    }

    fun setRoomTypeId(roomTypeId: Int): FastSubscribeDeepApi {
        this.roomTypeId = roomTypeId
        return this
    }

    /**
     * Converts the text start time to epoch millis with a fresh formatter on each call, so no
     * SimpleDateFormat instance is shared between threads.
     */
    fun setStartTime(startTime: String): FastSubscribeDeepApi {
        this.startTime = DateUtils.parseMillis(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm"))
        return this
    }

}
