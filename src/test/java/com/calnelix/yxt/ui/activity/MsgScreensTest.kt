/*
 * Drives the notice, message, password-change and exclusive-room screens under Robolectric against
 * the shared TestServer, checking what each screen lists once its requests return. Each test logs
 * a user in, builds the activity and then polls with waitUntil until the expected rows appear;
 * waitUntil also advances the main looper's clock so posted callbacks and refresh animations run.
 * column and texts read one TextView from each attached child of a RecyclerView, so they see only
 * rows that were laid out, which the tall screen qualifier provides for. The password test sets
 * the shared password back in a finally block so other tests can still log in with
 * TestServer.PASSWORD.
 */
package com.calnelix.yxt.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calnelix.yxt.R
import com.calnelix.yxt.TestServer
import com.calnelix.yxt.http.api.LogigPwdApi
import com.calnelix.yxt.http.api.PwdUpdateApi
import com.calnelix.yxt.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp") // tall enough that every row of a list is laid out
class MsgScreensTest {

    /** Like TestServer.waitFor, but lets the clock run so the lists' refresh animations end. */
    private fun waitUntil(done: () -> Boolean) {
        // The ten-second deadline is measured in wall-clock time, while idleFor moves only the
        // looper's virtual clock; the short real sleep gives the HTTP threads time to deliver
        // responses between polls.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /**
     * Walks attached child views by index, not adapter position, so the result follows on-screen
     * order and covers only rows currently laid out.
     */
    private fun column(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id) }

    private fun texts(list: RecyclerView, id: Int) = column(list, id).map { it.text.toString() }

