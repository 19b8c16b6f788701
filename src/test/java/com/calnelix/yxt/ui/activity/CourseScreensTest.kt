/*
 * Exercises the course history, course detail and summary screens, the image picker and the crop
 * screen in Robolectric. Each test starts its own freshly seeded server through login, and stop
 * shuts it down afterwards. Screens are opened with open, and lists are awaited and laid out with
 * rows. The server is also called directly through EasyHttp, to find course ids and to check what
 * a screen stored. Activities that a screen starts do not run by themselves: the test builds each
 * one from the recorded intent and, for the picker and the cropper, hands the result back with
 * receiveResult.
 */
package com.calnelix.yxt.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.AppActivity
import com.calnelix.yxt.R
import com.calnelix.yxt.TestServer
import com.calnelix.yxt.http.api.CourseTeacherDetailApi
import com.calnelix.yxt.http.api.CourseTeacherHistoryAllApi
import com.calnelix.yxt.http.model.HttpData
import com.google.gson.Gson
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import school.server.SchoolServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CourseScreensTest {

    /**
     * An activity with layout id 0, used only as a host that starts the crop screen for a result.
     */
    class Host : AppActivity() {
        override fun getLayoutId() = 0
    }

    /** A media store that keeps the pictures inserted into it and lists them back. */
    class Media : ContentProvider() {
        /**
         * Paths in insertion order; query lists all of them as the DATA column, ignoring
         * projection, selection and sort order.
         */
        private val paths = ArrayList<String>()
        override fun onCreate() = true
        /**
         * Keeps only the DATA path from the inserted values and hands the given uri back
         * unchanged.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri { paths += values!!.getAsString(MediaStore.Images.Media.DATA); return uri }
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Replaced by each login and stopped after every test, so no server outlives its test.
     */
    private var server: SchoolServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /** A fresh server (its seed plus [extraCourses] of teacher 陈静 with student 张晓雨), logged in as [phone]. */
    private fun login(phone: String, extraCourses: Int = 0) {
        // Stops the previous server first, because a test may log in twice with different seeds.
        server?.stop()
        server = TestServer.seeded { seed ->
            repeat(extraCourses) { i ->
                seed.getAsJsonArray("courses").add(Gson().toJsonTree(mapOf("teacherId" to 5, "majorId" to 1, "day" to -20 - i, "students" to listOf(1))))
            }
        }
        TestServer.login(phone, server!!)
    }

    /**
     * Runs main-looper tasks that fall due within ms of Robolectric's clock, one second by
     * default, so posted UI work and callbacks happen.
     */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private inline fun <reified A : Activity> open(vararg extras: Pair<String, String?>): A {
        // A null extra is put as a null string.
        val intent = Intent(app, A::class.java).apply { extras.forEach { putExtra(it.first, it.second) } }
        // setup() runs create, start and resume; the idle afterwards lets work that the screen
        // posted on start run.
        return Robolectric.buildActivity(A::class.java, intent).setup().get().also { idle() }
    }

    private fun Activity.list(id: Int): RecyclerView = findViewById(id)

    /** Waits for [count] rows, lays them out and returns the list. */
    private fun Activity.rows(id: Int, count: Int): RecyclerView {
        // Waits for at least count rows, then asserts exactly count, so surplus rows fail instead
        // of passing.
        TestServer.waitFor { list(id).adapter!!.itemCount >= count }
        // Idling lets the list lay out, so its rows have view holders for reading text and
        // clicking.
        idle()
        return list(id).also { assertEquals(count, it.adapter!!.itemCount) }
    }

    /**
     * Reads a TextView in a laid-out row; a row without a view holder fails on the !!.
     */
    private fun RecyclerView.text(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    /**
     * Finds a course on page 1 of the logged-in teacher's history by whether it has a summary;
     * first throws if no course matches.
     */
    private fun teacherCourse(withSummary: Boolean) = EasyHttp.post(null).api(CourseTeacherHistoryAllApi().withPageNum(1))
        .execute(object : ResponseClass<HttpData<CourseTeacherHistoryAllApi.Bean>>() {}).data!!.list.first { it.hasSummary == withSummary }.id

    /**
     * Reads a course straight from the server, to check what a screen stored.
     */
    private fun detail(id: String?) = EasyHttp.post(null).api(CourseTeacherDetailApi().setCourseId(id))
        .execute(object : ResponseClass<HttpData<CourseTeacherDetailApi.Bean>>() {}).data!!.courseInfo!!

    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun studentHistoryOpensACourseWhoseSummaryAndPictureShow() {
        login(TestServer.STUDENT)
        val history = open<CourseStudentHistoryActivity>()
        val rows = history.rows(R.id.rv_course_student_history, 2)
        assertEquals("陈静", rows.text(0, R.id.tv_course_student_history_teacher))
        assertEquals("钢琴课", rows.text(0, R.id.tv_course_student_history_major))
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Builds the detail screen from the intent that the row click recorded.
        val detail = Robolectric.buildActivity(CourseStudentDetailActivity::class.java, shadowOf(history).nextStartedActivity).setup().get()
        TestServer.waitFor { detail.visible(R.id.scl_course_student_detail) }
        assertEquals("钢琴课", detail.text(R.id.tv_course_student_detail_major))
        assertEquals("陈静", detail.text(R.id.tv_course_student_detail_teacher))
        assertEquals("讲解肖邦夜曲的踏板用法，课后每天练习 30 分钟。", detail.text(R.id.tv_course_student_detail_summarize))
        // With a summary present, the empty state stays hidden.
        assertFalse(detail.visible(R.id.sl_course_student_detail_empty))
        // Tapping the summary picture opens a preview holding that single image.
        detail.findViewById<View>(R.id.iv_course_student_detail_summarize).performClick()
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertEquals(1, preview.findViewById<ViewPager2>(R.id.vp_image_preview_pager).adapter!!.itemCount)
    }

    @Test
    fun aCourseWithoutSummaryShowsTheEmptyState() {
        // This student's only course has no summary.
        login("13800000002")
        val history = open<CourseStudentHistoryActivity>()
        history.rows(R.id.rv_course_student_history, 1).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(CourseStudentDetailActivity::class.java, shadowOf(history).nextStartedActivity).setup().get()
        TestServer.waitFor { detail.visible(R.id.scl_course_student_detail) }
        assertTrue(detail.visible(R.id.sl_course_student_detail_empty))
        assertFalse(detail.visible(R.id.sl_course_student_detail_summarize))
    }

    /** Both history screens show 20 rows, then loading more appends the other 7 after them. */
    @Test
    fun loadingMoreAppendsTheNextPage() {
        // Two seed courses plus 25 extras give 27 rows in all.
        login(TestServer.STUDENT, extraCourses = 25)
        val student = open<CourseStudentHistoryActivity>()
        val first = student.rows(R.id.rv_course_student_history, 20).text(0, R.id.tv_course_student_history_date)
        student.findViewById<SmartRefreshLayout>(R.id.srl_course_student_history_refresh).autoLoadMore()
        // The first row's date is unchanged after loading more, so the next page was appended
        // after it rather than replacing the list.
        assertEquals(first, student.rows(R.id.rv_course_student_history, 27).text(0, R.id.tv_course_student_history_date))

        // Logging in again restarts the server from a fresh seed with the same 25 extras, this
        // time for the teacher.
        login(TestServer.TEACHER, extraCourses = 25)
        // The teacher's history is opened for one student and one major, both id 1.
        val teacher = open<CourseTeacherHistoryActivity>("userId" to "1", "majorId" to "1")
        teacher.rows(R.id.rv_course_teacher_history, 20)
        teacher.findViewById<SmartRefreshLayout>(R.id.srl_course_teacher_history_refresh).autoLoadMore()
        val rows = teacher.rows(R.id.rv_course_teacher_history, 27)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(CourseTeacherDetailActivity::class.java.name, shadowOf(teacher).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSummaryWithAPicturePickedOnTheDeviceIsStoredOnTheServer() {
        login(TestServer.TEACHER)
        val id = teacherCourse(withSummary = false)
        // The bytes need not form a decodable image: the test only compares them byte for byte
        // with what the server later serves.
        val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 7, 8, 9)
        val picture = File(app.cacheDir, "board.png").apply { writeBytes(bytes) }
        // Registers Media under the media store authority so the picker lists the file inserted
        // next.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DATA, picture.path) })
        // Grants the media read permission up front, so the picker can query the store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)

        val detail = open<CourseTeacherDetailActivity>("id" to id)
        TestServer.waitFor { detail.visible(R.id.sl_course_teacher_detail_summarize_commit) }
        detail.findViewById<View>(R.id.iv_course_teacher_detail_summarize_commit).performClick()
        // The picker is started for a result; the test runs it itself from the recorded request.
        val pick = shadowOf(detail).nextStartedActivityForResult
        val select = Robolectric.buildActivity(ImageSelectActivity::class.java, pick.intent).setup().get()
        select.rows(R.id.rv_image_select_list, 1).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The title bar's right view confirms the selection and sets the picker's result.
        select.getTitleBar()!!.getRightView().performClick()
        // Hands the picker's result to the detail screen, which then shows the picture with a
        // delete button.
        shadowOf(detail).receiveResult(pick.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertTrue(detail.visible(R.id.iv_course_teacher_detail_summarize_delete))

        detail.findViewById<EditText>(R.id.et_course_teacher_detail_summarize_commit).setText("音阶练习要放慢速度")
        detail.findViewById<View>(R.id.btn_course_teacher_detail_summarize_commit).performClick()
        // Submitting replaces the edit form with the stored summary view.
        TestServer.waitFor { detail.visible(R.id.sl_course_teacher_detail_summarize) }
        assertEquals("音阶练习要放慢速度", detail.text(R.id.tv_course_teacher_detail_summarize))
        val stored = detail(id)
        assertEquals("音阶练习要放慢速度", stored.summarizeText)
        // Downloads the stored picture from its URL to compare it with the bytes picked on the
        // device.
        val served = OkHttpClient().newCall(Request.Builder().url(stored.summarizeUrl!!).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(bytes, served)
    }

    @Test
    fun anEmptySummaryIsRefused() {
        login(TestServer.TEACHER)
        val id = teacherCourse(withSummary = false)
        val detail = open<CourseTeacherDetailActivity>("id" to id)
        TestServer.waitFor { detail.visible(R.id.sl_course_teacher_detail_summarize_commit) }
        // Submits with the text left empty.
        detail.findViewById<View>(R.id.btn_course_teacher_detail_summarize_commit).performClick()
        idle()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertTrue(detail.visible(R.id.sl_course_teacher_detail_summarize_commit))
        // The server still holds no summary text for the course.
        assertEquals("", detail(id).summarizeText)
    }

    @Test
    fun allHistoryListsTheTeachersStudentsAndOpensOnesCourses() {
        login(TestServer.TEACHER)
        val activity = open<CourseTeacherAllHistoryActivity>()
        // Three rows; the test reads the second, student 张晓雨 with two lessons.
        val rows = activity.rows(R.id.rv_course_teacher_history, 3)
        assertEquals("张晓雨", rows.text(1, R.id.tv_course_teacher_item_student))
        assertEquals("2节", rows.text(1, R.id.tv_course_teacher_item_pitch))
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CourseTeacherHistoryActivity::class.java.name, next.component!!.className)
        // The row passes its student and major ids to the history screen as string extras.
        assertEquals("1", next.getStringExtra("userId"))
        assertEquals("1", next.getStringExtra("majorId"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cropKeepsTheCentredSquareOfThePicture() {
        val source = File(app.cacheDir, "wide.png")
        val wide = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888)
        // Three vertical stripes 20 pixels wide: red, green, then blue. The centred 30 by 30
        // square covers source x 15 to 44. Crop x 1, 15 and 28 therefore map to source x 16, 30
        // and 43, which are red, green and blue.
        for (x in 0 until 60) for (y in 0 until 30) wide.setPixel(x, y, if (x < 20) Color.RED else if (x < 40) Color.GREEN else Color.BLUE)
        source.outputStream().use { wide.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A bare host activity, because the crop screen is started for a result from an activity.
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        var cropped: Uri? = null
        // Requests a 1 by 1 crop of the source file; the callback records the result uri on
        // success.
        ImageCropActivity.start(host, source, 1, 1, object : ImageCropActivity.Callback {
            override fun onSucceed(fileUri: Uri, fileName: String) { cropped = fileUri }
            override fun onError(details: String) {}
        })
        val request = shadowOf(host).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, request.intent).setup().get()
        // The crop screen does its work and finishes by itself, so the test waits for that.
        TestServer.waitFor { crop.isFinishing }
        // Delivering the crop result to the host is what triggers the callback and sets cropped.
        shadowOf(host).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        val square = BitmapFactory.decodeFile(cropped!!.path)
        // The 60 by 30 source yields a square the size of its height, 30.
        assertEquals(30, square.width)
        assertEquals(30, square.height)
        assertTrue(Color.red(square.getPixel(1, 15)) > 200 && Color.green(square.getPixel(15, 15)) > 200 && Color.blue(square.getPixel(28, 15)) > 200)
    }
}
