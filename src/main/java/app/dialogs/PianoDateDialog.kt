/*
 * Builds a modal picker for the bookable days from today through today plus advanceReservationDay,
 * showing one month per ViewPager2 page as a seven-column grid. selectDate stores the starting
 * date, builds and pads the month list, hands it to MonthPagerAdapter and turns to the page
 * holding the marked day; it must run before the confirm button is pressed, because both
 * buildMonthList and onClick dereference selectDateStr. Each DayData is idle (disabled), selected
 * (enabled, plain) or marked (highlighted). Taps and the first bind of the starting month go
 * through onDaySelected, which keeps one highlighted day across all pages and updates the date
 * string that confirm hands to Listener.
 */
package app.dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import aop.SingleClick
import app.base.BaseAdapter
import app.base.BaseDialog
import app.date.DateUtils
import app.ui.PagedAdapter
import com.hjq.widget.layout.WrapRecyclerView
import com.calnelix.yxt.R
import com.calnelix.yxt.http.model.PianoRoomLocalData
import logging.Logger
import java.util.Calendar
import java.util.Date

class PianoDateDialog {


    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {
        private val ivClose by lazy { findViewById<ImageView>(R.id.iv_piano_date_close) }
        private val btnConfirm by lazy { findViewById<Button>(R.id.btn_piano_date_confirm) }
        private val tvDate by lazy { findViewById<TextView>(R.id.tv_piano_date) }
        private val viewPager by lazy { findViewById<ViewPager2>(R.id.vp_piano_date) }

        /**
         * onDaySelected skips reverting the previous day only when this is -1. With the starting
         * value 1 the revert still runs on the first call, but it does nothing because selectedDay
         * and selectedAdapter are still null.
         */
        private var selectedPosition = 1;//选中日期在当月列表中的位置
        private var selectedDay: DayData? = null
        /**
         * Kept with selectedDay so that a pick on another page can repaint the old cell in the
         * grid that owns it.
         */
        private var selectedAdapter: DayAdapter? = null
        private var pagerAdapter: MonthPagerAdapter? = null

        init {
            setContentView(R.layout.piano_date_dialog)

            // Back presses and outside taps do nothing, so the dialog closes only through ivClose
            // or btnConfirm.
            setCancelable(false)

            setAnimStyle(android.R.style.Animation_Dialog)

            // 设置点击监听
            setOnClickListener(ivClose, btnConfirm)

            this.pagerAdapter = MonthPagerAdapter(context)
            this.pagerAdapter?.setBuilder(this)
            viewPager?.adapter = pagerAdapter
            viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Runs on every scroll-state change, including the start of a drag. The title
                    // therefore follows currentItem and catches up when the scroll settles.
                    val month = viewPager?.let { pagerAdapter?.getItem(it.currentItem) }
                    tvDate?.text = month?.title
                }
            })
        }

        @SingleClick
        override fun onClick(view: View) {
            super.onClick(view)
            // Both branches dismiss only when mAutoDismiss is true. Otherwise the listener alone
            // decides when to close.
            if (view == ivClose) {
                if (mAutoDismiss) dismiss()
                listener?.onCancel(create())
            } else if (view == btnConfirm) {
                if (mAutoDismiss) dismiss()
                // After a tap this holds the tapped day's date. Before any tap it holds the string
                // given to selectDate. The position argument is always 0.
                listener?.onConfirm(create(), selectDateStr!!, 0)
            }
        }

        private var selectDateStr: String? = null
        fun selectDate(selectDateStr: String?): Builder {
            // Set before buildMonthList runs, because that method parses this field to find the
            // day to mark.
            this.selectDateStr = selectDateStr
            tvDate?.text = DateUtils.reformatDate(selectDateStr!!, "yyyy年M月")

            val advanceReservationDay = PianoRoomLocalData.load().advanceReservationDay
            val today= DateUtils.getNowFormatted("yyyy-MM-dd")
            // Example: with today on the 28th of a 30-day month and advanceReservationDay 7,
            // lastDay is the 5th of the next month. The list then covers both whole months, and
            // only the 28th through the 5th are enabled.
            val lastDay =  DateUtils.addDaysToTime(
                today, "yyyy-MM-dd", advanceReservationDay
            )

            val nowDate: Date =
                DateUtils.parseDate(today, "yyyy-MM-dd")!!
            val futureDate: Date =
                DateUtils.parseDate(lastDay, "yyyy-MM-dd")!!
            // 构建按月分组数据
            val monthList: ArrayList<MonthData> =
                buildMonthList(nowDate, futureDate)

            // 删除没有数据的月， 并添加空数据
            val iterator = monthList.iterator()
            // Removes month slots that got no dates. This is also required because MonthData.title
            // dereferences month, which is set only when a slot receives a date.
            while (iterator.hasNext()) {
                val monthData: MonthData = iterator.next()
                if (monthData.days != null && monthData.days!!.isEmpty()) {
                    iterator.remove()
                    continue
                }

                if (monthData.days?.get(0) == null) {
                    continue
                }
                if (monthData.days?.get(0)?.date.isNullOrEmpty()) {
                    continue
                }

                val day = DateUtils.getWeekdayFromTime(monthData.days?.get(0)?.date!!)
                var blankCount = 0
                // The count of blank cells before the 1st is its weekday offset with Sunday as
                // column 0. Sunday, or any other string, leaves 0. Example: a month starting on
                // Wednesday gets 3 idle blanks, so the 1st lands in the fourth column.
                when (day) {
                    "周一" -> blankCount = 1
                    "周二" -> blankCount = 2
                    "周三" -> blankCount = 3
                    "周四" -> blankCount = 4
                    "周五" -> blankCount = 5
                    "周六" -> blankCount = 6
                }

                for (i in 0 until blankCount) {
                    val dayData = DayData()
                    dayData.setIdle()
                    // Inserting at index 0 shifts every real day, so positions of marked days are
                    // only valid after this padding.
                    monthData.days?.add(0, dayData)
                }
            }

            // Set before setItems so the one-shot preselection in MonthViewHolder.bind sees it
            // when pages first bind.
            pagerAdapter?.setSelectDateStr(selectDateStr)
            pagerAdapter?.setItems(monthList)
            // 根据selectDateStr选择对应月份


                for ((index,monthData) in monthList.withIndex()){
                    // Turns to the page of the selected month only if that month actually contains
                    // a marked day, meaning the chosen date fell inside the bookable range.
                    if(DateUtils.reformatDate(selectDateStr!!, "yyyy年M月")==monthData.title){
                        monthData.days?.let {
                            for (day in it) {
                                if (day.isMarked) {
                                    viewPager?.currentItem=index
                                }
                            }
                        }
                    }
                }

            return this
        }

        /**
         * 获取从开始日期到结束日期期间的所有日期列表
         *
         * @param start 开始日期
         * @param end   结束日期
         * @return 从开始日期到结束日期的所有日期列表
         */
        private fun getDatesBetween(start: Date, end: Date): List<Date> {
            val startCal = Calendar.getInstance()
            startCal.setTime(start)
            // Start and end are widened to whole months, so every page shows a full month. Days
            // outside the real range are made idle in buildMonthList.
            startCal[Calendar.DAY_OF_MONTH] = 1 // 设置为月初

            val endCal = Calendar.getInstance()
            endCal.setTime(end)
            endCal[Calendar.DAY_OF_MONTH] = endCal.getActualMaximum(Calendar.DAY_OF_MONTH) // 设置为月末

            val dates: MutableList<Date> = ArrayList<Date>()
            var current = startCal.getTime()
            // The comparison is inclusive, so the last day of the end month is included. The
            // calendar is stepped one day at a time.
            while (current.compareTo(endCal.getTime()) <= 0) {
                dates.add(current)
                startCal.setTime(current)
                startCal.add(Calendar.DAY_OF_MONTH, 1)
                current = startCal.getTime()
            }
            return dates
        }

        /**
         * 构建月份列表
         *
         * @param startDate 开始日期
         * @param endDate   结束日期
         * @return 月份列表
         */
        private fun buildMonthList(startDate: Date, endDate: Date): ArrayList<MonthData> {
            val monthList = ArrayList<MonthData>()

            // Twelve slots indexed by Calendar.MONTH (0 is January). Dates are grouped by month
            // number, not by year.
            for (i in 1..12) {
                val monthData = MonthData()
                monthData.days = ArrayList<DayData>()
                monthList.add(monthData)
            }

            // 生成日期列表
            val days: List<Date> = this.getDatesBetween(startDate, endDate)
            val dateCalendar: Array<Array<Date?>?> =
                arrayOfNulls<Array<Date?>?>(12)
            // 按月份分组日期
            for (date in days) {
                val calendar = Calendar.getInstance()
                calendar.setTime(date)
                val month = calendar[Calendar.MONTH] // 获取月份

                if (dateCalendar[month] == null) {
                    dateCalendar[month] = arrayOfNulls<Date>(0)
                }
                var monthDates = dateCalendar[month]!!
                monthDates = monthDates + date
                dateCalendar[month] = monthDates
                val monthData = monthList[month]
                // 月份
                monthData.month = DateUtils
                    .formatDate(date, "yyyy-MM-dd")

                val dayList = monthData.days

                // 天
                val dayData = DayData()
                dayData.date = DateUtils
                    .formatDate(date, "yyyy-MM-dd")

                // Days outside today..lastDay become idle. The day equal to selectDateStr, parsed
                // as yyyy-MM-dd, becomes marked, and every other in-range day becomes selected
                // (enabled).
                if (date.before(startDate)) {
                    dayData.setIdle()
                } else if (date.after(endDate)) {
                    dayData.setIdle()
                } else {
                    if (date == DateUtils
                            .parseDate(this.selectDateStr!!, "yyyy-MM-dd")
                    ) {
                        dayData.setMarked()
                    } else {
                        dayData.setSelected()
                    }
                }
                dayList?.add(dayData)
            }

            // The slots are in calendar-month order, so a range running from December into January
            // would otherwise show January first. Sorting by the stored date puts the pages in
            // chronological order. Empty slots have a null key and sort first, and selectDate
            // removes them afterwards.
            if (monthList.size > 1) {
                // 字符串按照 日期格式解析排序  --日期由小到大
                monthList.sortWith(compareBy<MonthData> { monthData ->
                    monthData.month?.let { DateUtils.parseDate(it, "yyyy-MM-dd") }
                })
            }

            return monthList
        }

        /**
         * Callers pass pagerIndex -1 from a tap, so the page stays put, and the page's own index
         * from bind, which turns the pager to it.
         */
        fun onDaySelected(
            dayAdapter: DayAdapter,
            position: Int,
            day: DayData?,
            pagerIndex: Int
        ) {
            // 取消之前的选中状态
            if (selectedPosition != -1 && selectedDay !== day) {
                // Reverts the previously highlighted day to plain enabled. The click handler has
                // already marked the new day before this runs, so a re-tapped day keeps its mark.
                selectedDay?.setSelected()
                // The old cell may belong to another page's DayAdapter, which is why its own
                // adapter is notified rather than dayAdapter.
                selectedAdapter?.notifyItemChanged(selectedPosition)
            }

            // 更新当前选中状态
            selectedPosition = position
            selectedDay = day
            selectedAdapter = dayAdapter
            // This is the value the confirm button returns.
            selectDateStr = day?.date

            if (pagerIndex != -1) {
                viewPager?.currentItem = pagerIndex
            }
        }

        /**
         * When false, close and confirm only notify the listener and leave the dialog open.
         */
        private var mAutoDismiss = true
        fun setAutoDismiss(autoDismiss: Boolean) = apply {
            mAutoDismiss = autoDismiss
        }

        private var listener: Listener? = null
        fun setListener(listener: Listener) = apply {
            this.listener = listener
        }
    }

    /**
     * onCancel has a default empty body, so a lambda can implement just onConfirm.
     */
    fun interface Listener {
        fun onConfirm(dialog: BaseDialog?, selectDateStr: String, position: Int)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class MonthData {
        var month: String? = null
        var days: java.util.ArrayList<DayData>? = null
        /**
         * Throws if month is null. Only months that received at least one date have it set.
         */
        val title: String?
            get() = DateUtils.reformatDate(month!!, "yyyy年M月")
    }

    class DayData {
        /**
         * 0 means idle (disabled), 1 means "selected" (enabled but not highlighted) and 2 means
         * "marked" (the highlighted pick).
         */
        var state: Int = 0
        var date: String? = null
        val isIdle: Boolean get() = state == 0
        val isSelected: Boolean get() = state == 1
        val isMarked: Boolean get() = state == 2

        fun setIdle() {
            state = 0
        }

        fun setSelected() {
            state = 1
        }

        fun setMarked() {
            state = 2
        }

        /**
         * For real days this is the day of the month without a leading zero. Padding blanks have
         * no date and show an empty string.
         */
        val displayText: String?
            get() {
                if (!date.isNullOrEmpty()) {
                    return DateUtils.reformatDate(date!!, "d")
                } else {
                    return ""
                }
            }
    }

    class MonthPagerAdapter(context: Context) :
        PagedAdapter<MonthData>(context) {

        private var builder: Builder? = null
        /**
         * This is a one-shot value. bind clears it after preselecting, so later rebinds of that
         * page do not reselect the day.
         */
        private var selectDateStr: String? = null
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PagedAdapter<MonthData>.BaseViewHolder {
            return MonthViewHolder()
        }

        fun setBuilder(builder: Builder) {
            this.builder = builder
        }

        fun setSelectDateStr(selectDateStr: String?) {
            this.selectDateStr = selectDateStr
        }

        inner class MonthViewHolder : PagedAdapter<MonthData>.BaseViewHolder(R.layout.piano_date_fragmnet) {
            private val recyclerView by lazy { findViewById<WrapRecyclerView>(R.id.rv_piano_date) }

            /**
             * Created once per page holder and reused on each bind with the new month's days.
             */
            private var dayAdapter: DayAdapter? = null

            init {
                recyclerView?.layoutManager = GridLayoutManager(this@MonthPagerAdapter.context, 7)

                dayAdapter = DayAdapter(this@MonthPagerAdapter.context)

                dayAdapter?.addOnChildClickListener(R.id.tv_piano_date_it, object :
                    BaseAdapter.OnItemChildClickListener {

                    override fun onItemChildClick(
                        recyclerView: RecyclerView?,
                        childView: View?,
                        position: Int
                    ) {
                        // The tapped cell is marked before onDaySelected runs. That order lets
                        // onDaySelected's identity check keep a re-tapped day highlighted.
                        dayAdapter?.getItem(position)?.setMarked()
                        dayAdapter?.notifyItemChanged(position)
                        builder?.onDaySelected(dayAdapter!!, position, dayAdapter?.getItem(position), -1);
                    }
                })
            }

            override fun bind(position: Int) {
                // The adapter is reattached on each bind so the grid shows the newly set month.
                dayAdapter?.setItems(getItem(position)?.days)
                recyclerView?.adapter = dayAdapter
                Logger.debug("selectDateStr="+selectDateStr+"  month="+this@MonthPagerAdapter.getItem(position).title)
                if(!selectDateStr.isNullOrEmpty()){
                    // Only the page whose title matches the selected month preselects. It calls
                    // onDaySelected with its own index, so the builder records this day and
                    // adapter as the current highlight.
                    if( DateUtils.reformatDate(selectDateStr!!, "yyyy年M月")==this@MonthPagerAdapter.getItem(position).title){
                        selectDateStr=null
                        getItem(position).days?.let {
                            for ((index,day) in it.withIndex()){
                                if(day.isMarked){
                                    builder?.onDaySelected(
                                        dayAdapter!!,
                                        index,
                                        dayAdapter?.getItem(index),
                                        position
                                    )
                                    dayAdapter?.getItem(index)?.setMarked()
                                    dayAdapter?.notifyItemChanged(index)
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    class DayAdapter(context: Context) : PagedAdapter<DayData>(context) {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PagedAdapter<DayData>.BaseViewHolder {
            return DayViewHolder()
        }

        inner class DayViewHolder : PagedAdapter<DayData>.BaseViewHolder(R.layout.piano_date_item){
            private val textView by lazy { findViewById<TextView>(R.id.tv_piano_date_it) }
            override fun bind(position: Int) {
                val item = getItem(position)

                // Padding cells get an empty label and stay disabled because they are idle.
                textView?.text = getItem(position)?.displayText

                // Selected days are enabled and not highlighted, marked days are enabled and
                // highlighted through the view's selected flag, and idle days are disabled.
                if(item?.isSelected == true){
                    textView?.isEnabled =true;
                    textView?.isSelected=false;
                }else if(item?.isMarked == true){
                    textView?.isEnabled =true;
                    textView?.isSelected=true;
                }else{
                    textView?.isEnabled=false;
                }
            }
        }
    }

}
