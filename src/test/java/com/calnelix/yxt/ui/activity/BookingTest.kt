/*
 * Drives the piano-room booking screen and the booking-detail screen in Robolectric against the
 * test server, switching the logged-in user through TestServer.login. Helpers open the room
 * chooser for a date and hour, map each room id to its laid-out row, and book straight through the
 * API. Booking through the API lets one user take a room while another user's screen still shows
 * it free. Because book logs in as its own phone number, callers log the screen's user back in
 * before acting on that screen again.
 */
package com.calnelix.yxt.ui.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PianoPositionAdapter
import app.date.DateUtils
import com.calnelix.yxt.R
import com.calnelix.yxt.TestServer
import com.calnelix.yxt.http.api.PianoPositionApi
import com.calnelix.yxt.http.api.SubscribeDetailApi
import com.calnelix.yxt.http.api.SubscribePianoApi
import com.calnelix.yxt.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BookingTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Today shifted by offset days, as yyyy-MM-dd: positive offsets give future dates and negative
     * ones past dates.
     */
    private fun day(offset: Int) = DateUtils.getDateOffsetDays("yyyy-MM-dd", offset)

    /**
     * Opens the room chooser for a 60-minute slot of piano type 1 at start on date; setup() runs
     * create, start and resume, while the rooms arrive from the server afterwards.
     */
    private fun chooser(date: String, start: String) = Robolectric.buildActivity(PianoChooseActivity::class.java,
        Intent(app, PianoChooseActivity::class.java).putExtra("dateStr", date).putExtra("startTimeStr", start)
            .putExtra("practiceTimeStr", "60").putExtra("pianoTypeId", "1").putExtra("pianoTypeName", "钢琴")).setup().get()

    /**
     * Maps each room id to its row view. The adapter's data also holds entries that are not rooms,
     * so positions are filtered by type before a room is read.
     */
    private fun rooms(activity: PianoChooseActivity): Map<String?, View> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_piano_choose_position)
        // Rooms load asynchronously, so this blocks until the adapter has any items at all.
        TestServer.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // Lays the list out in a tall 1080 by 4000 frame so that every row gets a view holder; a
        // row that is not laid out has none, and the !! below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val data = (list.adapter as PianoPositionAdapter).data
        return data.indices.filter { data[it] is PianoPositionApi.BuildingBean.RoomBean }
            .associate { (data[it] as PianoPositionApi.BuildingBean.RoomBean).getId() to list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun clickDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_hint_message).text.toString()

    /**
     * Books room for 60 minutes at date and start as phone, without the UI, and returns the new
     * booking's id; the session stays logged in as phone afterwards.
     */
    private fun book(phone: String, date: String, start: String, room: Int): String {
        TestServer.login(phone)
        return EasyHttp.post(null).api(SubscribePianoApi().setStartTime("$date $start").setDuration(60).setRoomId(room))
            .execute(object : ResponseClass<HttpData<SubscribePianoApi.Bean>>() {}).data!!.id!!
    }

    @Test
    fun aBookedRoomIsTakenForTheSameSlotAndOneTakenMeanwhileShowsReserved() {
        // Three days ahead, so 12:00 has not passed and the chooser accepts the slot.
        val date = day(3)
        TestServer.login("13800000002")
        val first = chooser(date, "12:00")
        val free = rooms(first)
        assertFalse(free.getValue("203").isEnabled) // out of service
        // Selecting a room fills the summary line with building, room name and room type.
        free.getValue("101").performClick()
        assertEquals("艺术楼1F-101 钢琴房", first.findViewById<TextView>(R.id.tv_piano_choose_msg_position).text.toString())
        first.findViewById<Button>(R.id.btn_piano_choose).performClick()
        // Confirming the dialog submits the booking; on success the chooser finishes and starts
        // the detail screen.
        clickDialog(R.id.tv_ui_confirm)
        TestServer.waitFor { first.isFinishing }
        val detail = shadowOf(first).nextStartedActivity
        assertEquals(SubscribeDetailActivity::class.java.name, detail.component!!.className)

        // A second user now sees 101 as taken for the same date and hour.
        TestServer.login("13800000003")
        val second = chooser(date, "12:00")
        val taken = rooms(second)
        assertFalse(taken.getValue("101").isEnabled)
        taken.getValue("102").performClick()
        // Takes 102 for another user while the second screen still shows it free, so the submit
        // below meets a room reserved in the meantime.
        book(TestServer.STUDENT, date, "12:00", 102)
        // book switched the session to the student, so the screen's user logs back in before
        // submitting.
        TestServer.login("13800000003")
        second.findViewById<Button>(R.id.btn_piano_choose).performClick()
        clickDialog(R.id.tv_ui_confirm)
        // The server's refusal arrives asynchronously as a hint dialog, so the test waits until
        // that dialog exists.
        TestServer.waitFor { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_hint_message) != null }
        assertEquals(app.getString(R.string.subscribe_reserved_piano_error), dialogMessage())
        // The refusal keeps the chooser open for another choice.
        assertFalse(second.isFinishing)
    }

    @Test
    fun aStartTimeAlreadyPastShowsTheTimeoutDialogWhichClosesTheScreen() {
        TestServer.login("13800000002")
        // Yesterday at 10:00 has already passed. The room is set directly, because only the start
        // time matters here.
        val activity = chooser(day(-1), "10:00")
        activity.setSelectedPosition(PianoPositionApi.BuildingBean().setBuildingName("艺术楼"),
            PianoPositionApi.BuildingBean.RoomBean().setId("101").setName("1F-101"))
        activity.findViewById<Button>(R.id.btn_piano_choose).performClick()
        // The timeout message is read right after the click with no wait, and confirming it
        // finishes the screen.
        assertEquals(app.getString(R.string.subscribe_timeout_piano_error), dialogMessage())
        clickDialog(R.id.tv_ui_confirm)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun detailShowsTheBookingAndCancelChangesItsStatus() {
        // Books as 13800000003, which also leaves that user logged in for the detail screen.
        val id = book("13800000003", day(4), "09:00", 104)
        val activity = Robolectric.buildActivity(SubscribeDetailActivity::class.java,
            Intent(app, SubscribeDetailActivity::class.java).putExtra("subscribeId", id)).setup().get()
        val room = activity.findViewById<TextView>(R.id.tv_subscribe_detail_piano)
        TestServer.waitFor { room.text.isNotEmpty() }
        assertTrue(room.text.contains("艺术楼1F-104 声乐房"))
        // A booking still in the future is titled as not started and offers the cancel button.
        assertEquals(app.getString(R.string.subscribe_order_not_start_title), activity.title)
        val cancel = activity.findViewById<Button>(R.id.btn_subscribe_detail_cancel)
        assertEquals(View.VISIBLE, cancel.visibility)

        cancel.performClick()
        // The cancel confirmation's message must contain the digit 2.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_piano_message_message).text.contains("2"))
        clickDialog(R.id.tv_ui_confirm)
        TestServer.waitFor { activity.title == app.getString(R.string.subscribe_order_cancel_title) }
        // Reads the booking back from the server to check that the cancellation was stored, not
        // only shown.
        val stored = EasyHttp.post(null).api(SubscribeDetailApi().setSubscribeId(id))
            .execute(object : ResponseClass<HttpData<SubscribeDetailApi.Bean>>() {})
        assertTrue(stored.data!!.isCancelled())
        assertEquals(View.GONE, cancel.visibility)
    }
}
