/*
 * Describes a request to the subscription check endpoint. It carries a duration and a start time,
 * which callers set through chained setters before the request is sent.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi

import app.date.DateUtils
import java.text.SimpleDateFormat

class SubscriberCheckApi : IRequestApi {
    /**
     * 时长
     */
    private var duration:Int = 0

    /**
     * 预约开始时间戳
     */
    private var startTime:Long = 0

    fun setDuration(duration: Int): SubscriberCheckApi {
        this.duration = duration
        return this
    }

    fun setStartTime(startTime: String): SubscriberCheckApi {
        // Parses the text with a pattern that stops at minutes, so seconds cannot be given, and
        // stores it as a millisecond timestamp.
        this.startTime = DateUtils.parseMillis(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm"))
        return this
    }


    override fun getApi(): String {
        return "app/subscribe/checkSubscribe"
    }
}
