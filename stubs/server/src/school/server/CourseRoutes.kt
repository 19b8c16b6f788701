// Stand-in for the school's server (not served): courses. A teacher asks for a major's QR code
// (which opens a course), students scan it to check in (the first scan starts the course clock),
// the teacher submits a summary and picture; lists, completed-hour counts, details and today's
// courses are computed from the stored courses.
package school.server

internal fun Routes.courseRoutes() {
    on("app/course/location") { c ->
        val school = c.store.seed.school
        mapOf("location" to school.location, "radius" to school.radius, "count" to c.visibleCourses().count { c.store.courseDone(it, c.now) })
    }

    // Reuses the teacher's open course for the major (unstarted codes last courseCodeMinutes).
    on("app/course/createCourseQrCode") { c ->
        val s = c.store
        val u = c.user
        if (u.isStudent) throw ApiError(500, "只有老师可以生成课程二维码")
        val majorId = c.req.int("majorId")
        if (majorId !in u.majorIds) throw ApiError(500, "您不教授该专业")
        val codeLife = s.seed.settings.courseCodeMinutes * MINUTE
        val course = s.courses.lastOrNull {
            it.teacherId == u.id && it.majorId == majorId && !s.courseDone(it, c.now) && (it.startTime > 0 || c.now - it.createdAt < codeLife)
        } ?: Course(s.newId(), u.id, majorId, c.now, "course|${s.randomCode(16)}").also { s.courses += it }
        val started = course.startTime > 0
        mapOf("courseId" to course.id.toString(), "qrCode" to course.qrCode, "startFlag" to started,
            "remainTime" to if (started) ((s.courseEnd(course) - c.now) / 1000).coerceAtLeast(0) else s.seed.settings.courseMinutes * 60L)
    }

    // A student's check-in by the scanned code; isStartCourse=true means already checked in.
    on("app/course/startCourse") { c ->
        val s = c.store
        val u = c.user
        if (!u.isStudent) throw ApiError(500, "只有学生可以扫码上课")
        if (u.graduate) throw ApiError(500, "已毕业学生不能上课签到")
        val course = s.courses.firstOrNull { it.qrCode == c.req.str("scanData", "code") } ?: throw ApiError(500, "无效的课程二维码")
        when {
            u.id in course.attendees -> mapOf("isStartCourse" to true, "courseId" to course.id.toString())
            s.courseDone(course, c.now) -> throw ApiError(500, "课程已结束")
            course.startTime == 0L && c.now - course.createdAt >= s.seed.settings.courseCodeMinutes * MINUTE -> throw ApiError(500, "二维码已过期")
            else -> {
                course.attendees[u.id] = c.now
                if (course.startTime == 0L) course.startTime = c.now
                mapOf("isStartCourse" to false, "courseId" to course.id.toString())
            }
        }
    }

    on("app/course/getAllCourseList") { c ->
        val items = c.visibleCourses().sortedByDescending { it.startTime }
        mapOf("list" to c.page(items).map { courseItem(c, it) }, "total" to items.size)
    }

    // memberId is the other side: the teacher for a student, a student for a teacher.
    on("app/course/getCourseListById") { c ->
        val member = c.req.optInt("memberId")
        val major = c.req.optInt("majorId")
        val items = c.visibleCourses().filter {
            (major == null || it.majorId == major) &&
                (member == null || if (c.user.isStudent) it.teacherId == member else member in it.attendees)
        }.sortedByDescending { it.startTime }
        mapOf("list" to c.page(items).map { courseItem(c, it) }, "total" to items.size)
    }

    // Completed courses grouped by (other side, major), with the caller's total as count.
    on("app/course/getCompleteCourseMemberList") { c ->
        val s = c.store
        val done = c.visibleCourses().filter { s.courseDone(it, c.now) }
        val pairs = done.flatMap { k -> (if (c.user.isStudent) listOf(k.teacherId) else k.attendees.keys.toList()).map { (it to k.majorId) to k } }
        val groups = pairs.groupBy({ it.first }, { it.second }).entries.sortedByDescending { e -> e.value.maxOf { it.startTime } }
        val items = c.page(groups).map { (key, list) ->
            val other = s.user(key.first)
            val last = list.maxByOrNull { it.startTime }!!
            mapOf("id" to key.first.toString(), "name" to other?.name, "avatar" to c.url(other?.avatar), "majorId" to key.second.toString(),
                "majorName" to s.major(key.second)?.name, "totalClassHour" to list.size.toString(), "startTime" to last.startTime,
                "summary" to last.summary)
        }
        val page = mapOf("list" to items, "total" to groups.size)
        mapOf("count" to done.size, "teacherList" to page, "stuList" to page, "list" to items, "total" to groups.size)
    }

    on("app/course/getCourseInfoById") { c ->
        val s = c.store
        val k = c.visibleCourse()
        val teacher = s.user(k.teacherId)
        mapOf(
            "courseInfo" to mapOf("id" to k.id.toString(), "name" to teacher?.name, "avatar" to c.url(teacher?.avatar),
                "startTime" to k.startTime, "endTime" to if (k.startTime > 0) s.courseEnd(k) else 0L,
                "majorId" to k.majorId.toString(), "majorName" to s.major(k.majorId)?.name,
                "summary" to k.summary, "picture" to c.url(k.picture), "finished" to s.courseDone(k, c.now)),
            "stuInfoList" to k.attendees.map { (id, time) ->
                val st = s.user(id)
                mapOf("id" to id.toString(), "name" to st?.name, "avatar" to c.url(st?.avatar), "startTime" to time)
            },
        )
    }

    on("app/course/courseFinish") { c ->
        val k = c.visibleCourse()
        if (k.teacherId != c.user.id) throw ApiError(500, "只有授课老师可以提交总结")
        if (k.startTime == 0L) throw ApiError(500, "还没有学生签到，课程未开始")
        k.summary = c.req.str("summary", "content")
        c.req.opt("picture", "imageUrl")?.let { k.picture = c.relative(it) }
        if (k.finishedAt == 0L) k.finishedAt = minOf(c.now, c.store.courseEnd(k))
        null // the app reads this answer as HttpData<Void>: no data
    }

    // Today's courses as booking-style list items (status "3" in progress, "4" finished).
    on("app/course/getTodayCourse") { c ->
        val s = c.store
        c.visibleCourses().filter { dayIndex(it.startTime) == dayIndex(c.now) }.sortedBy { it.startTime }.map { k ->
            courseItem(c, k) + mapOf("names" to k.attendees.keys.mapNotNull { s.user(it)?.name },
                "keepTime" to s.seed.settings.courseMinutes.toString(), "status" to if (s.courseDone(k, c.now)) "4" else "3")
        }
    }
}

