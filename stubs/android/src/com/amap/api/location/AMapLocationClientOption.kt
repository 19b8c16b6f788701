// Stand-in for the AMap location SDK (not served): the options the app sets. Only once-location
// changes the stand-in's behaviour; the others are kept as given.
package com.amap.api.location

/**
 * Each setter stores its argument and returns this same option object, so calls chain; the
 * properties change only through these setters.
 */
class AMapLocationClientOption {
    enum class AMapLocationPurpose { SignIn, Transport, Sport }
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    var locationPurpose: AMapLocationPurpose? = null
        private set
    var locationMode: AMapLocationMode = AMapLocationMode.Hight_Accuracy
        private set
    var isOnceLocation = false
        private set
    var isOnceLocationLatest = false
        private set
    var isNeedAddress = false
        private set
    var isMockEnable = true
        private set
    var httpTimeOut = 30000L
        private set
    var isLocationCacheEnable = true
        private set

    fun setLocationPurpose(purpose: AMapLocationPurpose) = apply { locationPurpose = purpose }
    fun setLocationMode(mode: AMapLocationMode) = apply { locationMode = mode }
    fun setOnceLocation(once: Boolean) = apply { isOnceLocation = once }
    fun setOnceLocationLatest(latest: Boolean) = apply { isOnceLocationLatest = latest }
    fun setNeedAddress(need: Boolean) = apply { isNeedAddress = need }
    fun setMockEnable(enable: Boolean) = apply { isMockEnable = enable }
    fun setHttpTimeOut(timeout: Long) = apply { httpTimeOut = timeout }
    fun setLocationCacheEnable(enable: Boolean) = apply { isLocationCacheEnable = enable }
}
