/*
 * Walks through start-up, login, the home tabs, logout, the course check and the booking tab under
 * Robolectric, against the shared TestServer or a seeded SchoolServer. open builds an activity
 * from a started intent and records its controller, so closeScreens can take every screen through
 * pause, stop and destroy after each test. settle and started advance the main looper's clock
 * until a condition holds or an activity has been launched. login points AppConfig's private
 * domain at a server, fills the password form and returns the intent of the screen it starts. Some
 * tests create bookings through EasyHttp before opening screens, so the home and booking lists
 * have rows to show.
 */
package com.calnelix.yxt.ui.activity

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.course.teacher.CourseStudentFragment
import app.course.teacher.CourseTeacherFragment
import app.course.teacher.HomeFragment
import app.course.teacher.MineStudentFragment
import app.course.teacher.MineTeacherFragment
import app.course.teacher.SubscribeFragment
import app.date.DateUtils
import app.dialogs.ImgCheckDialog
import app.school.AppConfig
import com.calnelix.yxt.R
import com.calnelix.yxt.TestServer
import com.calnelix.yxt.http.api.SubscribePianoApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.UserLocalData
import com.calnelix.yxt.widget.CodeView
import com.calnelix.yxt.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.tencent.mmkv.MMKV
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pager.PagerAdapter
import school.server.SchoolServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartScreensTest {

    companion object {
        /** The seeded server with rooms open all day and bookable for a minute, so a booking today can be made at any hour. */
        val allDay: SchoolServer by lazy {
            // Config entries with other keys keep their seeded values; the lazy delegate builds
            // this server once, on first use.
            TestServer.seeded { seed ->
                for (config in seed.getAsJsonArray("config").map { it.asJsonObject }) when (config["configKey"].asString) {
                    "yxt.room.work-part" -> config.addProperty("value", "00:00-24:00")
                    "yxt.order.min-keep" -> config.addProperty("value", "1")
                }
            }
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every controller created by open is kept here so closeScreens can shut it down after the
     * test.
     */
    private val opened = ArrayList<ActivityController<*>>()

    /**
     * The class comes from the intent's explicit component, and the unchecked cast holds only when
     * the caller's type parameter names that same class.
     */
    private fun <A : Activity> open(intent: Intent): A {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()
    }

    /** Home's 5-second checks stop with it, so none reaches a later test. */
    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /** Runs the main looper (and its clock) until [done] holds. */
    private fun settle(done: () -> Boolean) = TestServer.waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    private fun started(from: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept in
        // next instead of being read again.
        settle { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    private fun login(phone: String, server: SchoolServer = TestServer.server): Intent {
        // Setting the private domain before LoginActivity is built makes the screen show its
        // password field, which an unset domain hides, as the password-login test checks.
        TestServer.connect()
        AppConfig.instance.privateDomain = server.baseUrl
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_login_phone).setText(phone)
        login.findViewById<EditText>(R.id.et_login_password).setText(TestServer.PASSWORD)
        // The checkbox is ticked before commit, as every login in these tests does.
        login.findViewById<View>(R.id.tv_login_checkbox).performClick()
        login.findViewById<View>(R.id.btn_login_commit).performClick()
        return started(login)
    }

    /**
     * PagerAdapter.getItem gives the fragment for each home tab, which tabClasses and tab rely on.
     */
    private fun pages(home: HomeActivity) = home.findViewById<ViewPager>(R.id.vp_home_pager).adapter as PagerAdapter<*>

    private fun tab(home: HomeActivity, index: Int): Fragment {
        // Changing currentItem and then running one settle pass lets the selected tab's fragment
        // be created and start its load before it is returned.
        home.findViewById<ViewPager>(R.id.vp_home_pager).currentItem = index
        settle { true }
        return pages(home).getItem(index)
    }

    /**
     * Home has four tabs, and their fragment classes depend on the logged-in role.
     */
    private fun tabClasses(home: HomeActivity) = (0..3).map { pages(home).getItem(it).javaClass }

    @Test
    fun consentThenGuideThenLogin() {
        AppConfig.instance.serverUrl = TestServer.server.baseUrl
        // The package's launch intent starts SplashActivity as the launcher would.
        val splash = open<SplashActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val consent = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_hint_message)
        // The consent message is a Spanned with clickable links; the second link must open a web
        // screen whose url extra is the privacy policy address.
        val links = (consent.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        links[1].onClick(consent)
        assertEquals(AppConfig.instance.privacyPolicyUrl, shadowOf(splash).nextStartedActivity.getStringExtra("url"))
        // Confirming stores the agreement, and the splash screen then starts the guide.
        dialogView(R.id.tv_ui_confirm).performClick()
        assertTrue(AppConfig.instance.isAgreementAllowed)
        val guide = open<GuideActivity>(started(splash))
        // Index 2 is the guide's last page, where the complete button starts its animation.
        guide.findViewById<ViewPager2>(R.id.vp_guide_pager).currentItem = 2
        settle { guide.findViewById<View>(R.id.btn_guide_complete).animation?.hasStarted() == true } // the button pulses on the last page
        guide.findViewById<View>(R.id.btn_guide_complete).performClick()
        // Finishing the guide clears the is_first flag in MMKV.
        assertFalse(MMKV.defaultMMKV().decodeBool("is_first", true))
        assertEquals(LoginActivity::class.java.name, started(guide).component!!.className)
    }

    @Test
    fun exitOnTheConsentLeavesTheApp() {
        val splash = open<SplashActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Cancelling the consent finishes the splash screen without storing the agreement.
        dialogView(R.id.tv_ui_cancel).performClick()
        settle { splash.isFinishing }
        assertFalse(AppConfig.instance.isAgreementAllowed)
    }

    @Test
    fun passwordLoginOnTheSchoolServerOpensTheTabsOfEachRole() {
        TestServer.connect()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val password = login.findViewById<EditText>(R.id.et_login_password)
        // With no private domain set, the login form hides its password field.
        assertEquals(View.GONE, password.visibility)
        login.getTitleBar()!!.getRightView().performClick()
        // The title bar's right view opens the domain dialog, and the private option shows its
        // address field.
        dialogView(R.id.tv_domain_private).performClick()
        (dialogView(R.id.et_domain_private) as EditText).setText("127.0.0.1/")
        dialogView(R.id.tv_ui_confirm).performClick()
        assertEquals("", AppConfig.instance.privateDomain)
        (dialogView(R.id.et_domain_private) as EditText).setText(allDay.baseUrl)
        dialogView(R.id.tv_ui_confirm).performClick()
        assertEquals(allDay.baseUrl, AppConfig.instance.privateDomain)
        assertEquals(View.VISIBLE, password.visibility)

        TestServer.login(TestServer.STUDENT) // on the private server: a booking starting now, through the app's request
        // A one-minute booking starting at the current minute is accepted only because allDay
        // opens rooms all day and sets the minimum length to one.
        val booked = EasyHttp.post(null).api(SubscribePianoApi().setStartTime(DateUtils.getNowFormatted("yyyy-MM-dd HH:mm"))
            .setDuration(1).setRoomId(104)).execute(object : ResponseClass<HttpData<SubscribePianoApi.Bean>>() {}).data!!.id
        val student = open<HomeActivity>(login(TestServer.STUDENT, allDay))
        assertEquals(listOf(HomeFragment::class.java, SubscribeFragment::class.java, CourseStudentFragment::class.java,
            MineStudentFragment::class.java), tabClasses(student))
        val notice = student.findViewById<TextView>(R.id.tv_home_notice)
        settle { notice.text.isNotEmpty() }
        assertTrue(student.findViewById<ViewPager2>(R.id.vp_home_banner).adapter!!.itemCount > 0)
        val today = student.findViewById<RecyclerView>(R.id.rv_home_subscribe)
        settle { today.adapter!!.itemCount == 1 }
        // The list is measured and laid out at 1080 by 2000 by hand so a view holder exists for
        // position 0 and can be clicked.
        today.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        today.layout(0, 0, 1080, 2000)
        today.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = started(student)
        assertEquals(SubscribeDetailActivity::class.java.name, detail.component!!.className)
        // The home list passes the booking's id as the subscribeId extra of the detail screen.
        assertEquals(booked, detail.getStringExtra("subscribeId"))
        // A version-update dialog appears later; confirming it starts an ACTION_VIEW intent.
        settle { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_ui_title)?.text == app.getString(R.string.dialog_version_update_title) }
        dialogView(R.id.tv_ui_confirm).performClick()
        assertEquals(Intent.ACTION_VIEW, started(student).action)
        val teacher = open<HomeActivity>(login(TestServer.TEACHER, allDay))
        assertEquals(listOf(HomeFragment::class.java, SubscribeFragment::class.java, CourseTeacherFragment::class.java,
            MineTeacherFragment::class.java), tabClasses(teacher))
        assertTrue(UserLocalData.getInstance().isTeacher())
        // The first back press leaves home open; only the second one finishes it.
        teacher.onBackPressed()
        assertFalse(teacher.isFinishing)
        teacher.onBackPressed()
        settle { teacher.isFinishing }
    }

    @Test
    fun smsLoginWithTheImageCheckAndTheCode() {
        TestServer.connect()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_login_phone).setText(TestServer.STUDENT)
        login.findViewById<View>(R.id.tv_login_checkbox).performClick()
        login.findViewById<View>(R.id.btn_login_commit).performClick()
        val imageCheck = ShadowDialog.getLatestDialog()
        // The dialog's confirm listener is the ImgCheckDialog.Builder itself; reflection reads its
        // private imgCodeId so the server's answer for that captcha can be typed.
        val builder = shadowOf(imageCheck.findViewById<View>(R.id.tv_ui_confirm)).onClickListener as ImgCheckDialog.Builder
        val id = ImgCheckDialog.Builder::class.java.getDeclaredField("imgCodeId").apply { isAccessible = true }
        // Waits until the captcha id has arrived and its image is drawn before answering.
        settle { id.get(builder) != null && imageCheck.findViewById<ImageView>(R.id.iv_img_check).drawable != null }
        imageCheck.findViewById<EditText>(R.id.et_img_check).setText(TestServer.server.captchaAnswer(id.get(builder) as String))
        imageCheck.findViewById<View>(R.id.tv_ui_confirm).performClick()

        val check = open<CodeCheckActivity>(started(login))
        // The hint shows the phone number with its middle four digits masked.
        assertEquals("验证码已发送至138****0001", check.findViewById<TextView>(R.id.tv_code_check_hint).text.toString())
        val code = check.findViewById<CodeView>(R.id.et_code_check)
        // Each digit of the last SMS code is typed as a key-up, for example '7' gives KEYCODE_0 +
        // 7, which is KEYCODE_7; commit is enabled once every digit is in.
        TestServer.server.lastSmsCode(TestServer.STUDENT)!!.forEach {
            val key = KeyEvent.KEYCODE_0 + (it - '0')
            code.onKeyUp(key, KeyEvent(KeyEvent.ACTION_UP, key))
        }
        assertTrue(check.findViewById<View>(R.id.btn_code_check_commit).isEnabled)
        check.findViewById<View>(R.id.btn_code_check_commit).performClick()
        assertEquals(HomeActivity::class.java.name, started(check).component!!.className)
        // A successful code login stores the token and the user's profile.
        assertNotNull(AppConfig.instance.token)
        assertEquals("张晓雨", UserLocalData.getInstance().name)
    }

    @Test
    fun logoutReturnsToLogin() {
        val home = open<HomeActivity>(login(TestServer.STUDENT))
        // Tab 3 is the student's mine tab, which holds the logout button.
        tab(home, 3)
        settle { home.findViewById<TextView>(R.id.tv_mine_student_name).text.toString() == "张晓雨" }
        home.findViewById<View>(R.id.btn_mine_student_log_out).performClick()
        dialogView(R.id.tv_ui_confirm).performClick()
        assertEquals(LoginActivity::class.java.name, started(home).component!!.className)
        // Logging out clears both the token and the stored user name.
        assertNull(AppConfig.instance.token)
        assertNull(UserLocalData.getInstance().name)
    }

    private fun locate(latitude: Double, longitude: Double) {
        // The GPS provider is enabled, and its last known fix carries the current time.
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis()
        })
    }

    @Test
    fun courseCheckScansInRangeAndTheTeacherShowsTheCourseCode() {
        // From this point the course check must start the scan screen with scan type 2.
        locate(39.914805, 116.494333)
        val student = open<HomeActivity>(login(TestServer.STUDENT))
        tab(student, 2)
        student.findViewById<View>(R.id.btn_course_student_go).performClick()
        val scan = started(student)
        assertEquals(ScanHwActivity::class.java.name, scan.component!!.className)
        assertEquals(2, scan.getIntExtra(ScanHwActivity.SCAN_TYPE_KEY, 0))

        // From this far point the same button shows the out-of-range dialog instead of starting a
        // scan.
        locate(39.95, 116.40)
        student.findViewById<View>(R.id.btn_course_student_go).performClick()
        settle { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_hint_message)?.text == app.getString(R.string.course_student_range_out_of) }

        locate(39.914805, 116.494333)
        settle { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_ui_title)?.text == app.getString(R.string.dialog_version_update_title) }
        dialogView(R.id.tv_ui_confirm).performClick()
        assertEquals(Intent.ACTION_VIEW, started(student).action)
        val teacher = open<HomeActivity>(login(TestServer.TEACHER))
        tab(teacher, 2)
        teacher.findViewById<View>(R.id.btn_course_teacher_go).performClick()
        // The teacher's button opens a picker; confirming it shows the course code dialog with its
        // QR image and major text.
        settle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_pickerview_custom_confirm) != null }
        dialogView(R.id.tv_pickerview_custom_confirm).performClick()
        settle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.iv_course_code) != null }
        assertNotNull((dialogView(R.id.iv_course_code) as ImageView).drawable)
        assertTrue((dialogView(R.id.tv_course_code_major) as TextView).text.startsWith("陈静"))
    }

    @Test
    fun theTeachersCourseTabOffersARetryWhenItsRefreshFails() {
        // A seeded server used only by this test, so stopping it leaves the shared server running.
        val own = TestServer.seeded {}
        val teacher = open<HomeActivity>(login(TestServer.TEACHER, own))
        tab(teacher, 2)
        val refresh = teacher.findViewById<SmartRefreshLayout>(R.id.srl_course_teacher_refresh)
        settle { refresh.state == RefreshState.None } // the tab's first load is over
        // With the server stopped, the refresh started below must fail, and the status layout must
        // show the error text.
        own.stop()
        assertTrue(refresh.autoRefresh())
        val hint = teacher.findViewById<StatusLayout>(R.id.sl_course_teacher_hint)
        settle { hint.isShow() && hint.findViewById<TextView>(R.id.tv_status_text).text == app.getString(R.string.status_layout_error) }
    }

    @Test
    fun bookingTabListsUnfinishedBookingsAndItsStartTimePickerFailsAtTheBlankedSlots() {
        TestServer.login(TestServer.STUDENT)
        // A booking two days ahead at 10:00 stays unfinished, and its sign-in is not open yet.
        EasyHttp.post(null).api(SubscribePianoApi().setStartTime(DateUtils.getDateOffsetDays("yyyy-MM-dd", 2) + " 10:00")
            .setDuration(60).setRoomId(101)).execute(object : ResponseClass<HttpData<SubscribePianoApi.Bean>>() {})
        val home = open<HomeActivity>(login(TestServer.STUDENT))
        tab(home, 1)
        // The booking tab's date label shows today.
        assertEquals("今天", home.findViewById<TextView>(R.id.tv_subscribe_date).text.toString())
        val list = home.findViewById<RecyclerView>(R.id.rv_subscribe)
        home.findViewById<SmartRefreshLayout>(R.id.srl_subscribe_refresh).autoRefresh() // the user pulls the list
        settle { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // sign-in is not open yet
        // The hint dialog says sign-in is not open yet.
        assertEquals(app.getString(R.string.subscribe_sign_time_not_hint), (dialogView(R.id.tv_hint_message) as TextView).text)
        dialogView(R.id.tv_ui_confirm).performClick()
        home.findViewById<View>(R.id.btn_subscribe_go).performClick()
        // the start time's slots come from PianoRoomLocalData, whose blanked literals make it throw
        assertThrows(IndexOutOfBoundsException::class.java) { home.findViewById<View>(R.id.tv_subscribe_start_time).performClick() }
        home.findViewById<View>(R.id.tv_subscribe_history).performClick()
        // The history link opens SubscribeHistoryActivity.
        assertEquals(SubscribeHistoryActivity::class.java.name, started(home).component!!.className)
    }
}
