/*
 * Fetches one booking by its id and reads it into Bean. Bean keeps the raw server values and
 * exposes them through methods. These methods turn status codes into flags, epoch-millis times
 * into formatted text, minute totals into duration text, and the location list into coordinates.
 * Several flags also depend on getResidueSeconds: a booking counts as finished once its remaining
 * time goes negative, and as in progress only while that time stays positive.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

import app.date.DateUtils

import com.calnelix.yxt.http.model.PianoRoomLocalData

import java.text.SimpleDateFormat
import java.util.Date


class SubscribeDetailApi : IRequestApi {

    @HttpRename("id")
    private var subscribeId: String? = null

    fun setSubscribeId(subscribeId: String?): SubscribeDetailApi {
        this.subscribeId = subscribeId
        return this
    }

    override fun getApi(): String {
        return "app/subscribe/order/get"
    }

    class Bean {

        val id: String? = null

        private val startTime: Long = 0

        private val buildingName: String? = null

        private var roomTypeId: Long = 0

        val roomTypeName: String? = null

        val keepTime: Int = 0

        val actualTime: Int = 0

        val number: String? = null

        private val floor: String? = null

        private val location = ArrayList<Double>()

        private val accessType: Array<Int>? = null

        /**
         * Read as milliseconds: getResidueSeconds divides it by 1000 with integer division, e.g.
         * 90500 gives 90.
         */
        @SerializedName("remainDuration") private val remainDurationMillis = 0

        private val status: String? = null

        /**
         * Holds minutes; both duration getters multiply by 60 and pass seconds to
         * DateUtils.formatSecondsDuration.
         */
        @SerializedName("totalDuration") private val totalDurationMinutes: Long = 0

        @SerializedName("missCount") val promiseTotalCount: String? = null

        private val signTime: Long = 0

        private val cancelTime: Long = 0

        @SerializedName("remainCancelCount") private val remainCancelCount: Int = 0

        /**
         * Returns the Int in a nullable type; it never returns null, because the field defaults to
         * 0.
         */
        fun getRemainCancelCount(): Int? = remainCancelCount

        /**
         * True for status "4", or for any status once the remaining time is below zero. Exactly
         * zero remaining counts as finished neither here nor as in progress in isInProgress.
         */
        fun isFinishedOrExpired() = "4" == status || getResidueSeconds() < 0

        fun isMissed() = "6" == status

        fun allowsKeySignIn() = accessType?.contains(2) == true
        fun allowsScanSignIn() = accessType?.contains(1) == true

        fun getCancelTimeText(): String? = DateUtils.formatMillisWithPattern(cancelTime, "yyyy-MM-dd HH:mm")

        /**
         * location holds longitude at index 0 and latitude at index 1; an empty list gives 0.0 for
         * both.
         */
        fun getLatitude(): Double? = if (!location.isEmpty()) location[1] else 0.0

        fun getLongitude(): Double? = if (!location.isEmpty()) location[0] else 0.0

        /**
         * Passes 2 as the second argument, then removes every "小时" from the result, so only the
         * number part is left.
         */
        fun getPianoTotalHours(): String? = DateUtils.formatSecondsDuration(totalDurationMinutes * 60, 2)?.replace("小时","")

        fun getPianoTotalDurationText(): String? = DateUtils.formatSecondsDuration(totalDurationMinutes * 60, 3)

        fun getSignTimeText(): String? = DateUtils.formatMillisWithPattern(signTime, "yyyy-MM-dd HH:mm")

        fun isCancelled() = "5" == status

        /**
         * Requires status "3" and a positive remaining time.
         */
        fun isInProgress() = "3" == status && getResidueSeconds() > 0

        fun isAwaitingSignIn() = "2" == status

        fun isNotStarted(): Boolean? = "1" == status

        fun getStartDate(): String? = DateUtils.formatMillisWithPattern(startTime, "yyyy-MM-dd")

        fun getStartDateLabel(): String? {
            return "${DateUtils.formatMillisWithPattern(startTime, "MM.dd")} ${DateUtils.getWeekdayFromTime(DateUtils.formatMillisWithPattern(startTime, "yyyy-MM-dd"))}"
        }

        fun getStartClock(): String? = DateUtils.formatMillisWithPattern(startTime, "HH:mm")

        /**
         * Parses the HH:mm start clock back to millis, adds keepTime minutes and formats HH:mm
         * again. The date is dropped, e.g. a 23:30 start with keepTime 45 gives 00:15.
         */
        fun getEndTime(): String? {
            val formatter = SimpleDateFormat("HH:mm")
            val startTime = formatter.parse(getStartClock()).time
            val endTime = startTime + keepTime * 60 * 1000
            return SimpleDateFormat("HH:mm").format(Date(endTime))
        }

        fun getRoomLabel() = "${buildingName}$floor" + "F-" + number + " " + roomTypeName + "房"

        /**
         * Loads the distance from PianoRoomLocalData on every call; the reply does not supply it.
         */
        fun getOpenDoorDistance(): Int {
            return PianoRoomLocalData.load().openDoorDistance
        }

        fun getResidueSeconds() = remainDurationMillis / 1000

        /**
         * The replacement value is stored in the field, so every later read also returns 2 without
         * running the check again.
         */
        fun getRoomTypeId(): Long {
            // 未设置时默认为2
            if (roomTypeId.toInt() == 0) {
                roomTypeId = 2
            }
            return roomTypeId
        }
    }
}
