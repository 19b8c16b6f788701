/*
 * Fetches one course's details for the student side by courseId and turns its millisecond start
 * time into display strings. CourseInfoBean reads the summary and picture keys, the same keys that
 * CourseSummarizeApi sends to courseFinish.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

import app.date.DateUtils

class CourseStudentDetailApi : IRequestApi {

    private var courseId: String? = null

    fun setCourseId(courseId: String?): CourseStudentDetailApi {
        this.courseId = courseId
        return this
    }

    override fun getApi(): String {
        return "app/course/getCourseInfoById"
    }

    class Bean {

        class CourseInfoBean {

            var name: String? = null
            var avatar: String? = null
            private var startTime: Long = 0

            @SerializedName("summary")
            var summarizeText: String? = null
            var majorName: String? = null
            /**
             * A start time of 0 yields an empty string; otherwise it gives hours and minutes.
             */
            fun getStartTime(): String? = if (0 == startTime.toInt()) {
                ""
            } else DateUtils.formatMillisWithPattern(startTime, "HH:mm")

            // Month and day followed by the weekday
            val startDate: String?
                get() {
                    // Same zero guard as getStartTime, so an unset time shows nothing.
                    if (0 == startTime.toInt()) {
                        return ""
                    }
                    val formatMillis = DateUtils.formatMillisWithPattern(startTime, "MM.dd")
                    val weekFormat = DateUtils.getWeekdayFromTime(DateUtils.formatMillisWithPattern(startTime, "yyyy-MM-dd"))
                    return "$formatMillis $weekFormat"
                }
            val startDateTime: String?
                get() {
                    // With a zero start time both parts are empty, and the result is a single
                    // space.
                    val startDate = startDate
                    val startTime = getStartTime()
                    return "$startDate $startTime"
                }

            @SerializedName("picture")
            var summarizeUrl: String? = null
        }


        /**
         * Renames the generated getter so it does not clash on the JVM with the explicit
         * getCourseInfo below.
         */
        @get:JvmName("courseInfo")
        var courseInfo: CourseInfoBean? = null

        fun getCourseInfo(): CourseInfoBean? = courseInfo

    }


}
