/*
 * Pages the members who completed a course and maps the reply into a Bean whose items sit one
 * level down, inside a nested Bean. Each entry turns its millisecond start time into time and date
 * strings, and a zero time gives empty ones.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName

import app.date.DateUtils

class CourseStudentHourApi : PageRequestApi() {

    override fun getApi(): String {
        return "app/course/getCompleteCourseMemberList"
    }

    class Bean {
        private val list = ArrayList<ListBean>()
        /**
         * Has the same type as its owner, so the reply's teacherList object carries its own list.
         */
        private var teacherList: Bean? = null

        // The items are nested inside the teacherList object
        fun getList(): ArrayList<ListBean> {
            // Requires teacherList to be present in the reply, since the !! throws when it is
            // null.
            return teacherList?.list!!
        }

        /**
         * Filled from the reply's count key.
         */
        @SerializedName("count")
        val completionHour: Int? = 0

        class ListBean {

            var name: String? = null
            var majorName: String? = null
            var summary: String? = null
            var avatar: String? = null
            var id: String? = null
            private var startTime: Long = 0
            var majorId: String? = null
            var totalClassHour: String? = null
            fun getStartTime(): String? = if (0 == startTime.toInt()) {
                ""
            } else DateUtils.formatMillisWithPattern(startTime, "HH:mm")

            // Month and day followed by the weekday
            val startDate: String?
                get() {
                    if (0 == startTime.toInt()) {
                        return ""
                    }
                    val formatMillis = DateUtils.formatMillisWithPattern(startTime, "MM.dd")
                    val weekFormat = DateUtils.getWeekdayFromTime(DateUtils.formatMillisWithPattern(startTime, "yyyy-MM-dd"))
                    return "$formatMillis $weekFormat"
                }

            val displayName: String?
                get() = name


            /**
             * A null or empty summary gives false; a summary of length 3 gives true.
             */
            val hasSummary: Boolean
                get() = summary?.length ?: 0 > 0

        }


    }


}
