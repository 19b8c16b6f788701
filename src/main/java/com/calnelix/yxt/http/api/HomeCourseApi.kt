/*
 * Requests today's courses from "app/course/getTodayCourse", with no parameters.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class HomeCourseApi : IRequestApi {
    override fun getApi(): String = "app/course/getTodayCourse"
}
