/*
 * Shows the signed-in user's exclusive-room records for one status code, which is passed in
 * through the fragment arguments. forCode stores the code, and initView attaches a RecordAdapter
 * to the list. initData then requests the records with that code, fills the adapter and switches
 * the status layout to empty, content or error. initData's callback reaches the adapter only
 * through safe calls, so it depends on initView having run first. Each row fills its four text
 * views from the record: one directly, three through format strings.
 */
package exclusive

import action.StatusAction
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.AppPresenter
import app.ui.PagedAdapter
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.ExclusiveRecordApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.ui.activity.ExclusiveActivity
import com.calnelix.yxt.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback

/**
 * desc   : 专属琴房记录页: the user's exclusive-room records of one status (null: in use, "5":
 * disabled, "6": expired) from room/getExclusiveList
 */
class ExclusiveStatus : AppPresenter<ExclusiveActivity>(), StatusAction {

    companion object {
        private const val KEY_STATUS = "status"

        /**
         * Keeps the code in the arguments bundle rather than a field, so it survives the system
         * recreating the fragment. A null code is stored as null and is later passed to setStatus
         * unchanged.
         */
        fun forCode(code: String?): ExclusiveStatus {
            val fragment = ExclusiveStatus()
            fragment.arguments = Bundle().apply { putString(KEY_STATUS, code) }
            return fragment
        }
    }

    /**
     * Resolved on first access, so it must not be read before the fragment's view exists.
     */
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.sl_exclusive_status_hint) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_exclusive_status) }
    /**
     * Stays null until initView; until then the safe calls in the request callback drop the
     * result.
     */
    private var adapter: RecordAdapter? = null

    override fun getLayoutId() = R.layout.exclusive_status_fragment

    /**
     * Gives StatusAction this layout, so the showEmpty, showComplete and showError calls below act
     * on it.
     */
    override fun getStatusLayout() = hintLayout

    override fun initView() {
        adapter = RecordAdapter(requireContext())
        recyclerView?.adapter = adapter
    }

    override fun initData() {
        // Reads the status back from the arguments; with no arguments at all the status is also
        // null. Passing this fragment to HttpCallback ties the callback to the page.
        EasyHttp.get(this).api(ExclusiveRecordApi().setStatus(arguments?.getString(KEY_STATUS)))
            .request(object : HttpCallback<HttpData<ArrayList<ExclusiveRecordApi.Bean>>>(this) {
                override fun onSucceed(result: HttpData<ArrayList<ExclusiveRecordApi.Bean>>?) {
                    // The adapter receives the list even when it is null or empty. Only then is
                    // the hint chosen: a missing or empty list shows the empty state, and any
                    // other list shows the content.
                    adapter?.setItems(result?.data)
                    if (result?.data.isNullOrEmpty()) showEmpty() else showComplete()
                }

                override fun onFail(e: Exception?) {
                    // The base failure handling runs first. The page then switches to the error
                    // hint whatever the exception type.
                    super.onFail(e)
                    showError(null)
                }
            })
    }

    class RecordAdapter(context: Context) : PagedAdapter<ExclusiveRecordApi.Bean>(context) {

        /**
         * The adapter has a single row type, so every position gets a RecordViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = RecordViewHolder()

        inner class RecordViewHolder : BaseViewHolder(R.layout.exclusive_status_item) {
            private val nameView: TextView? by lazy { findViewById<TextView>(R.id.tv_exclusive_it_name) }
            private val dateView: TextView? by lazy { findViewById<TextView>(R.id.tv_exclusive_it_date) }
            private val weekView: TextView? by lazy { findViewById<TextView>(R.id.tv_exclusive_it_week) }
            private val timeView: TextView? by lazy { findViewById<TextView>(R.id.tv_exclusive_it_time) }

            override fun bind(position: Int) {
                val item = getItem(position)
                nameView?.text = item.getDisplayName()
                // Date, weekdays and times each come from the item and go into a format resource,
                // so the wording around the values lives in the string resources.
                dateView?.text = context.getString(R.string.exclusive_date_format, item.getAvailableDateRange())
                weekView?.text = context.getString(R.string.exclusive_week_format, item.getAvailableWeekText())
                timeView?.text = context.getString(R.string.exclusive_time_format, item.getAvailableTimeText())
            }
        }
    }
}
