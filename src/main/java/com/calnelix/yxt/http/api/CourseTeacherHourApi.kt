/*
 * Pages the members who completed a course for the teacher side. It hits the same path as
 * CourseStudentHourApi but reads its items from stuList. Entries format their millisecond start
 * time, and a zero time gives empty strings.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName

import app.date.DateUtils

class CourseTeacherHourApi : PageRequestApi() {

    override fun getApi(): String {
        return "app/course/getCompleteCourseMemberList"
    }

    class Bean {
        /**
         * Same type as its owner; the reply's stuList object holds the actual list.
         */
        private var stuList: Bean? = null
        private val list = ArrayList<ListBean>()

        // The items are nested inside the stuList object
        fun getList(): ArrayList<ListBean> {
            // Requires stuList in the reply, since the !! throws when it is null.
            return stuList?.list!!
        }

        class ListBean {

            var name: String? = null
            var majorName: String? = null
            /**
             * Private, so callers see only whether it is non-empty, through hasSummary.
             */
            private var summary: String? = null
            var avatar: String? = null
            var id: String? = null
            private var startTime = 0L
            var majorId: String? = null
            var totalClassHour: String? = null
            fun getStartTime(): String? = if (0 == startTime.toInt()) "" else DateUtils.formatMillisWithPattern(startTime, "HH:mm")

            // Month and day followed by the weekday
            fun getStartDate(): String? {
                if (0 == startTime.toInt()) {
                    return ""
                }
                val formatMillis = DateUtils.formatMillisWithPattern(startTime, "MM.dd")
                val weekFormat = DateUtils.getWeekdayFromTime(DateUtils.formatMillisWithPattern(startTime, "yyyy-MM-dd"))
                return "$formatMillis $weekFormat"
            }


            val hasSummary: Boolean
                get() = summary?.length ?: 0 > 0

        }


        /**
         * Filled from the count key.
         */
        @SerializedName("count")
        val completionHour: Int? = 0

    }


}
