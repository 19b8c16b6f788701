/*
 * Drives three booking pickers inside a Robolectric activity and checks what they offer and what
 * they return. The date dialog reads the room configuration fetched from the test server and is
 * checked for selectable days, the preselected day and the confirmed date. The duration dialog is
 * checked for its lengths and end times, and the options picker for clamping starting positions.
 * The helpers lay views out at a fixed 1080×1600 size so RecyclerViews bind their rows and holders
 * can be found by position.
 */
package app.dialogs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseDialog
import app.date.DateUtils
import app.ui.AppActivity
import com.calnelix.yxt.R
import com.calnelix.yxt.TestServer
import com.calnelix.yxt.http.api.PianoConfigApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.PianoRoomLocalData
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class BookingDialogsTest {

    /**
     * A bare AppActivity that only provides a window for the dialogs.
     */
    class Host : AppActivity() {
        override fun getLayoutId() = 0
    }

    private val activity = Robolectric.buildActivity(Host::class.java).setup().get()

    private fun lay(view: View) {
        // Drains queued main-looper work first, so pending adapter updates are applied before
        // measuring.
        shadowOf(Looper.getMainLooper()).idle()
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1600)
    }

    private fun cells(list: RecyclerView, id: Int): List<TextView> {
        lay(list)
        // Assumes every item fits within the 1600-pixel height: an item laid out off screen has no
        // holder, and the !! throws.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById(id) }
    }

    @Test
    fun dateDialogEnablesTodayToTheAdvanceDaysAndKeepsARetappedDay() {
        TestServer.connect()
        val config: HttpData<ArrayList<PianoConfigApi.Bean>> = EasyHttp.get(null).api(PianoConfigApi())
            .execute(object : ResponseClass<HttpData<ArrayList<PianoConfigApi.Bean>>>() {})
        // Stores the server's configuration where the dialog reads it. The test server's advance
        // value of 7 gives today plus seven days.
        PianoRoomLocalData.load().applyConfigList(config.data)
        val chosen = DateUtils.getDateOffsetDays("yyyy-MM-dd", 2)
        var confirmed: String? = null
        val dialog = PianoDateDialog.Builder(activity).selectDate(chosen)
            .setListener { _, date, _ -> confirmed = date }.show()
        val pager = dialog.findViewById<ViewPager2>(R.id.vp_piano_date)!!
        val months = (pager.adapter as PianoDateDialog.MonthPagerAdapter).getItems()
        // Days that are not idle are the selectable ones. Across all month pages they must run in
        // order from today to today+7, which is eight dates.
        val enabled = months.flatMap { it.days.orEmpty() }.filter { !it.isIdle }.map { it.date }
        assertEquals((0..7).map { DateUtils.getDateOffsetDays("yyyy-MM-dd", it) }, enabled)

        lay(pager)
        // ViewPager2 keeps its pages in an inner RecyclerView, and each month page is itself a
        // RecyclerView. The current month's grid is therefore two levels down.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView as RecyclerView
        val day = cells(page, R.id.tv_piano_date_it).single { it.isSelected }
        // The selected cell shows the day of the month unpadded, in pattern d.
        assertEquals(DateUtils.reformatDate(chosen, "d"), day.text.toString())
        day.performClick()
        // Tapping the day that is already selected must keep it selected rather than toggle it
        // off.
        assertEquals(day.text, cells(page, R.id.tv_piano_date_it).single { it.isSelected }.text)
        dialog.findViewById<View>(R.id.btn_piano_date_confirm)!!.performClick()
        // Confirm reports the date in the same yyyy-MM-dd form that selectDate received.
        assertEquals(chosen, confirmed)
    }

    @Test
    fun durationDialogOffersMinToMaxInStepsAndReturnsTheChoice() {
        var chosen: String? = null
        // Rows count up by 30 from 30 to 120, so there are four rows. Each end time is 10:00 plus
        // that row's minutes, so 90 gives 11:30.
        val dialog = PracticeTimeDialog.Builder(activity).setTimeSlots("10:00", 30, 120, 0)
            .setListener(object : PracticeTimeDialog.Listener {
                override fun onConfirm(dialog: BaseDialog?, time: String, timePos: Int) { chosen = "$time@$timePos" }
            }).show()
        val list = dialog.findViewById<RecyclerView>(R.id.rv_practice_time)!!
        assertEquals(listOf("30分钟", "60分钟", "90分钟", "120分钟"), cells(list, R.id.tv_practice_time_minute).map { it.text.toString() })
        assertEquals(listOf("10:30结束", "11:00结束", "11:30结束", "12:00结束"), cells(list, R.id.tv_practice_time_end).map { it.text.toString() })
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.btn_practice_time_confirm)!!.performClick()
        // The listener gets the minutes without the unit, plus the row index: row 2 is the
        // 90-minute row.
        assertEquals("90@2", chosen)
    }

    @Test
    fun pickerClampsPositionsPastTheEndAndReturnsTheChosenOnes() {
        var chosen: List<Int>? = null
        // The second column has two entries under 8时 but only one under 9时.
        OptionsPicker<String>(activity).setTitle("开始时间")
            .setCascadeOptions(listOf("8时", "9时"), listOf(listOf("00分", "30分"), listOf("00分")))
            .setCurrentItems(2, 2)
            .setOptionListener(object : OptionsPicker.OnSelectListener {
                // positions is a vararg; only its first two values are compared.
                override fun onSelect(options: String?, vararg positions: Int) { chosen = positions.take(2) }
            }).show()
        // The picker shows as a dialog, so the latest dialog holds its confirm button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_pickerview_custom_confirm).performClick()
        assertEquals(listOf(1, 0), chosen)
    }
}
