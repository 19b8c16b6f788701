package com.calnelix.yxt.http.api

import na.c_2

class CourseScanApi : c_2 {

    @ka.c_2("scanData")
    private var code: String? = null

    /**
     * Returns this so the code can be set in the same chain as the request.
     */
    fun setCode(code: String?): CourseScanApi {
        this.code = code
        return this
    }

    override fun c(): String? {
        return "app/course/startCourse"
    }

    class Bean {
        var isStartCourse = false
    }


}
