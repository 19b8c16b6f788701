/*
 * Requests a course QR code for one major, with majorId in the query string, and maps the reply
 * into Bean, which also builds a label for today.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

import app.date.DateUtils

class CourseCodeApi : IRequestApi {

    private var majorId: String? = null

    fun setMajorId(majorId: String?): CourseCodeApi {
        this.majorId = majorId
        return this
    }

    override fun getApi(): String {
        return "app/course/createCourseQrCode?majorId=$majorId"
    }

    class Bean {

        /**
         * Filled from the reply's remainTime key.
         */
        @SerializedName("remainTime")
        var remainderSeconds = 0

        /**
         * Reads as an empty string when the reply has no qrCode, so callers never get null from
         * it.
         */
        var qrCode: String? = null
            get() = field ?: ""

        var startFlag = false

        // Today's date followed by its weekday in full-width parentheses
        val dateLabel: String?
            get() {
                val nowFormatted = DateUtils.getNowFormatted("yyyy.MM.dd")
                return nowFormatted + "（" + DateUtils.getWeekdayFromTime(DateUtils.getNowFormatted("yyyy-MM-dd")) + "）"
            }
    }
}
