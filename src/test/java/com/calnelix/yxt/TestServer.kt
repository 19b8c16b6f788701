package com.calnelix.yxt

import android.os.Looper
import app.school.AppConfig
import com.calnelix.yxt.app.AppApplication
import com.calnelix.yxt.http.api.LogigPwdApi
import com.calnelix.yxt.http.model.HttpData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import school.server.SchoolServer

/** The school's server replacement, started once on 127.0.0.1, and the app pointed at it. */
object TestServer {
    const val STUDENT = "13800000001"
    const val TEACHER = "13900000001"
    const val PASSWORD = "123456"

    val server: SchoolServer by lazy { SchoolServer().also { it.start(0) } }

    /** A server of its own on 127.0.0.1, seeded with the seed data as [change] alters them. */
    fun seeded(change: (JsonObject) -> Unit): SchoolServer {
        val seed = Gson().fromJson(SchoolServer::class.java.getResourceAsStream("/seed.json")!!.reader(), JsonObject::class.java)
        change(seed)
        return SchoolServer(seed.toString().byteInputStream()).also { it.start(0) }
    }

    /** The user has agreed, the public server setting is [to], and the app is set up. */
    fun connect(to: SchoolServer = server) {
        AppConfig.instance.isAgreementAllowed = true
        AppConfig.instance.serverUrl = to.baseUrl
        AppApplication.setup(RuntimeEnvironment.getApplication())
    }

    /** Logs in on [to] through the app's own login request and keeps the token as the app does. */
    fun login(phone: String, to: SchoolServer = server) {
        connect(to)
        val login = EasyHttp.post(null).api(LogigPwdApi().setPhone(phone).setPassword(PASSWORD))
            .execute(object : ResponseClass<HttpData<LogigPwdApi.Bean>>() {})
        AppConfig.instance.token = login.data!!.token
        AppConfig.instance.tenantId = login.data!!.tenantId
    }

    /** Runs the main looper until [done] holds (requests answer on other threads). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
