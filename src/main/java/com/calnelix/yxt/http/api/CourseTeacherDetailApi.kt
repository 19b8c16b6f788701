package com.calnelix.yxt.http.api

import app.date.DateUtils
import na.c_2

class CourseTeacherDetailApi : c_2 {

    private var courseId: String? = null

    fun setCourseId(courseId: String?): CourseTeacherDetailApi {
        this.courseId = courseId
        return this
    }

    override fun c(): String {
        // Shares its path with the student detail request; this Bean also carries the student
        // list.
        return "app/course/getCourseInfoById"
    }

    class Bean {

        class StudentListBean {

            var name: String? = null
            var avatar: String? = null
            private var startTime: Long = 0
            /**
             * This getter has no zero check, unlike CourseInfoBean: a startTime of 0 is formatted
             * as it stands.
             */
            val formattedStartTime: String?
                get() = DateUtils.formatMillis(startTime, "yyyy.MM.dd HH:mm")
        }

        class CourseInfoBean {

            var name: String? = null
            var avatar: String? = null
            private var startTime: Long = 0

            @o8.c_2("summary")
            var summarizeText: String? = null
            var majorName: String? = null
            /**
             * A startTime of 0 means unset and gives "" in place of "HH:mm".
             */
            fun getStartTime(): String? = if (0 == startTime.toInt()) {
                ""
            } else DateUtils.formatMillis(startTime, "HH:mm")

            // Month and day followed by the weekday
            val startDate: String?
                get() {
                    if (0 == startTime.toInt()) {
                        return ""
                    }
                    val dateHelper = DateUtils
                    val formatMillis = dateHelper.formatMillis(startTime, "MM.dd")
                    val weekFormat = dateHelper.getWeekdayFromTime(dateHelper.formatMillis(startTime, "yyyy-MM-dd"))
                    return "$formatMillis $weekFormat"
                }
            val startDateTime: String?
                get() {
                    val startDate = startDate
                    val startTime = getStartTime()
                    return "$startDate $startTime"
                }

            @o8.c_2("picture")
            var summarizeUrl: String? = null
        }


        var courseInfo: CourseInfoBean? = null

        @o8.c_2("stuInfoList")
        val list = ArrayList<StudentListBean>()

    }


}
