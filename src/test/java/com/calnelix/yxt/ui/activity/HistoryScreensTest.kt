/*
 * Tests booking history, statistics, the ranking and its share card, the face photo, the teacher's
 * avatar and feedback against one server shared by the whole class. Each test logs in through
 * login, which also saves the user's profile locally. Helpers open the history and ranking
 * screens, run the image picker for a screen slot and wait for its upload, and show a user's Mine
 * tab. Results are checked on screen and again through the server, by reading the profile,
 * downloading stored pictures or listing stored feedback.
 */
package com.calnelix.yxt.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapter.PianoRankAdapter
import app.adapter.SubscribeRecordAdapter
import com.calnelix.yxt.R
import com.calnelix.yxt.TestServer
import com.calnelix.yxt.http.api.PianoRankApi
import com.calnelix.yxt.http.api.UserInfoApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.UserLocalData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.model.ResponseClass
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import school.server.SchoolServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** Booking history, statistics, the ranking with its card, the face photo and feedback, on a server seeded with 20 more students. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryScreensTest {

    /**
     * Built on first use and kept for every test in the class, so whatever one test stores is
     * still there in the next.
     */
    companion object {
        /** Student 2xx practised 30 + xx minutes eight days ago. */
        val server: SchoolServer by lazy {
            TestServer.seeded { seed ->
                for (k in 1..20) {
                    // Students 201 to 220, named 学生01 to 学生20, with mobiles 18700000001 to
                    // 18700000020 and the shared test password.
                    seed.getAsJsonArray("users").add(Gson().toJsonTree(mapOf("id" to 200 + k, "name" to "学生%02d".format(k),
                        "mobile" to "187000%05d".format(k), "password" to TestServer.PASSWORD, "identity" to "1", "gradeId" to 1)))
                    // Each has one booking in room 101 lasting 31 to 50 minutes, so 学生20 has
                    // practised the most of them.
                    seed.getAsJsonArray("bookings").add(Gson().toJsonTree(mapOf("userId" to 200 + k, "roomId" to 101, "day" to -8,
                        "start" to "10:00", "duration" to 30 + k, "signAfter" to 0)))
                }
            }
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Inline with a reified type, so the anonymous ResponseClass keeps the full response type for
     * parsing despite erasure.
     */
    private inline fun <reified T> execute(api: IRequestApi): T = EasyHttp.post(null).api(api).execute(object : ResponseClass<T>() {})

    /** Logs [phone] in on this server and keeps the user data as the app does after login. */
    private fun login(phone: String) {
        TestServer.login(phone, server)
        execute<HttpData<UserLocalData>>(UserInfoApi()).data!!.save()
    }

    /**
     * Runs main-looper work that falls due within one second of Robolectric's clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun history(): SubscribeHistoryActivity =
        Robolectric.buildActivity(SubscribeHistoryActivity::class.java).setup().get().also { idle() }

    /** The ranking as the history screen's chart entry opens it, with its first page shown. */
    private fun ranking(): PianoRankActivity {
        val history = history()
        // The chart entry starts the ranking; the test builds that screen from the recorded
        // intent.
        history.findViewById<View>(R.id.tv_subscribe_history_chart).performClick()
        val rank = Robolectric.buildActivity(PianoRankActivity::class.java, shadowOf(history).nextStartedActivity).setup().get().also { idle() }
        // Waits for the first page, 20 of the 24 ranked students.
        TestServer.waitFor { rank.findViewById<RecyclerView>(R.id.rv_piano_chart_list).adapter!!.itemCount == 20 }
        idle()
        return rank
    }

    /**
     * Fetches url over HTTP and returns the whole body.
     */
    private fun bytes(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    /** Picks a picture of [bytes] in the image picker that [slot] on [screen] opens, and waits for its upload ([uploaded]). */
    private fun pick(screen: Activity, slot: Int, bytes: ByteArray, uploaded: () -> Boolean = { screen.findViewById<ImageView>(slot).drawable is BitmapDrawable }) {
        // The same file is written again on each call, so the picker always sees the given bytes
        // under one name.
        val picture = File(app.cacheDir, "pick.png").apply { writeBytes(bytes) }
        // Registers a fresh store that holds only this picture, which the wait below for exactly
        // one row relies on.
        Robolectric.setupContentProvider(CourseScreensTest.Media::class.java, MediaStore.AUTHORITY)
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DATA, picture.path) })
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        screen.findViewById<View>(slot).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        val select = Robolectric.buildActivity(ImageSelectActivity::class.java, request.intent).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.rv_image_select_list)
        TestServer.waitFor { list.adapter!!.itemCount == 1 }
        idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The title bar's right view confirms the pick and sets the picker's result.
        select.getTitleBar()!!.getRightView().performClick()
        // Robolectric does not pass results between activities, so the picker's result is
        // delivered to screen here.
        shadowOf(screen).receiveResult(request.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        TestServer.waitFor(uploaded)
    }

    /** [phone]'s home screen on its Mine tab, once the tab shows the profile ([name] filled in). */
    private fun mine(phone: String, name: Int): ActivityController<HomeActivity> {
        login(phone)
        // Keeps the controller rather than the activity, so tests can pause, resume and destroy
        // the home screen.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Page 3 of the home pager is the Mine tab.
        home.get().findViewById<ViewPager>(R.id.vp_home_pager).currentItem = 3
        TestServer.waitFor { home.get().text(name).isNotEmpty() }
        return home
    }

    /**
     * An 8 by 8 solid-colour PNG, a real encoded image that the screens can decode and show.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3A7CF6.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    @Test
    fun theStatisticsShowTheCountsTheServerComputesFromTheBookings() {
        login(TestServer.STUDENT)
        val history = history()
        // 58 + 55 + 120 minutes practised this term, one missed, one cancelled
        TestServer.waitFor { history.text(R.id.tv_subscribe_history_hour) == "3.5小时" }
        assertEquals("1", history.text(R.id.tv_subscribe_history_promise))
        assertEquals("1", history.text(R.id.tv_subscribe_history_cancel))
        assertEquals("2023级 本学期", history.text(R.id.tv_subscribe_history_grade))
    }

    @Test
    fun eachTabListsOnlyItsStatusAndARowOpensTheBooking() {
        login(TestServer.STUDENT)
        val history = history()
        val tabs = history.findViewById<RecyclerView>(R.id.rv_subscribe_history_tab)
        val pages = history.findViewById<ViewPager>(R.id.vp_subscribe_history).adapter as pager.PagerAdapter<*>
        // One check per tab, by index: all, finished, cancelled, missed.
        val expected = listOf<(SubscribeRecordAdapter, Int) -> Boolean>({ _, _ -> true }, { a, i -> a.getItem(i).isFinished() },
            { a, i -> a.getItem(i).isCancelled() }, { a, i -> a.getItem(i).isMissed() })
        // Pairs of tab index and expected row count: all 6, finished 3, cancelled 1, missed 1.
        for ((tab, count) in listOf(0 to 6, 1 to 3, 2 to 1, 3 to 1)) {
            tabs.findViewHolderForAdapterPosition(tab)!!.itemView.performClick()
            idle()
            // Each tab's rows live in its own pager fragment, reached through the pager adapter.
            val rows = pages.getItem(tab).requireView().findViewById<RecyclerView>(R.id.rv_subscribe_history)
            TestServer.waitFor { rows.adapter!!.itemCount == count }
            val adapter = rows.adapter as SubscribeRecordAdapter
            assertTrue((0 until count).all { expected[tab](adapter, it) })
            // Only the all tab goes on to open a row.
            if (tab > 0) continue
            idle()
            rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val detail = shadowOf(history).nextStartedActivity
            assertEquals(SubscribeDetailActivity::class.java.name, detail.component!!.className)
            // The row passes its booking id as subscribeId.
            assertEquals(adapter.getItem(0).id, detail.getStringExtra("subscribeId"))
        }
    }

    @Test
    fun theRankingListsStudentsByHoursAndLoadingMoreAppendsTheRest() {
        login(TestServer.STUDENT)
        val rank = ranking()
        // The logged-in student leads the ranking with 3.5 hours.
        assertEquals("1", rank.text(R.id.tv_piano_chart_rank))
        assertEquals("累计练琴：3.5小时", rank.text(R.id.tv_piano_chart_count))
        // Expected order: the three seed students, then 学生20 down to 学生01 as their minutes fall
        // from 50 to 31, then 赵子涵 last; 24 names in all.
        val names = listOf("张晓雨", "王可欣", "李明轩") + (20 downTo 1).map { "学生%02d".format(it) } + "赵子涵"
        val list = rank.findViewById<RecyclerView>(R.id.rv_piano_chart_list)
        val adapter = list.adapter as PianoRankAdapter
        // The first page holds 20 names: the three seed students and 学生20 to 学生04.
        assertEquals(names.take(20), (0 until 20).map { adapter.getItem(it).name })
        rank.findViewById<SmartRefreshLayout>(R.id.srl_piano_chart_list_refresh).autoLoadMore()
        // Loading more appends the last four: 学生03 to 学生01, then 赵子涵.
        TestServer.waitFor { adapter.itemCount == 24 }
        assertEquals(names, (0 until 24).map { adapter.getItem(it).name })
        // a ranking that comes without its list reads as an empty one
        assertEquals(0, Gson().fromJson("{\"memberRank\":{\"score\":\"-\"}}", PianoRankApi.Bean::class.java).rankList.size)
    }

    @Test
    fun saveWritesTheCardAsAPngIntoThePictures() {
        login(TestServer.STUDENT)
        val rank = ranking()
        // The title bar's right view opens the share card as a dialog.
        rank.getTitleBar()!!.getRightView().performClick()
        idle()
        val card = ShadowDialog.getLatestDialog()
        assertTrue(card.findViewById<TextView>(R.id.tv_piano_rank_share_content).text.startsWith("张晓雨 同学"))
        val saved = ByteArrayOutputStream()
        // The saved row is expected at id 1 under the images uri; registering an output stream
        // there captures the bytes that the save writes.
        shadowOf(rank.contentResolver).registerOutputStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), saved)
        card.findViewById<View>(R.id.tv_piano_rank_share_save).performClick()
        idle()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The last insert carries the file name and the Pictures subfolder that the image is saved
        // under.
        val values = shadowOf(rank.contentResolver).insertStatements.last().contentValues
        assertEquals("练琴排行榜.png", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        assertEquals("Pictures/音乐学院练琴", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        // The captured bytes decode as a picture with a positive size.
        val picture = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())
        assertTrue(picture.width > 0 && picture.height > 0)
    }

    @Test
    fun theFaceEntryShowsOnlyWhenTheSchoolOpensItAndItsPhotoIsUploadedThenCommitted() {
        // For this user the Mine tab hides the face entry.
        val closed = mine("13800000003", R.id.tv_mine_student_name)
        assertEquals(View.GONE, closed.get().findViewById<View>(R.id.tv_mine_student_face).visibility)
        // Destroys this home screen before the next user opens another.
        closed.pause().stop().destroy()

        val home = mine("13800000002", R.id.tv_mine_student_name)
        assertEquals(View.VISIBLE, home.get().findViewById<View>(R.id.tv_mine_student_face).visibility)
        home.get().findViewById<View>(R.id.tv_mine_student_face).performClick()
        UserLocalData.clear()
        val face = Robolectric.buildActivity(FaceActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
        // Committing without a photo shows the error toast and leaves the stored image empty.
        face.findViewById<View>(R.id.btn_face_commit).performClick()
        idle()
        assertEquals(app.getString(R.string.face_img_error), ShadowToast.getTextOfLatestToast())
        assertEquals("", execute<HttpData<JsonObject>>(UserInfoApi()).data!!["img"].asString)

        val photo = png()
        pick(face, R.id.iv_face, photo)
        face.findViewById<View>(R.id.btn_face_commit).performClick()
        // A successful commit shows the success toast and closes the screen.
        TestServer.waitFor { face.isFinishing }
        assertEquals(app.getString(R.string.face_img_success), ShadowToast.getTextOfLatestToast())
        // The profile's img URL serves exactly the uploaded bytes.
        assertArrayEquals(photo, bytes(execute<HttpData<JsonObject>>(UserInfoApi()).data!!["img"].asString))
        home.pause().stop().destroy()
    }

    @Test
    fun theTeachersNewAvatarIsStoredAndALaterVisitReloadsTheProfile() {
        val home = mine(TestServer.TEACHER, R.id.tv_mine_teacher_name)
        val screen = home.get()
        // Remembers the avatar from before the change, so its update can be detected.
        val old = UserLocalData.getInstance().avatar
        // For the avatar the pick leads on to the crop screen, so the wait is for that request
        // instead of a shown bitmap.
        pick(screen, R.id.iv_mine_teacher_avatar, png()) { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val crop = shadowOf(screen).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(ImageCropActivity::class.java, crop.intent).setup().get()
        TestServer.waitFor { cropper.isFinishing }
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // Waits until the local profile holds a new avatar, then checks that it matches the
        // server's.
        TestServer.waitFor { UserLocalData.getInstance().avatar != old }
        assertEquals(execute<HttpData<JsonObject>>(UserInfoApi()).data!!["avatar"].asString, UserLocalData.getInstance().avatar)
        assertNotEquals(old, UserLocalData.getInstance().avatar)

        // Blanks the name so the wait below passes only if resuming loads the profile again.
        screen.findViewById<TextView>(R.id.tv_mine_teacher_name).text = ""
        // Pausing and then resuming acts as a return to the screen.
        home.pause().resume()
        TestServer.waitFor { screen.text(R.id.tv_mine_teacher_name) == "陈静" }
        home.pause().stop().destroy()
    }

    @Test
    fun feedbackWithAScreenshotIsStoredAndEmptyFeedbackIsRefused() {
        login("13800000003")
        val feedback = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        // Submitting with no text is refused with a toast.
        feedback.findViewById<View>(R.id.btn_feedback).performClick()
        idle()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())

        val shot = png()
        pick(feedback, R.id.iv_feedback, shot)
        feedback.findViewById<EditText>(R.id.et_feedback).setText("琴房 101 的踏板有点松")
        feedback.findViewById<View>(R.id.btn_feedback).performClick()
        TestServer.waitFor { feedback.isFinishing }
        // The shared server holds exactly one feedback, this one.
        val stored = server.feedbacks().single()
        assertEquals("琴房 101 的踏板有点松", stored["content"])
        // The screenshot URL serves the picked bytes unchanged.
        assertArrayEquals(shot, bytes(stored["shotCut"] as String))
    }
}
