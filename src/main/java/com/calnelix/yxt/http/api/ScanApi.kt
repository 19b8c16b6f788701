package com.calnelix.yxt.http.api

import ka.b_2

import na.c_2

class ScanApi : c_2 {

    companion object {
        @b_2
        const val TYPE_SUBSCRIBE = 1
        @b_2
        const val TYPE_COURSE = 2
    }

    @b_2
    private var type = TYPE_SUBSCRIBE

    @b_2
    @ka.c_2("scanData")
    private var code: String? = null

    fun setCode(code: String?): ScanApi {
        this.code = code
        return this
    }

    fun setType(type: Int): ScanApi {
        this.type = type
        return this
    }

    /**
     * Any type other than TYPE_SUBSCRIBE, not only TYPE_COURSE, takes the course path, with code
     * placed into the query as is.
     */
    override fun c(): String? {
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
