/*
 * Builds the request for "app/subscribe/fast", which needs only a duration and a start time, and
 * holds the Gson beans read from booking responses. PianoTypeBuildingBean groups buildings under
 * each room type and flattens them into one list per type for a two-level picker. PianoRoomBean
 * describes one booked room and turns its start millis and duration in minutes into display
 * strings. Its clock, range and date labels all come from the single startTime field, so the texts
 * stay consistent with each other.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

import app.date.DateUtils
import display.DisplayNameProvider
import java.text.SimpleDateFormat
import java.util.Date

class FastSubscribeOneApi : IRequestApi {
    override fun getApi(): String = "app/subscribe/fast"

    private var duration = 0
    private var startTime: Long = 0

    fun setDuration(duration: Int): FastSubscribeOneApi {
        this.duration = duration
        return this
    }

    /**
     * Uses the same minute-precision pattern as FastSubscribeDeepApi, and builds a new formatter
     * per call.
     */
    fun setStartTime(startTime: String): FastSubscribeOneApi {
        this.startTime = DateUtils.parseMillis(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm"))
        return this
    }

    /**
     * Types and buildings come from the same JSON. The buildings list is derived from data and is
     * not itself read from the response.
     */
    class PianoTypeBuildingBean {
        /**
         * The getter swaps a null list for an empty one and keeps it, so callers can iterate
         * without a null check even when the response has no data.
         */
        var data: ArrayList<PianoTypeBean>? = null
            get() {
                if (field == null) {
                    field = ArrayList()
                }
                return field
            }
            private set

        /**
         * Cache filled by getBuildings, with one inner list per room type.
         */
        private val buildings: ArrayList<ArrayList<BuildingBean>> = ArrayList()

        class PianoTypeBean : DisplayNameProvider {
            val id: Int? = 0
            private var name: String? = null
            var buildings: ArrayList<BuildingBean>? = null
                private set

            override fun getDisplayName(): String {
                // name.toString() on a null String? gives the text "null", so this never returns
                // null and the !! never throws.
                return safeName()!!
            }

            fun safeName(): String? {
                return name.toString()
            }

            @get:JvmName("safeNameValue") val safeName: String? get() = safeName()
        }

        class BuildingBean : DisplayNameProvider {
            val id: Int? = 0
            var name: String? = null
                private set

            override fun getDisplayName(): String {
                // Throws NullPointerException when the response had no name, so entries shown in a
                // picker must carry one.
                return name!!
            }
        }

        /**
         * The cache is filled only while it is empty. Once filled, later calls return it unchanged
         * even if data changes. If every type lacks buildings, it stays empty and the scan repeats
         * on each call. Types with null buildings are skipped, so indexes here can differ from
         * indexes in data: for types [A(null), B(2 buildings)], the result is [[B's 2]].
         */
        fun getBuildings(): ArrayList<ArrayList<BuildingBean>>? {
            if (buildings.isNullOrEmpty()) {
                if (data != null) {
                    for (bean in data!!) {
                        if (bean.buildings != null) {
                            // Adds the type's own list object and does not copy it, so edits to
                            // one are seen through the other.
                            buildings!!.add(bean.buildings!!)
                        }
                    }
                }
            }
            return buildings!!
        }

    }


    class PianoRoomBean {
        @SerializedName("building")
        private var buildingName: String? = null
        private var floor: String? = null
        private var number: String? = null

        @SerializedName("roomType")
        private var roomTypeName: String? = null
        var duration = 0
            private set
        var roomId = 0
            private set
        var startTime: Long = 0
            private set
        var data: PianoRoomBean? = null
            private set

        /**
         * Null parts print as "null" in the template. Building "A", floor "3", number "12" and
         * room type "钢琴" give "A3F-12 钢琴房".
         */
        fun getRoomTitle(): String {
            return "$buildingName${floor}F-$number ${roomTypeName}房"
        }

        fun getStartDateTime(): String {
            return DateUtils.formatMillisWithPattern(startTime, "yyyy-MM-dd HH:mm")
        }

        fun getStartClock(): String? {
            return DateUtils.formatMillisWithPattern(startTime, "HH:mm")
        }

        /**
         * Reparses the HH:mm clock, which drops the date, then adds duration minutes and formats
         * it as HH:mm again, so the result wraps past midnight. For example, 23:30 with duration
         * 60 gives "00:30". The product duration * 60 * 1000 is Int arithmetic and stays exact up
         * to 35791 minutes.
         */
        fun getEndTime(): String? {
            val outputFormat = SimpleDateFormat("HH:mm")
            return outputFormat.format(Date(outputFormat.parse(getStartClock())!!.time + duration * 60 * 1000))
        }

        /**
         * A start of 14:00 with a 90-minute duration gives "14:00~15:30".
         */
        fun getTimeRange(): String {
            return getStartClock() + "~" + getEndTime()
        }


        /**
         * Compares day strings, not millis, so any time on the current calendar day counts as
         * today. Other days get the weekday text that DateUtils derives from the yyyy-MM-dd form,
         * after a dotted date.
         */
        fun getDateLabel(): String {
            val today = DateUtils.getNowFormatted("yyyy-MM-dd")
            val targetDate = DateUtils.formatMillisWithPattern(startTime, "yyyy-MM-dd")
            val label = if (today == targetDate) {
                "今天"
            } else {
                DateUtils.getWeekdayFromTime(DateUtils.formatMillisWithPattern(startTime, "yyyy-MM-dd"))
            }
            return "${DateUtils.formatMillisWithPattern(startTime, "yyyy.MM.dd")} $label"
        }

    }
}
