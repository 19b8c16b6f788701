// Stand-in for the AMap location SDK (not served): receives each fix.
package com.amap.api.location

interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
