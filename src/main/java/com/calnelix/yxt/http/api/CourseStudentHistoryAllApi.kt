/*
 * Pages through all courses with page number and size in the query, reusing the student hour list
 * entries as items.
 */
package com.calnelix.yxt.http.api

class CourseStudentHistoryAllApi : PageRequestApi() {


    override fun getApi(): String {
        return "app/course/getAllCourseList?pageNo=${getPageNum()}&pageSize=${getPageSize()}"
    }

    class Bean {
        val list = ArrayList<CourseStudentHourApi.Bean.ListBean>()

    }


}
