// Stand-in for the school's server (not served): login by password or SMS code (with the image
// captcha before a code is sent), logout, the user's profile, uploads, face photo, password and
// phone changes, feedback, push id and the version check.
package school.server

import java.util.Base64

internal fun Routes.authRoutes() {
    open("member/auth/login") { c ->
        val mobile = c.req.opt("mobile", "phone", "username") ?: throw ApiError(400, "请输入手机号")
        val password = c.req.opt("password") ?: throw ApiError(400, "请输入密码")
        val user = c.store.users.firstOrNull { it.mobile == mobile }
        if (user == null || user.password != password) throw ApiError(500, "账号或密码错误")
        c.store.login(user)
    }

    open("member/auth/captcha") { c ->
        val (captcha, png) = c.store.newCaptcha()
        mapOf("captchaId" to captcha.id, "captchaValue" to "data:image/png;base64," + Base64.getEncoder().encodeToString(png))
    }

    // scene 1 = login (the number must belong to a user); other scenes (e.g. a new phone) need not.
    open("member/auth/send-sms-code") { c ->
        val mobile = c.req.str("mobile")
        val scene = c.req.optInt("scene") ?: 1
        c.store.checkCaptcha(c.req.opt("captchaId"), c.req.opt("captchaValue"))
        if (!mobile.matches(Regex("1\\d{10}"))) throw ApiError(400, "手机号格式不正确")
        if (scene == 1 && c.store.users.none { it.mobile == mobile }) throw ApiError(500, "该手机号未注册")
        c.store.sendSms(mobile, scene)
        true
    }

    open("member/auth/sms-login") { c ->
        val mobile = c.req.str("mobile")
        val user = c.store.users.firstOrNull { it.mobile == mobile } ?: throw ApiError(500, "该手机号未注册")
        c.store.checkSms(mobile, c.req.str("code"), consume = true)
        c.store.login(user)
    }

    on("member/auth/logout") { c -> c.store.tokens.remove(c.token); true }

    on("user/info", "member/user/get") { c -> userInfo(c, c.user) }

    on("member/user/update-avatar") { c ->
        val file = c.req.uploads.firstOrNull() ?: throw ApiError(400, "请选择头像图片")
        c.user.avatar = c.store.saveUpload(file, c.user.id)
        c.url(c.user.avatar)
    }

    on("file/upload/image") { c ->
        val file = c.req.uploads.firstOrNull() ?: throw ApiError(400, "请选择图片")
        c.url(c.store.saveUpload(file, c.user.id))
    }

    on("member/user/faceGet") { c ->
        c.user.face = c.relative(c.req.str("path", "img"))
        null // the app reads this answer as HttpData<Void>: no data
    }

    on("member/feedback/create") { c ->
        val content = c.req.str("content")
        c.store.feedbacks += mapOf("userId" to c.user.id, "content" to content, "shotCut" to c.req.opt("shotCut"), "time" to c.now)
        null // the app reads this answer as HttpData<Void>: no data
    }

    on("member/auth/upload-regId") { c -> c.user.regId = c.req.opt("regId"); true }

    on("member/user/update-version") { c ->
        val latest = c.store.seed.version
        val current = c.req.opt("version") ?: ""
        c.user.appVersion = current
        mapOf("version" to latest.version, "needUpdate" to (compareVersions(current, latest.version) < 0),
            "link" to c.url(latest.link), "notes" to latest.notes)
    }

    on("member/user/verify-password") { c ->
        if (c.req.str("password") != c.user.password) throw ApiError(500, "密码错误")
        true
    }

    on("member/user/update-password") { c ->
        if (c.req.str("oldPassword") != c.user.password) throw ApiError(500, "原密码错误")
        val password = c.req.str("password")
        if (password.length < 6) throw ApiError(400, "新密码至少 6 位")
        c.user.password = password
        true
    }

    // A new phone: preCode was sent to the current number, code to the new one.
    on("user/phone") { c ->
        val phone = c.req.str("phone")
        if (c.store.users.any { it.mobile == phone && it !== c.user }) throw ApiError(500, "该手机号已被使用")
        c.req.opt("preCode")?.let { c.store.checkSms(c.user.mobile, it, consume = true) }
        c.store.checkSms(phone, c.req.str("code"), consume = true)
        c.user.mobile = phone
        true
    }

    open("code/checkout") { c ->
        c.store.checkSms(c.req.str("phone", "mobile"), c.req.str("code"), consume = false)
        true
    }
}

/** The profile: identity "1" is a student, "2" a teacher. */
private fun userInfo(c: Call, u: User): Map<String, Any?> {
    val s = c.store
    val term = s.termAt(c.now)
    val grades = if (u.isStudent) listOfNotNull(s.grade(u.gradeId)) else s.seed.grades
    val gradeList = grades.flatMap { g ->
        s.seed.terms.map { t ->
            mapOf("id" to "${g.id}-${t.id}", "name" to "${g.name} ${t.name}", "gradeName" to "${g.name} ${t.name}",
                "gradId" to g.id, "termId" to t.id, "isFace" to 0)
        }
    }
    val gradeId = if (u.isStudent) u.gradeId else grades.firstOrNull()?.id ?: 0
    val majors = u.majorIds.mapNotNull { s.major(it) }
    return mapOf(
        "id" to u.id, "userId" to u.id.toString(), "name" to u.name, "mobile" to u.mobile,
        "avatar" to c.url(u.avatar), "identity" to u.identity, "school" to s.seed.school.name,
        "tenantId" to s.seed.school.tenantId,
        "grade" to (s.grade(u.gradeId)?.name ?: ""), "gradeId" to gradeId, "termId" to (term?.id ?: 0),
        "gradeName" to listOfNotNull(s.grade(gradeId)?.name, term?.name).joinToString(" "),
        "major" to (majors.firstOrNull()?.name ?: ""), "majorId" to (majors.firstOrNull()?.id ?: 0),
        "majorName" to majors.joinToString("、") { it.name },
        "majors" to majors.map { mapOf("id" to it.id.toString(), "name" to it.name, "isFace" to 0) },
        "gradeList" to gradeList, "musical" to u.musical,
        "studentNumber" to if (u.isStudent) u.number else "", "jobNumber" to if (u.isStudent) "" else u.number,
        "userNumber" to u.number, "graduate" to u.graduate, "anonymous" to u.anonymous,
        "faceOpen" to u.faceOpen, "img" to c.url(u.face), "statisticsVisible" to true,
    )
}

/** Compares dotted versions numerically ("1.10.0" > "1.9"). */
private fun compareVersions(a: String, b: String): Int {
    val x = a.split('.', '-').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.', '-').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (d != 0) return d
    }
    return 0
}