/** Started courses the caller taught (teacher) or checked in to (student). */
private fun Call.visibleCourses(): List<Course> =
    store.courses.filter { it.startTime > 0 && if (user.isStudent) user.id in it.attendees else it.teacherId == user.id }

private fun Call.visibleCourse(): Course {
    val id = req.str("courseId", "id").toIntOrNull() ?: throw ApiError(400, "课程编号错误")
    return store.courses.firstOrNull { it.id == id && (it.teacherId == user.id || user.id in it.attendees) }
        ?: throw ApiError(500, "课程不存在")
}

/** A course as a history item: named after the teacher for a student, after the students for a teacher. */
private fun courseItem(c: Call, k: Course): Map<String, Any?> {
    val s = c.store
    val teacher = s.user(k.teacherId)
    val students = k.attendees.keys.mapNotNull { s.user(it) }
    val other = if (c.user.isStudent) listOfNotNull(teacher) else students
    return mapOf("id" to k.id.toString(), "name" to other.joinToString("、") { it.name }, "avatar" to c.url(other.firstOrNull()?.avatar),
        "majorId" to k.majorId.toString(), "majorName" to s.major(k.majorId)?.name, "summary" to k.summary,
        "picture" to c.url(k.picture), "startTime" to k.startTime, "totalClassHour" to "1")
}
