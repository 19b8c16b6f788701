/*
 * Moves an existing reservation, identified by id, to a new start time and duration. The start can
 * be given as epoch millis or as "yyyy-MM-dd HH:mm" text, and both setters end in the same field.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi

import java.text.SimpleDateFormat
import app.date.DateUtils

/**
 * 设置预约房间
 */

class SubscribeAdvanceApi : IRequestApi {
    private var id: String? = ""
    private var startTime: Long = 0
    private var duration: Int = 0
    /**
     * This flag is fixed at true and has no setter. SubscribeIsAdvanceApi posts to the same path
     * with the flag false, and that is the only difference between the two requests.
     */
    private val isUpdate: Boolean = true

    fun setId(id: String?): SubscribeAdvanceApi {
        this.id = id
        return this
    }

    fun setStartTime(startTime: Long): SubscribeAdvanceApi {
        this.startTime = startTime
        return this
    }

    fun setStartTimeText(startTime: String): SubscribeAdvanceApi {
        this.startTime = DateUtils.parseMillis(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm"))
        return this
    }

    fun setDuration(duration: Int): SubscribeAdvanceApi {
        this.duration = duration
        return this
    }

    /**
     * The bean is empty, so only the outcome of the call is used, not any response fields.
     */
    class Bean {
    }

    override fun getApi(): String = "app/subscribe/subscribeToAhead"
}
