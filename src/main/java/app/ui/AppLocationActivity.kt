/*
 * Base for screens that take a single high-accuracy AMap location fix. initData builds the client
 * and its options, and startLocation checks GPS and starts a fix. onLocationChanged then passes
 * the result to the listener that was given to startLocation. startLocation must run after
 * initData: before that the client is null and the start calls do nothing.
 */
package app.ui

import android.Manifest
import android.location.LocationManager
import aop.Permission
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.DPoint
import logging.Logger

abstract class AppLocationActivity : AppActivity(), AMapLocationListener {

    /**
     * Receives the outcome of a startLocation request: a point, GPS being off, or an AMap error
     * code.
     */
    interface LocationListener {
        /**
         * 定位成功
         */
        fun onLocationSuccess(location: DPoint?)

        /**
         * 没有开启gps
         */
        fun onLocationDisabled()

        /**
         * 定位错误
         */
        fun onLocationError()
    }

    /**
     * Replaced by each startLocation call, so only the most recent caller receives results.
     */
    private var locationListener: LocationListener? = null

    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null


    override fun initData() {
        initLocationClient()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the AMap client together with the activity.
        locationClient?.onDestroy()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null) {
            // Error code 0 means success. Any other code goes to onLocationError and is logged
            // with its info. A null location reaches no listener.
            if (location.errorCode == 0) {
                val point = DPoint(
                    location.latitude,
                    location.longitude
                )
                Logger.debug("location:${location.latitude} ${location.longitude}")
                locationListener?.onLocationSuccess(point)
            } else {
                locationListener?.onLocationError()
                location.errorCode
                //定位失败
                Logger.error("location Error, ErrCode:"
                            + location.errorCode + ", errInfo:"
                            + location.errorInfo)
            }
        }

    }



    private fun initLocationClient() {
        locationClient = AMapLocationClient(this.application)
        //设置定位参数
        locationClient!!.setLocationListener(this)
        locationOption = AMapLocationClientOption()
        locationOption!!.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
        // The client gets the option object here, before the remaining setters run. startLocation
        // sets it again so those later settings are applied.
        locationClient?.setLocationOption(locationOption)
        locationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        // Asks for one single, most recent fix rather than continuous updates, so each
        // startLocation call yields at most one result.
        locationOption?.setOnceLocation(true)
        locationOption?.setOnceLocationLatest(true)
        //设置是否需要显示地址信息
        locationOption?.setNeedAddress(true)
        locationOption?.setMockEnable(false)
        // Network timeout for the location request, in milliseconds (20000 ms, that is 20 s).
        locationOption?.setHttpTimeOut(20000)
        locationOption?.setLocationCacheEnable(true)
    }

    /**
     * 申请位置、相机权限后开始定位，GPS 未开启时回调 onLocationDisabled
     */
    @Permission(
        isExistDialog = true,
        message = "申请位置、相机权限，用于一键开门、扫码签到等场景",
        value = [Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION]
    )
    fun startLocation(locationListener: LocationListener) {
        this.locationListener = locationListener
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // getting GPS status
        val isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // With GPS off, the request ends with onLocationDisabled and the client is left untouched.
        if (!isGPSEnabled) {
            locationListener.onLocationDisabled()
        } else {
            locationClient?.setLocationOption(locationOption)
            // Stopping first ends any request still running, so the new one starts fresh.
            locationClient?.stopLocation() //先停止上一次定位
            locationClient?.startLocation()
        }
    }
 }