    /**
     * EXTRA_POSITION picks the page MsgActivity opens on: 0 is the notice list and 1 the message
     * list, as the tests below use them; setup runs the activity through create, start and resume.
     */
    private fun msgActivity(position: Int) = Robolectric.buildActivity(MsgActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MsgActivity::class.java).putExtra(MsgActivity.EXTRA_POSITION, position)).setup().get()

    @Test
    fun noticesShowUnreadAndReadAllClearsThem() {
        TestServer.login("13800000002")
        val activity = msgActivity(0)
        val list = activity.findViewById<RecyclerView>(R.id.rv_notify_list)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.srl_notify_list_refresh)
        // Waiting for the refresh state to return to None as well as for three rows means the
        // assertions run after the load and its closing animation, not while rows are still being
        // bound.
        waitUntil { list.childCount == 3 && refresh.state == RefreshState.None }
        assertEquals(listOf("琴房开放时间调整", "期末专业考试安排", "琴房设备检修"), texts(list, R.id.tv_notify_it_title))
        assertTrue(column(list, R.id.tv_notify_it_unread).all { it.visibility == View.VISIBLE })
        assertTrue(column(list, R.id.tv_notify_it_read).all { it.visibility == View.GONE })

        // The title bar's right view marks every notice read; the wait below passes only once
        // every row's read marker is visible.
        activity.getTitleBar()!!.getRightView().performClick()
        waitUntil { list.childCount == 3 && column(list, R.id.tv_notify_it_read).all { it.visibility == View.VISIBLE } }
        assertTrue(column(list, R.id.tv_notify_it_unread).all { it.visibility == View.GONE })
    }

    @Test
    fun messagesAreListedOnTheSecondTab() {
        TestServer.login(TestServer.STUDENT)
        val activity = msgActivity(1)
        assertEquals(1, activity.findViewById<ViewPager>(R.id.vp_msg_list).currentItem)
        val list = activity.findViewById<RecyclerView>(R.id.rv_msg_list)
        waitUntil { list.childCount == 2 }
        assertEquals(listOf("预约提醒", "系统通知"), texts(list, R.id.tv_msg_it_title))
        // Each time must have a four-digit year, month and day, then hour and minute, with no
        // seconds.
        assertTrue(texts(list, R.id.tv_msg_it_time).all { it.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) })
    }

    @Test
    fun aNoticeRowOpensItsDetailAndIsMarkedRead() {
        TestServer.login("13900000002")
        val activity = msgActivity(0)
        val list = activity.findViewById<RecyclerView>(R.id.rv_notify_list)
        waitUntil { list.childCount == 3 }
        // One click on the first row must both flip that row to its read marker and start
        // NotifyDetailActivity; the test checks both.
        list.getChildAt(0).performClick()
        waitUntil { column(list, R.id.tv_notify_it_read)[0].visibility == View.VISIBLE }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(NotifyDetailActivity::class.java.name, started.component!!.className)

        // The detail screen is built from the very intent the list started, so it gets the same
        // extras the list passed.
        val detail = Robolectric.buildActivity(NotifyDetailActivity::class.java, started).setup().get()
        val title = detail.findViewById<TextView>(R.id.tv_notify_detail_title)
        waitUntil { title.text.isNotEmpty() }
        assertEquals("琴房开放时间调整", title.text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.tv_notify_detail_time).text.matches(Regex("发布时间：\\d{4}-\\d{2}-\\d{2} 09:30:00")))
        // The notice body is read from the WebView shadow's last loadDataWithBaseURL call, so the
        // detail screen is expected to render its content through that call.
        val page = shadowOf(detail.findViewById<WebView>(R.id.wv_notify_detail)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("琴房开放时间调整为每天 8:00～22:00"))
    }

    @Test
    fun theOldPasswordIsVerifiedBeforeTheNewOneIsSet() {
        val phone = "13800000003"
        TestServer.login(phone)
        val activity = Robolectric.buildActivity(PwdUpdateActivity::class.java).setup().get()
        // A wrong old password must leave the screen open with an error toast; the right one
        // finishes it with a success toast.
        fun submit(old: String, password: String) {
            activity.findViewById<EditText>(R.id.et_pwd_update_old).setText(old)
            activity.findViewById<EditText>(R.id.et_pwd_update_new).setText(password)
            activity.findViewById<View>(R.id.btn_pwd_update_commit).performClick()
        }
        submit("000000", "654321")
        waitUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(activity.isFinishing)

        submit(TestServer.PASSWORD, "654321")
        waitUntil { activity.isFinishing }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        // A direct login request with the new password proves the change reached the server.
        try {
            val login = EasyHttp.post(null).api(LogigPwdApi().setPhone(phone).setPassword("654321"))
                .execute(object : ResponseClass<HttpData<LogigPwdApi.Bean>>() {})
            assertTrue(login.isSuccess)
        } finally {
            EasyHttp.post(null).api(PwdUpdateApi().setOldPassword("654321").setPassword(TestServer.PASSWORD))
                .execute(object : ResponseClass<HttpData<Boolean>>() {})
        }
    }

    @Test
    fun exclusiveTabsListTheRoomsOfEachStatus() {
        TestServer.login(TestServer.TEACHER)
        val activity = Robolectric.buildActivity(ExclusiveActivity::class.java).setup().get()
        val tabs = activity.findViewById<RecyclerView>(R.id.rv_exclusive_tab)
        waitUntil { tabs.childCount == 3 }
        assertEquals(listOf("使用中", "已禁用", "已过期"), texts(tabs, R.id.tv_tab_item_title))
        val expected = listOf(
            "音乐厅东楼1F-101 钢琴" to "可用日：全时段",
            // availableWeek "[]": both brackets are stripped and the empty list means every day
            "音乐厅东楼1F-102 钢琴" to "可用日：全时段",
            "音乐厅东楼2F-201 器乐" to "可用日：星期一，星期三",
        )
        // Clicking tab i must move the ViewPager to page i; the loop then waits for that page's
        // fragment to show its single room.
        for ((i, row) in expected.withIndex()) {
            tabs.getChildAt(i).performClick()
            val pager = activity.findViewById<ViewPager>(R.id.vp_exclusive)
            assertEquals(i, pager.currentItem)
            var list: RecyclerView? = null
            waitUntil {
                // ViewPager's FragmentPagerAdapter tags each fragment "android:switcher:<pager
                // id>:<position>", which is how the page's fragment is found; the lookup repeats
                // inside the wait because the fragment or its view may not exist yet.
                list = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_exclusive}:$i")
                    ?.view?.findViewById(R.id.rv_exclusive_status)
                list?.childCount == 1
            }
            // Each status page holds exactly one room, and its name and available-days text are
            // compared together as a pair.
            assertEquals(row, texts(list!!, R.id.tv_exclusive_it_name)[0] to texts(list!!, R.id.tv_exclusive_it_week)[0])
        }
    }
}
