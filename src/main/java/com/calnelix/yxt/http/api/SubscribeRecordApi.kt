/*
 * Fetches booking records in pages, filtered by status, and reads them into Bean as recordList and
 * list of ListBean. Each ListBean keeps the raw server values and exposes display text and status
 * flags. Dates and clock times come from startTime in epoch millis, the room label and coordinates
 * from the room fields and location, the sign-in options from accessType codes, and a short
 * summary from the student names. Each status check compares status with one code from "1" to "6".
 * The properties at the end wrap those same methods, so the two forms always agree.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName

import app.date.DateUtils

import com.calnelix.yxt.http.model.PianoRoomLocalData
import com.calnelix.yxt.http.model.UserLocalData


/**
 * 预约记录
 */
class SubscribeRecordApi : PageRequestApi() {

    private var status: String? = null

    fun setStatus(status: String?): SubscribeRecordApi {
        this.status = status
        return this
    }


    override fun getApi(): String {
        return "app/subscribe/getSubListByStatus"
    }

    class Bean {

        val completionHour: String? = null

        val recordList = ArrayList<ListBean>()

        /**
         * Both lists start empty; which one the reply fills depends on the keys it carries.
         */
        val list = ArrayList<ListBean>()

        class ListBean {

            val id: String? = null

            /**
             * 用户姓名
             */
            private val name: String? = null

            /**
             * 状态
             */
            private val status: String? = null

            /**
             * 学生姓名
             */
            @SerializedName("names")
            private val studentNames: ArrayList<String>? = null

            /**
             * 弹奏专业
             */
            val majorName: String? = null

            val keepTime: String? = null

            // Held as epoch millis; every date and clock getter below formats this single value.
            private val startTime: Long = 0

            private val summary: String? = null

            private val buildingName: String? = null

            private val roomTypeName: String? = null

            private val number: String? = null

            private val floor: String? = null

            private val location = ArrayList<Double>()

            private val accessType: Array<Int>? = null

            private val date: String? = null

            // Joins the MM.dd date and the weekday that DateUtils.getWeekdayFromTime returns for
            // the yyyy-MM-dd form of the same instant, with a space between them.
            fun getDateLabel(): String? {
                return "${DateUtils.formatMillisWithPattern(startTime, "MM.dd")} ${DateUtils.getWeekdayFromTime(DateUtils.formatMillisWithPattern(startTime, "yyyy-MM-dd"))}"
            }

            fun getShortDateLabel(): String? {
                return "${DateUtils.formatMillisWithPattern(startTime, "MM.dd")} ${DateUtils.getWeekdayFromTime(DateUtils.formatMillisWithPattern(startTime, "yyyy-MM-dd"))}"
            }

            /**
             * 开始时间
             */
            fun getStartTimeText() = DateUtils.formatMillisWithPattern(startTime, "HH:mm")

            fun getStartClock(): String? = DateUtils.formatMillisWithPattern(startTime, "HH:mm")

            /**
             * 是否有总结
             */
            fun hasSummary(): Boolean {
                // A null or empty summary gives false; text made only of spaces still gives true.
                return summary?.isNotEmpty() ?: false
            }

            // Longitude sits at index 0 and latitude at index 1; an empty location list gives 0.0
            // for both.
            fun getLatitude(): Double? = if (!location.isEmpty()) location[1] else 0.0

            fun getLongitude(): Double? = if (!location.isEmpty()) location[0] else 0.0

            // Concatenates with no null checks, so a missing part shows as "null"; e.g. building
            // "A", floor "2", number "05" and type "小" give "A2F-05 小房".
            fun getRoomLabel() = "${buildingName}$floor" + "F-" + number + " " + roomTypeName + "房"

            // Loads the distance from PianoRoomLocalData on every call; the record does not carry
            // it.
            fun getOpenDoorDistance(): Int {
                return PianoRoomLocalData.load().openDoorDistance
            }

            // Code 2 in accessType allows key sign-in and code 1 allows scan sign-in; a null array
            // allows neither.
            fun allowsKeySignIn() = accessType?.contains(2) == true
            fun allowsScanSignIn() = accessType?.contains(1) == true

            // Returns an empty string, never null, while UserLocalData reports isAnonymous, so no
            // name is displayed in that case.
            fun getDisplayName(): String? {
                if (UserLocalData.getInstance().isAnonymous) {
                    return ""
                } else {
                    return name
                }
            }

            /**
             * 参与人：小明、小王等...
             */
            fun getStudentNamesSummary(): String? {
                // Gives an empty string for null or empty names and the single name for one entry.
                // Two or more entries give the first two joined by 、 and followed by 等..., e.g.
                // [A, B] and [A, B, C] both give "A、B等...".
                var str = ""
                if (studentNames?.isNotEmpty() == true) {
                    str = "${studentNames[0]}"
                    str += if (studentNames.size >= 2) "、${studentNames[1]}" else ""
                    str += if (studentNames.size >= 2) "等..." else ""
                }
                return str
            }

            // Codes: 1 not started, 2 awaiting sign-in, 3 practising, 4 finished, 5 cancelled, 6
            // missed; a null status matches none of them.
            fun isNotStarted(): Boolean? = "1" == status
            fun isAwaitingSignIn() = "2" == status
            fun isPractising() = "3" == status
            fun isFinished() = "4" == status
            fun isMissed() = "6" == status
            fun isCancelled() = "5" == status

            // The same checks as properties, the form the lists read them in.
            @get:JvmName("notStarted") val isNotStarted: Boolean? get() = isNotStarted()
            // JvmName is needed here: each property's default getter would otherwise have the same
            // JVM signature as the same-named method, such as isAwaitingSignIn().
            @get:JvmName("awaitingSignIn") val isAwaitingSignIn: Boolean get() = isAwaitingSignIn()
            @get:JvmName("practising") val isPractising: Boolean get() = isPractising()
            @get:JvmName("finished") val isFinished: Boolean get() = isFinished()
            @get:JvmName("cancelled") val isCancelled: Boolean get() = isCancelled()
            @get:JvmName("missed") val isMissed: Boolean get() = isMissed()
            // From Java these read as scanSignInAllowed() and keySignInAllowed(), and they
            // delegate to the allows methods above.
            @get:JvmName("scanSignInAllowed") val allowsScanSignIn: Boolean get() = allowsScanSignIn()
            @get:JvmName("keySignInAllowed") val allowsKeySignIn: Boolean get() = allowsKeySignIn()
        }
    }
}
