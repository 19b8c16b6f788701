/*
 * Pages through courses for a major and member, both held as fields rather than in the path.
 */
package com.calnelix.yxt.http.api

class CourseStudentHistoryApi : PageRequestApi() {

    private var memberId: String? = null
    private var majorId: String? = null

    fun setMajorId(majorId: String?): CourseStudentHistoryApi {
        this.majorId = majorId
        return this
    }

    fun setMemberId(memberId: String?): CourseStudentHistoryApi {
        this.memberId = memberId
        return this
    }

    /**
     * Same path as CourseTeacherHistoryApi; only the item type differs.
     */
    override fun getApi(): String {
        return "app/course/getCourseListById"
    }

    class Bean {
        val list = ArrayList<CourseStudentHourApi.Bean.ListBean>()

    }


}
