/*
 * Pages through the door-open records of one room and parses each record into Bean, which turns
 * its epoch-millis open time into display text.
 */
package com.calnelix.yxt.http.api

import app.date.DateUtils

class ExclusiveOpenRecordApi : PageRequestApi() {

    private var roomId: String? = ""

    fun setRoomId(roomId: String?) {
        this.roomId = roomId
    }

    override fun getApi(): String = "room/openRecord"

    class Bean {

        var id: String? = null
            private set

         var weekStr :String? = null
             private set

        private var openTime: Long = 0

        /**
         * A record that has no openTime keeps 0, which formats as the epoch instant in the
         * device's zone.
         */
        fun getOpenTimeText(): String? {
            return DateUtils.formatMillisWithPattern(openTime, "yyyy-MM-dd HH:mm:ss")
        }
    }
}
