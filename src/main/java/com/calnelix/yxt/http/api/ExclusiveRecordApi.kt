/*
 * Lists the hourly-booked exclusive rooms, optionally filtered by status, and parses each room
 * into Bean for display. Bean holds the raw server fields privately and exposes them through
 * getters that turn them into text or flags. Location is one "longitude,latitude" string, split on
 * each call. The week, time and date fields fall back to the label for all periods when they are
 * empty. Status and access type are compared against fixed codes. The open-door distance is not
 * part of the response; it is read from locally stored room data.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName

import com.calnelix.yxt.http.model.PianoRoomLocalData

/**
 * 按小时预约包间
 */
class ExclusiveRecordApi : PageRequestApi() {

    /**
     * A null status adds no filter value; the setter returns this so it can be chained after the
     * paging setters.
     */
    private var status: String? = null

    fun setStatus(status: String?): ExclusiveRecordApi {
        this.status = status
        return this
    }

    override fun getApi(): String = "room/getExclusiveList"

    class Bean {

        var id: String? = null
            private set

        var roomId: String? = null
            private set

        val battery: Int = 100

        @SerializedName("location")
        private var location: String? = null

        fun getLatitude(): Double? {
            // A missing location, or one without a comma, gives 0.0. Otherwise the second part is
            // the latitude, so "116.40,39.90" gives 39.90.
            if (location.isNullOrEmpty() || location!!.split(",").size < 2) return 0.0
            return location?.split(",")?.get(1)?.toDouble()
        }

        fun getLongitude(): Double? {
            // The first comma-separated part is the longitude, so "116.40,39.90" gives 116.40,
            // with the same 0.0 fallback.
            if (location.isNullOrEmpty() || location!!.split(",").size < 2) return 0.0
            return location?.split(",")?.get(0)?.toDouble()
        }

        private var name: String? = null
        private var typeName: String? = null

        //设备使用状态（1：空闲,2：预约中待确认，3：使用中，4：预约中已确认,5：按小时语音预约待确认 6：按小时预约中已确认 ）
        private var status: String? = null
        /**
         * The access type is a list of numeric codes, and each hasAccessType check is a membership
         * test on it; a missing list counts as none.
         */
        private var accessType: Array<Int>? = null
        private val availableTime = arrayListOf<String>()
        fun getDisplayName(): String? = "$name $typeName"

        /**
         * The codes follow the status comment above: 5 and 6 are the two hourly states, and
         * isIdleOrConfirmed accepts 1 or 4.
         */
        fun isHourlyAwaitingConfirmation(): Boolean {
            return "5" == status
        }

        fun isHourlyConfirmed(): Boolean {
            return "6" == status
        }

        fun isIdleOrConfirmed(): Boolean {
            return "1" == status || "4" == status
        }

        fun hasAccessType1(): Boolean {
            if (accessType != null) {
                return accessType!!.contains(1)
            }
            return false
        }

        fun hasAccessType2(): Boolean {
            if (accessType != null) {
                return accessType!!.contains(2)
            }
            return false
        }


        fun hasAccessType5(): Boolean {
            if (accessType != null) {
                return accessType!!.contains(5)
            }
            return false
        }

        private var availableStartDate: String? = null // 开始日期
        private var availableEndDate: String? = null // 结束日期
        private val banDate = arrayListOf<String>() // 禁用日期

        private var availableWeek: String? = null

        //可用时间
        fun getAvailableTimeText(): String {
            if (availableTime.isNullOrEmpty()) return "全时段"
            // List.toString gives "[9:00-12:00, 14:00-18:00]"; removing the brackets leaves the
            // comma-separated entries.
            var text = availableTime.toString()
            text = text.replace("[", "")
            text = text.replace("]", "")
            return text;
        }

        // 可用日
        fun getAvailableWeekText(): String {
            if (availableWeek.isNullOrEmpty()) return "全时段"
            // The brackets are stripped from the field itself, so later calls start from the
            // already-stripped text.
            availableWeek = availableWeek?.replace("[", "")
            availableWeek = availableWeek?.replace("]", "")
            //可用数组数量为length说明未选择筛选，为全时段
            if (availableWeek.isNullOrEmpty() || availableWeek?.split(",")?.size == 7) {
                return "全时段"
            }
            var day = ""
            // Each check is a substring test, and days are appended in Monday-to-Sunday order
            // whatever order the input uses. For example, "3,1" gives "星期一，星期三" once the trailing
            // separator is cut off below.
            if (availableWeek?.contains("1") == true) {
                day = day + "星期一" + "，"
            }
            if (availableWeek?.contains("2") == true) {
                day = day + "星期二" + "，"
            }
            if (availableWeek?.contains("3") == true) {
                day = day + "星期三" + "，"
            }
            if (availableWeek?.contains("4") == true) {
                day = day + "星期四" + "，"
            }
            if (availableWeek?.contains("5") == true) {
                day = day + "星期五" + "，"
            }
            if (availableWeek?.contains("6") == true) {
                day = day + "星期六" + "，"
            }
            if (availableWeek?.contains("7") == true) {
                day = day + "星期日" + "，"
            }
            // Drops the full-width comma added after the last day.
            day = day.substring(0, day.length - 1)

            return day

        }

        fun getAvailableDateRange(): String {
            // Only the start date decides the fallback; when a start is present, the end is
            // printed as it stands.
            if (availableStartDate.isNullOrEmpty()) {
                return "全时段"
            }
            return "$availableStartDate~$availableEndDate"
        }

        fun getBanDateText(): String {
            // An empty ban list shows "无"; otherwise the dates are joined like the available times
            // above.
            if (banDate.isEmpty()) return "无"
            var text = banDate.toString()
            text = text.replace("[", "")
            text = text.replace("]", "")
            return text;
        }

        fun getOpenDoorDistance(): Int {
            // Loads the local room data on every call rather than caching it in the bean.
            return PianoRoomLocalData.load().openDoorDistance
        }
    }
}
