/*
 * Writes debug and error messages to the Android log under one fixed tag.
 */
package logging

import android.util.Log

/**
 * desc   : 日志打印
 */
object Logger {
    private const val TAG = "yxt"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }
}
