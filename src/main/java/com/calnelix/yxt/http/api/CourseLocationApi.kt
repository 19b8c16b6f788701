/*
 * Fetches the paged course location reply, exposing its coordinates and radius.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName

class CourseLocationApi : PageRequestApi() {

    override fun getApi(): String {
        return "app/course/location"
    }

    class Bean {

        // Longitude at index 0, latitude at index 1
        private val location = ArrayList<Double?>()

        /**
         * With location [116.4, 39.9], latitude is 39.9 and longitude 116.4; an empty list gives
         * 0.0 for both.
         */
        val latitude: Double?
            get() = if (location.isNotEmpty()) location[1] else 0.0


        val longitude: Double?
            get() = if (location.isNotEmpty()) location[0] else 0.0


        var radius = 0

        @SerializedName("count")
        private val completionHour: Int? = 0
    }


}
