/*
 * Queries room status in pages for a room type, start time and duration, and reads the rooms back
 * into Bean.roomList. setStartTime turns its text into epoch millis through DateUtils.parseMillis
 * before storing it. Each ListBean then derives display labels, whether the room can be booked,
 * and whether it opens by key or by scan.
 */
package com.calnelix.yxt.http.api

import app.date.DateUtils

import java.text.SimpleDateFormat

class PianoRoomApi : PageRequestApi() {

    private var roomTypeId = 0

    private var startTime = 0L

    private var duration = 0

    /**
     * These setters return the base PageRequestApi type, so in a chain the PianoRoomApi setters
     * must come before any base-class call.
     */
    fun setDuration(duration: Int): PageRequestApi {
        this.duration = duration
        return this
    }

    fun setRoomTypeId(roomTypeId: Int): PageRequestApi {
        this.roomTypeId = roomTypeId
        return this
    }

    /**
     * The text must match yyyy-MM-dd HH:mm, a date followed by a 24-hour clock time.
     */
    fun setStartTime(startTime: String): PageRequestApi {
        this.startTime = DateUtils.parseMillis(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm"))
        return this
    }


    override fun getApi(): String {
        return "app/subscribe/getRoomStatus"
    }


    class Bean {

        private val typeName: String? = null

        val roomList = ArrayList<ListBean>()

        class ListBean {

            val id: String? = null

            val buildingId: String? = null

            val buildingName: String? = null

            val schoolId: String? = null

            val schoolName: String? = null

            val typeId: String? = null

            private val typeName: String? = null

            /**
             * 楼层
             */
            val floor: String? = null

            /**
             * 琴房编号
             */
            val number: String? = null

            /**
             * 门禁方式
             */
            private val accessType: Array<Int>? = null

            /**
             * 琴房状态
             */
            private val status: String? = null

            private val canSubscribed = false

            // e.g. floor "3" and number "12" give "3F-12"; a null field prints as "null".
            fun getRoomLabel() = "${floor}F-$number"

            fun getTypeLabel() = "${typeName}房"


            // Both conditions must hold: canSubscribed is set and status is "1" or "2".
            fun isSubscribable(): Boolean {
                return canSubscribed && ("1" == status || "2" == status)
            }

            // accessType code 2 allows key sign-in and code 1 allows scan sign-in; a null array
            // allows neither.
            fun allowsKeySignIn() = accessType?.contains(2) == true
            fun allowsScanSignIn() = accessType?.contains(1) == true
        }
    }
}
