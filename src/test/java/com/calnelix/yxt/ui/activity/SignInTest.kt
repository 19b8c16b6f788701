/*
 * Tests signing in to a booked room or an exclusive room under Robolectric, against a SchoolServer
 * whose seed gains bookings that start five minutes after the server is first built.
 * openSoonBooking logs a user in, fetches that user's single booking with status "2", sets a GPS
 * fix, opens the booking's detail screen and taps it to start sign-in. From there, one test signs
 * in with a QR picture picked from the album, one with a key sign-in that polls the lock on a
 * virtual clock, and one through the exclusive-room hint screen. AlbumPictures makes MediaStore
 * decode the picked picture from the bytes registered with the content resolver, and native
 * graphics mode keeps real bitmap pixels for that decoding.
 */
package com.calnelix.yxt.ui.activity

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.calnelix.yxt.R
import com.calnelix.yxt.TestServer
import com.calnelix.yxt.http.api.ExclusiveOpenRecordApi
import com.calnelix.yxt.http.api.SubscribeDetailApi
import com.calnelix.yxt.http.api.SubscribeRecordApi
import com.calnelix.yxt.http.model.HttpData
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import school.server.SchoolServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit

/** Robolectric hands out a blank bitmap for an album picture; this reads the picture as Android does. */
@Implements(MediaStore.Images.Media::class)
class AlbumPictures {
    companion object {
        @JvmStatic @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap? = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }
}

