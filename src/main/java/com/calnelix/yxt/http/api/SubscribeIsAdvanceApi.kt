/*
 * Posts the reservation id, start and duration to the same path as SubscribeAdvanceApi, with the
 * update flag false. The result decides whether a reservation dialog is shown.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi

import java.text.SimpleDateFormat
import app.date.DateUtils

/**
 * 预约弹窗判断请求
 */

class SubscribeIsAdvanceApi : IRequestApi {
    private var id: String? = ""
    /**
     * The start is nullable here, unlike in SubscribeAdvanceApi, but both setters always store a
     * value.
     */
    private var startTime: Long? = 0
    private var duration: Int = 0

    /**
     * This flag is var but has no setter, so every request sends false.
     */
    private var isUpdate: Boolean = false

    fun setId(id: String?): SubscribeIsAdvanceApi {
        this.id = id
        return this
    }

    fun setStartTime(startTime: Long): SubscribeIsAdvanceApi {
        this.startTime = startTime
        return this
    }

    fun setStartTimeText(startTime: String): SubscribeIsAdvanceApi {
        this.startTime = DateUtils.parseMillis(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm"))
        return this
    }

    fun setDuration(duration: Int): SubscribeIsAdvanceApi {
        this.duration = duration
        return this
    }

    class Bean {
    }

    override fun getApi(): String = "app/subscribe/subscribeToAhead"
}
