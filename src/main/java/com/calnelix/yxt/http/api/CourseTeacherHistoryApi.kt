/*
 * Pages through courses for a major and member, both held as fields rather than in the path.
 */
package com.calnelix.yxt.http.api

class CourseTeacherHistoryApi : PageRequestApi() {

    private var memberId: String? = null
    private var majorId: String? = null

    fun setMajorId(majorId: String?): CourseTeacherHistoryApi {
        this.majorId = majorId
        return this
    }

    fun setMemberId(memberId: String?): CourseTeacherHistoryApi {
        this.memberId = memberId
        return this
    }

    /**
     * Same path as CourseStudentHistoryApi; only the item type differs.
     */
    override fun getApi(): String {
        return "app/course/getCourseListById"
    }

    class Bean {
        val list = ArrayList<CourseTeacherHourApi.Bean.ListBean>()

    }


}
