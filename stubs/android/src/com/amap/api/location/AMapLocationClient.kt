// Stand-in for the AMap location SDK (a device service, not served): reports the position that
// Android's LocationManager knows (the newest last-known fix of its providers), on the main thread.
// With no known position it reports error 12.
package com.amap.api.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

class AMapLocationClient(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()
    private var started = false

    fun setLocationListener(listener: AMapLocationListener?) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption?) {
        if (option != null) this.option = option
    }

    @SuppressLint("MissingPermission")
    fun startLocation() {
        started = true
        handler.post {
            if (!started) return@post
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            var best: Location? = null
            for (provider in manager.allProviders) {
                val known = try { manager.getLastKnownLocation(provider) } catch (e: SecurityException) { null }
                if (known != null && (best == null || known.time > best.time)) best = known
            }
            val result = AMapLocation(best)
            if (best == null) {
                result.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION
                result.errorInfo = "no location known"
            }
            if (option.isOnceLocation) started = false
            listener?.onLocationChanged(result)
        }
    }

    fun stopLocation() {
        started = false
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }
}