/** Sign-in needs a booking whose sign-in is open now: a server seeded with two starting in 5 minutes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [AlbumPictures::class])
class SignInTest {

    companion object {
        /**
         * Lazy, so the seeded server is built once for the class when a test first uses it, and
         * the five-minute start is measured from that moment.
         */
        val server: SchoolServer by lazy {
            TestServer.seeded { seed ->
                val start = LocalDateTime.now().plusMinutes(5)
                // Users 1 and 2 each get one 60-minute booking, in rooms 101 and 102. start is
                // written as HH:mm and day as the offset from today: 0 in most cases, but at 23:57
                // the start becomes 00:02 and day is 1.
                for ((user, room) in listOf(1 to 101, 2 to 102)) seed.getAsJsonArray("bookings").add(Gson().toJsonTree(mapOf(
                    "userId" to user, "roomId" to room, "duration" to 60, "start" to "%02d:%02d".format(start.hour, start.minute),
                    "day" to ChronoUnit.DAYS.between(LocalDate.now(), start.toLocalDate()))))
            }
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /**
     * reified T lets the anonymous ResponseClass carry the full generic type that the response is
     * parsed into; the call is synchronous and returns the parsed body.
     */
    private inline fun <reified T> execute(api: com.hjq.http.config.IRequestApi): T = EasyHttp.post(null).api(api).execute(object : ResponseClass<T>() {})

    /** Logs [phone] in on the seeded server, stands at the art building and opens the booking starting soon. */
    private fun openSoonBooking(phone: String): Pair<SubscribeDetailActivity, String> {
        TestServer.login(phone, server)
        val records: HttpData<SubscribeRecordApi.Bean> = execute(SubscribeRecordApi().setStatus("2"))
        // single() fails unless exactly one booking with status "2" comes back, which the seed
        // provides for each of the two users.
        val id = records.data!!.list.single().id!!
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.914805; longitude = 116.494333; time = System.currentTimeMillis()
        })
        val detail = Robolectric.buildActivity(SubscribeDetailActivity::class.java,
            Intent(app, SubscribeDetailActivity::class.java).putExtra("subscribeId", id)).setup().get()
        // The sign-in area becomes visible only once the detail has loaded; the title check then
        // confirms the booking is still waiting for sign-in.
        TestServer.waitFor { detail.findViewById<View>(R.id.ll_subscribe_detail).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.subscribe_order_no_sign_title), detail.title)
        detail.findViewById<View>(R.id.ll_subscribe_detail).performClick()
        // The booking id is returned so each test can read the booking's status from the server
        // afterwards.
        return detail to id
    }

    private fun status(id: String) = execute<HttpData<SubscribeDetailApi.Bean>>(SubscribeDetailApi().setSubscribeId(id)).data!!

    private fun qrPicture(text: String): ByteArray {
        // ZXing's BitMatrix is true where a module is dark, so each true cell becomes a black
        // pixel below.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        // PNG keeps every pixel exactly, so the decoded picture matches the drawn code.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    @Test
    fun aPictureOfTheDoorsCodeChosenFromTheAlbumSignsIn() {
        val (detail, id) = openSoonBooking(TestServer.STUDENT)
        TestServer.waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        // The scan screen is built from the intent the detail screen started, and its hint must be
        // the one for a piano room.
        val scan = Robolectric.buildActivity(ScanHwActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.scan_hint_piano), scan.findViewById<TextView>(R.id.tv_scan_card_hint).text.toString())

        scan.findViewById<View>(R.id.tv_scan_card_alum).performClick()
        val picked = Uri.parse("content://media/external/images/media/7")
        // The picture bytes are registered under the content uri, so AlbumPictures can decode them
        // when the scan screen loads the chosen picture.
        shadowOf(scan.contentResolver).registerInputStream(picked, ByteArrayInputStream(qrPicture("room-101-k7f3")))
        // Answers the album request the scan screen started with RESULT_OK and the picture's uri,
        // as the system picker would.
        shadowOf(scan).receiveResult(shadowOf(scan).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        TestServer.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_hint_message) != null }
        assertEquals(app.getString(R.string.subscribe_scan_sign_success),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_hint_message).text.toString())
        // A successful sign-in must leave the booking in progress on the server.
        assertEquals(true, status(id).isInProgress())
    }

    @Test
    fun keySignInOpensTheDoorThenPollsTheLockUntilItAnswers() {
        val clock = TestScheduler()
        var timers = 0
        // Each request for the computation scheduler is counted and gets the TestScheduler, so
        // timers counts the timed Rx steps created, and their delays pass only when the test
        // advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler { timers++; clock }
        val (_, id) = openSoonBooking("13800000002")
        val success = app.getString(R.string.subscribe_key_sign_success)
        // The door-open request has been sent and one delayed poll is waiting, so no success toast
        // may be shown yet.
        TestServer.waitFor { timers == 1 } // the door was asked to open; the first poll waits
        assertNotEquals(success, ShadowToast.getTextOfLatestToast())
        // the lock answers "processing" to the first poll and "success" to the next one
        TestServer.waitFor { clock.advanceTimeBy(10, TimeUnit.SECONDS); ShadowToast.getTextOfLatestToast() == success }
        // Exactly two timers means one more poll was scheduled after the first answer, and none
        // after the success answer.
        assertEquals(2, timers)
        assertEquals(true, status(id).isInProgress())
    }

    @Test
    fun theHintScreenOpensTheCallersExclusiveRoomByItsLockAndRefusesAnotherUsersRoom() {
        TestServer.login(TestServer.TEACHER, server)
        val rooms = Robolectric.buildActivity(ExclusiveActivity::class.java).setup().get() // the teacher's exclusive rooms
        fun signIn(roomId: String): BluetoothHintActivity {
            // startWithRoomId starts the hint screen from the rooms activity; the test then builds
            // it from that started intent.
            BluetoothHintActivity.startWithRoomId(rooms, roomId)
            val hint = Robolectric.buildActivity(BluetoothHintActivity::class.java, shadowOf(rooms).nextStartedActivity).setup().get()
            hint.findViewById<View>(R.id.ll_bluetooth_hint).performClick()
            return hint
        }
        val own = signIn("301") // the teacher's own room, open at all hours and days
        TestServer.waitFor { own.isFinishing }
        assertEquals(app.getString(R.string.subscribe_key_sign_success), ShadowToast.getTextOfLatestToast())
        // Exactly one open record for room 301 shows the server logged this door opening.
        val opened = execute<HttpData<List<ExclusiveOpenRecordApi.Bean>>>(ExclusiveOpenRecordApi().apply { setRoomId("301") }).data!!
        assertEquals(1, opened.size)

        val other = signIn("202") // another teacher's room
        // For another user's room the failure toast appears and the hint screen stays open.
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.subscribe_bluetooth_sign_fail) }
        assertFalse(other.isFinishing)
    }
}
