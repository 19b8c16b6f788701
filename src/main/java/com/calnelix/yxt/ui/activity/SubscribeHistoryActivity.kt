/*
 * Shows a user's subscription history as four pages of one history fragment, each built with a
 * different state argument, together with totals for hours, promised and cancelled counts. A tab
 * list and the pager stay in step: a tab click moves the pager, and a page change moves the tab
 * highlight. The grade text starts from the stored user data and can be changed through a picker,
 * and each change sends a new count request that refills the three totals. initView must run
 * before initData, because initData attaches the tab adapter that initView creates; otherwise the
 * tab list stays empty.
 */
package com.calnelix.yxt.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import adapter.TabAdapter
import com.hjq.widget.layout.NestedViewPager
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.UserCountApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.MajorBean
import com.calnelix.yxt.http.model.UserLocalData
import pager.PagerAdapter
import app.dialogs.OptionsPicker
import app.course.teacher.SubscribeHistoryFragment
import okhttp3.Call
import aop.SingleClick
import app.ui.AppLocationActivity
import app.ui.AppPresenter
import app.school.ItemDecoration
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback

class SubscribeHistoryActivity : AppLocationActivity() ,
    TabAdapter.TabClickListener,
    ViewPager.OnPageChangeListener {

    /**
     * Each view is looked up by id on first use and the result is reused afterwards, so a missing
     * id gives null and every later call on it does nothing.
     */
    private val gradeView: TextView? by lazy {
        findViewById<TextView>(R.id.tv_subscribe_history_grade)
    }
    private val hourContainer: ViewGroup? by lazy {
        findViewById<ViewGroup>(R.id.scl_subscribe_history_hour)
    }
    private val hourView: TextView? by lazy {
        findViewById<TextView>(R.id.tv_subscribe_history_hour)
    }
    private val promiseView: TextView? by lazy {
        findViewById<TextView>(R.id.tv_subscribe_history_promise)
    }
    private val cancelView: TextView? by lazy {
        findViewById<TextView>(R.id.tv_subscribe_history_cancel)
    }
    private val chartView: TextView? by lazy {
        findViewById<TextView>(R.id.tv_subscribe_history_chart)
    }
    private val tabRecyclerView: RecyclerView? by lazy {
        findViewById<RecyclerView>(R.id.rv_subscribe_history_tab)
    }
    private val viewPager: NestedViewPager? by lazy {
        findViewById<NestedViewPager>(R.id.vp_subscribe_history)
    }

    private var tabAdapter: TabAdapter? = null
    private var pagerAdapter: PagerAdapter<AppPresenter<*>>? = null

    /**
     * Grade and term ids come from the stored user data at start and are replaced by each picker
     * choice; both are sent with every count request.
     */
    private var gradeId = 0
    private var termId = 0
    /**
     * A value of -1 means no grade position is known yet, so onClick searches for it by name.
     */
    private var selectedIndex = -1

    override fun getLayoutId(): Int {
        return R.layout.subscribe_history_activity
    }

    override fun initData() {
        super.initData()
        gradeId = UserLocalData.getInstance().gradeId
        termId = UserLocalData.getInstance().termId
        gradeView?.text = UserLocalData.getInstance().gradeName
        // The totals show zero until the first count request answers.
        hourView?.text = '0'.toString() + resources.getString(R.string.common_hours)
        promiseView?.text = "0"
        cancelView?.text = "0"


        // Pages are added in the same order as the tab labels below, so tab position n opens page
        // n.
        pagerAdapter = PagerAdapter(this)
        pagerAdapter!!.addFragment(
            SubscribeHistoryFragment.newInstance("10"),
            resources.getString(R.string.subscribe_history_state_all)
        )
        pagerAdapter!!.addFragment(
            SubscribeHistoryFragment.newInstance("4"),
            resources.getString(R.string.subscribe_history_state_success)
        )
        pagerAdapter!!.addFragment(
            SubscribeHistoryFragment.newInstance("5"),
            resources.getString(R.string.subscribe_history_state_cancel)
        )
        pagerAdapter!!.addFragment(
            SubscribeHistoryFragment.newInstance("6"),
            resources.getString(R.string.subscribe_history_state_promise)
        )
        viewPager?.adapter = pagerAdapter

        // tabAdapter was built in initView, so the tab list depends on initView having run first.
        tabRecyclerView?.adapter = tabAdapter
        tabRecyclerView?.addItemDecoration(ItemDecoration(resources.getDimensionPixelOffset(R.dimen.dp_9)))
        tabAdapter?.addItem(resources.getString(R.string.subscribe_history_state_all))
        tabAdapter?.addItem(resources.getString(R.string.subscribe_history_state_success))
        tabAdapter?.addItem(resources.getString(R.string.subscribe_history_state_cancel))
        tabAdapter?.addItem(resources.getString(R.string.subscribe_history_state_promise))


        loadUserCount()
    }

    override fun initView() {
        super.initView()
        //display filter and records
        if (UserLocalData.getInstance().isStatisticsVisible) {
            gradeView?.visibility = View.VISIBLE
            hourContainer?.visibility = View.VISIBLE
            chartView?.visibility = View.VISIBLE
        }

        viewPager?.addOnPageChangeListener(this)

        // The tab click listener is set here and cleared again in onDestroy.
        tabAdapter = TabAdapter(this, 3, true)
        tabAdapter!!.setOnTabClickListener(this)

        setOnClickListener(gradeView, chartView)
    }

    @SingleClick
    override fun onClick(view: View) {
        super.onClick(view)
        // The position is found only once: the first grade whose name equals the shown text wins,
        // and a grade shown as the second entry gives 1. If no name matches, -1 is passed to the
        // picker as the current item.
        if (view == gradeView) {
            val gradeList = UserLocalData.getInstance().gradeList
            if (selectedIndex == -1) {
                for (i in gradeList.indices) {
                    if (gradeView?.text == gradeList[i].gradeName) {
                        selectedIndex = i
                        break
                    }
                }
            }
            OptionsPicker<MajorBean>(this)
                .setTitle(resources.getString(R.string.common_grade_select))
                .setOptions(gradeList)
                .setCurrentItem(selectedIndex)
                .setOptionListener(object : OptionsPicker.OnSelectListener {
                    override fun onSelect(option: String?, vararg choosePositions: Int) {
                        gradeView?.text = option
                        // choosePositions[0] indexes gradeList. A null gradId or termId there throws.
                        gradeId = gradeList?.get(choosePositions[0])?.gradId!!
                        termId = gradeList?.get(choosePositions[0])?.termId!!
                        // The chosen position is kept, so later picker openings start there
                        // without another name search.
                        selectedIndex = choosePositions[0]
                        //request service and update state of views
                        loadUserCount()
                    }
                }).show()
        } else if (view == chartView) {
            // The chart screen gets the shown grade name, both ids and the stored position, which
            // can still be -1 if the grade was never picked or matched.
            PianoRankActivity.start(
                this,
                gradeView?.text.toString(),
                gradeId,
                termId,
                selectedIndex
            )
        }
    }


    /**
     * request service and update state of views
     */
    fun loadUserCount() {

        // This is called on start and after each grade change. It sends the current gradeId and
        // termId as the grade and term ids.
        EasyHttp.get(this)
            .api(UserCountApi().apply {
                // The ids are read when the request is built, so a picker choice made while a
                // request is running only affects the next request.
                this.setGradId(gradeId)
                this.setTermId(termId)
            })
            .request(object : HttpCallback<HttpData<UserCountApi.Bean>>(this) {
                override fun onSucceed(result: HttpData<UserCountApi.Bean>?) {
                    // If the response has no data, the safe calls give null and each of the three
                    // views is set to null text.
                    hourView?.text = result?.data?.getTotalDurationText()
                    promiseView?.text = result?.data?.promiseCount
                    cancelView?.text = result?.data?.cancelCount
                }

                // onStart is overridden with an empty body, so whatever the base callback does at
                // request start is skipped here.
                override fun onStart(call: Call?) {
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter and both listeners stops the pager and tab adapter from calling
        // back into this activity after it is destroyed.
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabClickListener(null)
    }

    override fun onItemClick(recyclerView: RecyclerView?, position: Int): Boolean {
        // Setting the page makes onPageSelected fire, which moves the tab highlight, so the tab
        // click itself does not move it.
        viewPager?.currentItem = position
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Runs for swipes and for tab clicks alike, so the tab highlight always follows the visible
     * page.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
