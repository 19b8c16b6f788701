/*
 * Pages all courses with page number and size in the query, using teacher hour entries as items.
 */
package com.calnelix.yxt.http.api

class CourseTeacherHistoryAllApi : PageRequestApi() {


    override fun getApi(): String {
        return "app/course/getAllCourseList?pageNo=${getPageNum()}&pageSize=${getPageSize()}"
    }

    class Bean {
        val list = ArrayList<CourseTeacherHourApi.Bean.ListBean>()

    }


}
