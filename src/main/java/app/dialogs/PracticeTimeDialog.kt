/*
 * Shows a centered dialog that lists practice durations in a four-column grid and reports the one
 * the user picks. setTimeSlots builds the items from a start time and a duration step, marks a
 * default item as selected and hands the items to TimeAdapter. Item clicks move a single
 * selection, kept in selectedPosition and in each item's selected flag. The confirm button passes
 * the selected duration in minutes, as a string, together with its position to Listener.onConfirm,
 * and the close button calls onCancel. setTimeSlots must run before confirm can report anything,
 * because selectedPosition starts at -1.
 */
package app.dialogs

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import aop.SingleClick
import app.base.BaseAdapter
import app.base.BaseDialog
import app.date.DateUtils
import app.school.ItemDecoration
import app.ui.PagedAdapter
import com.hjq.widget.layout.WrapRecyclerView
import com.calnelix.yxt.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class PracticeTimeDialog {

    /**
     * Callbacks that Builder.onClick fires after it dismisses the dialog, when autoDismiss is
     * true.
     */
    interface Listener {

        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog?, time: String, timePos: Int)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    /**
     * One selectable slot: a duration in minutes and its formatted end-time label. TimeAdapter
     * reads the selected flag to style the cell.
     */
    class TimeItem() {
        private var selected: Boolean? = false
        private var durationMin: Int = 0
        private var endTimeStr: String? = ""

        fun getEndTimeStr(): String? {
            return endTimeStr
        }

        fun getDurationMin(): Int {
            return durationMin
        }

        fun getSelected(): Boolean? {
            return selected
        }

        fun setEndTimeStr(endTimeStr: String) {
            this.endTimeStr = endTimeStr
        }

        fun setDurationMin(durationMin: Int) {
            this.durationMin = durationMin
        }

        fun setSelected(selected: Boolean) {
            this.selected = selected
        }
    }

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context), BaseAdapter.OnItemClickListener {
        private val closeView: ImageView? by lazy { findViewById(R.id.iv_practice_time_close) }
        private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_practice_time) }
        private val confirmButton: Button? by lazy { findViewById(R.id.btn_practice_time_confirm) }

        private var listener: Listener? = null

        /**
         * Adapter index of the single selected slot, or -1 while none is selected. It is kept in
         * step with the items' selected flags.
         */
        private var selectedPosition = -1

        /**
         * When true, both buttons dismiss the dialog before calling the listener.
         */
        private var autoDismiss = true

        private val adapter: TimeAdapter

        init {
            setContentView(R.layout.practice_time_dialog)
            setAnimStyle(android.R.style.Animation_Dialog)
            setGravity(Gravity.CENTER)
            setOnClickListener(closeView, confirmButton)
            // The Builder itself receives item clicks so that it can move the selection.
            adapter = TimeAdapter(context)
            adapter.onItemClickListener = this

            recyclerView?.layoutManager = GridLayoutManager(context, 4)
            recyclerView?.adapter = adapter
            recyclerView?.addItemDecoration(ItemDecoration(resources.getDimensionPixelOffset(R.dimen.dp_5)))
        }

        @SingleClick
        override fun onClick(v: View) {
            super.onClick(v)
            if (v == closeView) {
                if (autoDismiss)
                    dismiss()
                listener?.onCancel(getDialog())
            } else if (v == confirmButton) {
                // Confirm is ignored while nothing is selected, so the dialog stays open.
                if (selectedPosition != -1) {
                    if (autoDismiss) dismiss()
                    // The reported time is the selected item's duration in minutes as text, for
                    // example "60", and not its end-time label.
                    listener?.onConfirm(getDialog(), "${adapter.getItem(selectedPosition)?.getDurationMin()}", selectedPosition)
                }
            }
        }

        fun setAutoDismiss(autoDismiss: Boolean): Builder {
            this.autoDismiss = autoDismiss
            return this
        }

        /**
         * Parses startTime as HH:mm, and a string that does not parse throws ParseException.
         * Integer division sets the slot count, so a zero singleDurationMin throws
         * ArithmeticException. For example, min 30 and max 100 give 3 slots of 30, 60 and 90
         * minutes, and the remainder is dropped.
         */
        @Throws(ParseException::class)
        fun setTimeSlots(
            startTime: String?,
            singleDurationMin: Int,
            singleDurationMax: Int,
            defaultSelectPosition: Int
        ): Builder {
            val times = ArrayList<TimeItem>()
            val slotCount = singleDurationMax / singleDurationMin
            var base = SimpleDateFormat("HH:mm").parse(startTime)
            for (i in 0 until slotCount) {
                val time = TimeItem()
                time.setSelected(false)
                time.setDurationMin(i * singleDurationMin + singleDurationMin)
                // The end time is the parsed start plus the slot's full duration, not the step,
                // and it is formatted back as HH:mm followed by common_end.
                val endTime = Date(base.time + time.getDurationMin() * DateUtils.TimeConstants.MINUTE)
                time.setEndTimeStr(SimpleDateFormat("HH:mm").format(endTime) + resources.getString(R.string.common_end))
                times.add(time)
            }
            // Throws IndexOutOfBoundsException if defaultSelectPosition is outside 0 until slotCount.
            // This includes an empty list when max is below min.
            val defaultItem = times[defaultSelectPosition]
            defaultItem?.setSelected(true)
            // Recorded here so that confirm works even if the user never clicks an item.
            selectedPosition = defaultSelectPosition
            adapter.setItems(times)
            return this
        }

        fun setListener(listener: Listener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Moves the selection: the old item is cleared and redrawn, then the new one is set and
         * redrawn. Clicking the already selected item changes nothing.
         */
        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            // 判断当前点击的是否是之前选中的
            if (selectedPosition != position) {
                if (selectedPosition != -1) {
                    adapter.getItem(selectedPosition)?.setSelected(false)
                    adapter.notifyItemChanged(selectedPosition)
                }
                adapter.getItem(position)?.setSelected(true)
                adapter.notifyItemChanged(position)
                selectedPosition = position
            }
        }
    }

    class TimeAdapter(context: Context) : PagedAdapter<TimeItem>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder()

        inner class ViewHolder : PagedAdapter<TimeItem>.BaseViewHolder(R.layout.practice_time_item) {
            private val minuteView: TextView? by lazy { findViewById(R.id.tv_practice_time_minute) }
            private val endView: TextView? by lazy { findViewById(R.id.tv_practice_time_end) }

            // The selected flag is applied to the cell and to both text views, so their
            // state-based styling shows the selection together. The minutes text is the duration
            // followed by common_minutes.
            override fun bind(position: Int) {
                itemView?.isSelected =  getItem(position)?.getSelected() == true
                minuteView?.let {
                    it.text = "${getItem(position)?.getDurationMin()}${context.resources.getString(R.string.common_minutes)}"
                }
                minuteView?.isSelected = getItem(position)?.getSelected() == true
                endView?.text = getItem(position)?.getEndTimeStr()
                endView?.isSelected = getItem(position)?.getSelected() == true
            }
        }
    }
}
