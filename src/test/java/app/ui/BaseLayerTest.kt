/*
 * Checks the activity base layer in Robolectric: the delayed, counted loading dialog, the hint
 * dialog's texts and single confirmation, and location results reported through the listener. Time
 * is advanced on the main looper, so delayed posts run deterministically. Location state is set on
 * the shadow LocationManager before each startLocation call.
 */
package app.ui

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.base.BaseDialog
import app.dialogs.HintDialog
import com.amap.api.location.DPoint
import com.calnelix.yxt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {

    /**
     * One host class serves the loading, dialog and location tests.
     */
    class TestActivity : AppLocationActivity() {
        override fun getLayoutId() = 0
    }

    private val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()

    /**
     * Moves the main looper's clock forward by ms and runs whatever became due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun loadingShowsAfterDelayAndHidesWithTheLastLoad() {
        activity.showLoading()
        // Two loads are open, so two hides are needed before the dialog goes away.
        activity.showLoading()
        idle(299)
        assertFalse(activity.isLoadingShowing())
        // The dialog appears exactly at 300 ms: 299 ms is not enough, and one more millisecond is.
        idle(1)
        assertTrue(activity.isLoadingShowing())
        activity.hideLoading()
        // One hide out of two leaves one load open, so the dialog still shows.
        assertTrue(activity.isLoadingShowing())
        activity.hideLoading()
        assertFalse(activity.isLoadingShowing())
        // an extra hide leaves the count at zero, so one load later still shows and hides once
        activity.hideLoading()
        activity.showLoading()
        idle(300)
        assertTrue(activity.isLoadingShowing())
        activity.hideLoading()
        assertFalse(activity.isLoadingShowing())
    }

    @Test
    fun shortLoadNeverShowsTheDialog() {
        activity.showLoading()
        activity.hideLoading()
        // Hiding before the 300 ms delay means the delayed show must never fire. 500 ms is well
        // past the delay.
        idle(500)
        assertFalse(activity.isLoadingShowing())
    }

    @Test
    fun hintDialogShowsItsTextsAndConfirmsOnce() {
        var confirmed = 0
        var cancelled = 0
        val dialog = HintDialog.Builder(activity)
            .setTitle("标题")
            .setMessage("内容")
            .setConfirmText("好")
            .setCancelText(null)
            .setListener(object : HintDialog.Listener {
                override fun onConfirm(dialog: BaseDialog?) { confirmed++ }
                override fun onCancel(dialog: BaseDialog?) { cancelled++ }
            })
            .show()
        assertTrue(dialog.isShowing)
        assertEquals("标题", dialog.findViewById<TextView>(R.id.tv_ui_title)!!.text.toString())
        assertEquals("内容", dialog.findViewById<TextView>(R.id.tv_hint_message)!!.text.toString())
        // A null cancel text removes the cancel button from the layout entirely.
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.tv_ui_cancel)!!.visibility)
        dialog.findViewById<TextView>(R.id.tv_ui_confirm)!!.performClick()
        // A short idle lets any posted work from the click run before counting.
        idle(10)
        assertEquals(1, confirmed)
        assertEquals(0, cancelled)
        // Confirm fired exactly once, cancel never fired, and the dialog closed.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun locationReportsGpsOffThenAPosition() {
        val manager = activity.getSystemService(LocationManager::class.java)
        val events = ArrayList<String>()
        var point: DPoint? = null
        val listener = object : AppLocationActivity.LocationListener {
            override fun onLocationSuccess(location: DPoint?) { events += "success"; point = location }
            override fun onLocationDisabled() { events += "disabled" }
            override fun onLocationError() { events += "error" }
        }
        // With GPS off, startLocation must report disabled and deliver no position.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        activity.startLocation(listener)
        idle(10)
        assertEquals(listOf("disabled"), events)
        assertNull(point)

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.9148
            longitude = 116.4943
            // The fix is stamped with the current time.
            time = System.currentTimeMillis()
        })
        activity.startLocation(listener)
        idle(10)
        // Events accumulate across both calls, so the second run appends success after the earlier
        // disabled.
        assertEquals(listOf("disabled", "success"), events)
        // The DPoint carries the provider's coordinates to within 1e-6 degrees.
        assertEquals(39.9148, point!!.latitude, 1e-6)
        assertEquals(116.4943, point!!.longitude, 1e-6)
    }
}
