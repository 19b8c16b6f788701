/*
 * Exercises the app's HTTP layer against the local school server: response parsing into HttpData,
 * error messages, 401 handling, uploads and storage of the room configuration. Most requests run
 * synchronously through execute with a null lifecycle. The 401 case uses an asynchronous request
 * bound to a fragment, so its result is awaited by pumping the main looper. Each test first calls
 * TestServer.connect or login, which set the agreement and the server url; login also sets the
 * token.
 */
package com.calnelix.yxt.http

import android.view.View
import app.ui.AppActivity
import app.ui.AppPresenter
import com.calnelix.yxt.TestServer
import com.calnelix.yxt.http.api.LogigPwdApi
import com.calnelix.yxt.http.api.PianoConfigApi
import com.calnelix.yxt.http.api.SubscribeRecordApi
import com.calnelix.yxt.http.api.UploadImageApi
import com.calnelix.yxt.http.api.UserInfoApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.PianoRoomLocalData
import com.calnelix.yxt.http.model.UserLocalData
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.http.model.ResponseClass
import exceptions.LoginExpiredException
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HttpLayerTest {

    /**
     * A minimal activity and fragment that only own the asynchronous request's lifecycle.
     */
    class HostActivity : AppActivity() {
        override fun getLayoutId() = 0
    }

    class HostFragment : AppPresenter<HostActivity>() {
        override fun getLayoutId() = 0
    }

    /**
     * reified T lets the anonymous ResponseClass keep the full generic type, such as
     * HttpData<LogigPwdApi.Bean>, for parsing. post selects POST, otherwise GET.
     */
    private inline fun <reified T> execute(api: com.hjq.http.config.IRequestApi, post: Boolean = true): T {
        val request = if (post) EasyHttp.post(null).api(api) else EasyHttp.get(null).api(api)
        return request.execute(object : ResponseClass<T>() {})
    }

    @Test
    fun loginFillsTheBeanAndAWrongPasswordFailsWithTheServersMessage() {
        TestServer.connect()
        val ok: HttpData<LogigPwdApi.Bean> = execute(LogigPwdApi().setPhone(TestServer.STUDENT).setPassword("123456"))
        assertTrue(ok.isSuccess)
        assertFalse(ok.data!!.token.isNullOrEmpty())
        assertEquals("1", ok.data!!.tenantId)
        // The raw body is kept in responseText, and the name accessToken appears there.
        assertTrue(ok.responseText!!.contains("accessToken"))
        try {
            // A wrong password does not come back as a failed HttpData: execute throws, and the
            // exception carries the server's own message text.
            execute<HttpData<LogigPwdApi.Bean>>(LogigPwdApi().setPhone(TestServer.STUDENT).setPassword("wrong"))
            fail()
        } catch (e: Exception) {
            assertEquals("账号或密码错误", e.message)
        }
    }

    @Test
    fun withoutATokenTheServerAnswers401AndTheUserDataIsCleared() {
        TestServer.login(TestServer.STUDENT)
        val info: HttpData<UserLocalData> = execute(UserInfoApi(), post = false)
        // Saving the fetched user makes it the shared UserLocalData instance that is checked
        // below.
        info.data!!.save()
        assertTrue(UserLocalData.getInstance().isStudent())

        // Without a token, the next request goes out unauthenticated and the server answers it
        // with 401.
        app.school.AppConfig.instance.token = null
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = HostFragment()
        // commitNow attaches the fragment synchronously, so the request's owner is already alive
        // when the request is sent.
        activity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
        var error: Exception? = null
        EasyHttp.get(fragment).api(UserInfoApi()).request(object : HttpCallback<HttpData<UserLocalData>>(fragment) {
            override fun onFail(e: Exception) {
                super.onFail(e)
                error = e
            }
        })
        // The failure arrives on the main looper after network work on another thread, so the test
        // pumps the looper for up to ten seconds.
        TestServer.waitFor { error != null }
        // A 401 surfaces as LoginExpiredException, and the saved user is gone: it is no longer a
        // student and has no name.
        assertTrue(error is LoginExpiredException)
        assertFalse(UserLocalData.getInstance().isStudent())
        assertEquals(null, UserLocalData.getInstance().name)
    }

    @Test
    fun getSendsQueryFieldsAndTheListComesBackForThatStatus() {
        TestServer.login(TestServer.STUDENT)
        val cancelled: HttpData<SubscribeRecordApi.Bean> =
            execute(SubscribeRecordApi().setStatus("5").withPageNum(1), post = false)
        assertTrue(cancelled.data!!.list.isNotEmpty())
        // Status 5 returns only cancelled records.
        assertTrue(cancelled.data!!.list.all { it.isCancelled() })
        val all: HttpData<SubscribeRecordApi.Bean> = execute(SubscribeRecordApi().setStatus("10").withPageNum(1), post = false)
        // Status 10 yields a strictly longer first page than status 5, so it covers more than that
        // single status.
        assertTrue(all.data!!.list.size > cancelled.data!!.list.size)
    }

    @Test
    fun anUploadReturnsAUrlThatTheServerServes() {
        TestServer.login(TestServer.STUDENT)
        val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "shot.png").apply { writeBytes(bytes) }
        // The upload goes out as a POST, and the data field holds a url string.
        val url: HttpData<String> = execute(UploadImageApi().setImageFile(file))
        assertTrue(url.data!!.startsWith(TestServer.server.baseUrl))
        val served = OkHttpClient().newCall(Request.Builder().url(url.data!!).build()).execute().use { it.body!!.bytes() }
        // Fetched with a plain OkHttpClient outside the app's request layer, the url must serve
        // back exactly the bytes that were written to the file.
        assertArrayEquals(bytes, served)
    }

    @Test
    fun roomConfigFromTheServerIsStoredAndReadBack() {
        TestServer.connect()
        val config: HttpData<ArrayList<PianoConfigApi.Bean>> = execute(PianoConfigApi(), post = false)
        // applyConfigList stores the fetched values, so a later load must read them back.
        PianoRoomLocalData.load().applyConfigList(config.data)
        val stored = PianoRoomLocalData.load()
        // These expected values are the seeded server's: 7 days ahead, sessions of 30 to 120
        // minutes, and a door distance of 500.
        assertEquals(7, stored.advanceReservationDay)
        assertEquals(30, stored.singleDurationMin)
        assertEquals(120, stored.singleDurationMax)
        assertEquals(500, stored.openDoorDistance)
        assertNotNull(stored.subscribeRule)
        // reset returns the stored configuration to its defaults, whose minimum duration is 20
        // rather than the server's 30.
        PianoRoomLocalData.reset()
        assertEquals(20, PianoRoomLocalData.load().singleDurationMin)
    }
}
