// Stand-in for the AMap location SDK (a device service, not served): a fix with its error code
// (0 = success).
package com.amap.api.location

import android.location.Location

class AMapLocation(location: Location?) : Location(location?.provider ?: "none") {
    var errorCode: Int = 0
    var errorInfo: String = "success"

    init {
        if (location != null) set(location)
    }

    companion object {
        const val LOCATION_SUCCESS = 0
        const val ERROR_CODE_FAILURE_LOCATION = 12
    }
}
