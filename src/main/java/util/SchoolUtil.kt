package util

import android.os.SystemClock

/**
 * desc   : 工具: a second press within two seconds of the first counts as a double press
 */
object SchoolUtil {

    private const val DOUBLE_CLICK_MILLIS = 2000L
    private var lastClickTime = 0L

    @JvmStatic
    fun isOnDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val double = lastClickTime != 0L && now - lastClickTime < DOUBLE_CLICK_MILLIS
        lastClickTime = if (double) 0L else now
        return double
    }
}
