/*
 * Fetches one course's details for the teacher side from the same path as CourseStudentDetailApi,
 * adding the student list read from stuInfoList. Start times arrive in milliseconds and are
 * formatted for display.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

import app.date.DateUtils

class CourseTeacherDetailApi : IRequestApi {

    private var courseId: String? = null

    fun setCourseId(courseId: String?): CourseTeacherDetailApi {
        this.courseId = courseId
        return this
    }

    override fun getApi(): String {
        return "app/course/getCourseInfoById"
    }

    class Bean {

        class StudentListBean {

            var name: String? = null
            var avatar: String? = null
            private var startTime: Long = 0
            /**
             * Always formats both date and time, with no zero check, unlike CourseInfoBean.
             */
            val formattedStartTime: String?
                get() = DateUtils.formatMillisWithPattern(startTime, "yyyy.MM.dd HH:mm")
        }

        class CourseInfoBean {

            var name: String? = null
            var avatar: String? = null
            private var startTime: Long = 0

            @SerializedName("summary")
            var summarizeText: String? = null
            var majorName: String? = null
            /**
             * Zero yields an empty string; otherwise it gives hours and minutes.
             */
            fun getStartTime(): String? = if (0 == startTime.toInt()) {
                ""
            } else DateUtils.formatMillisWithPattern(startTime, "HH:mm")

            // Month and day followed by the weekday
            val startDate: String?
                get() {
                    // Keeps an unset time blank instead of formatting it.
                    if (0 == startTime.toInt()) {
                        return ""
                    }
                    // Month and day come from one pattern, and the weekday comes from a second
                    // yyyy-MM-dd string of the same instant.
                    val formatMillis = DateUtils.formatMillisWithPattern(startTime, "MM.dd")
                    val weekFormat = DateUtils.getWeekdayFromTime(DateUtils.formatMillisWithPattern(startTime, "yyyy-MM-dd"))
                    return "$formatMillis $weekFormat"
                }
            val startDateTime: String?
                get() {
                    // A zero start time leaves both parts empty, giving a single space.
                    val startDate = startDate
                    val startTime = getStartTime()
                    return "$startDate $startTime"
                }

            /**
             * Read from the picture key, which CourseSummarizeApi fills with the image URL.
             */
            @SerializedName("picture")
            var summarizeUrl: String? = null
        }


        var courseInfo: CourseInfoBean? = null

        @SerializedName("stuInfoList")
        val list = ArrayList<StudentListBean>()

    }


}
