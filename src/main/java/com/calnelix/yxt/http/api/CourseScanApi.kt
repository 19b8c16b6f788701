/*
 * Starts a course from scanned code text and reports in Bean whether it started.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi


class CourseScanApi : IRequestApi {

    /**
     * Sent under the key scanData.
     */
    @HttpRename("scanData")
    private var code: String? = null

    fun setCode(code: String?): CourseScanApi {
        this.code = code
        return this
    }

    override fun getApi(): String? {
        return "app/course/startCourse"
    }

    class Bean {
        var isStartCourse = false
    }


}
