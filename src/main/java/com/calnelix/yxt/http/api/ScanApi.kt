/*
 * Chooses its endpoint from type: TYPE_SUBSCRIBE, the default, goes to piano/scan, and any other
 * value goes to the course-start path with code placed directly in the query string. Both type and
 * code are marked HttpIgnore, so neither is sent as a separate parameter. Bean reports whether the
 * course started.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.annotation.HttpIgnore
import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi



class ScanApi : IRequestApi {

    companion object {
        @HttpIgnore
        const val TYPE_SUBSCRIBE = 1
        @HttpIgnore
        const val TYPE_COURSE = 2
    }

    @HttpIgnore
    private var type = TYPE_SUBSCRIBE

    @HttpIgnore
    @HttpRename("scanData")
    private var code: String? = null

    fun setCode(code: String?): ScanApi {
        this.code = code
        return this
    }

    fun setType(type: Int): ScanApi {
        this.type = type
        return this
    }

    override fun getApi(): String? {
        return if (type == TYPE_SUBSCRIBE) {
            "piano/scan"
        } else {
            "app/course/startCourse?scanData=$code"
        }
    }

    class Bean {

        /**
         * 是否已开始课程
         */
        val isStartCourse = false
    }
}
