// Stand-in for the AMap location SDK (not served): the straight-line distance between two points,
// computed for real on the WGS-84 mean earth radius (haversine).
package com.amap.api.location

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object CoordinateConverter {
    @JvmStatic
    fun calculateLineDistance(from: DPoint?, to: DPoint?): Float {
        if (from == null || to == null) return 0f
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val a = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
        return (2 * 6371008.8 * asin(sqrt(a))).toFloat()
    }
}
