/*
 * Shows three status pages in a swipeable pager beside a tab list, and keeps the two in step.
 * initData builds one page per status code (none, "5", "6") and adds tab titles in the same order,
 * so a tab index equals a page index. A swipe updates the selected tab through onPageSelected, and
 * a tab click moves the pager through onItemClick. onDestroy removes both links.
 */
package com.calnelix.yxt.ui.activity

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hjq.widget.layout.NestedViewPager
import com.calnelix.yxt.R
import app.ui.AppActivity
import app.ui.AppPresenter
import pager.PagerAdapter
import adapter.TabAdapter
import exclusive.ExclusiveStatus

class ExclusiveActivity : AppActivity(), TabAdapter.TabClickListener,
        ViewPager.OnPageChangeListener {

    /** Tab 列表 */
    private var exclusiveAdapter: TabAdapter? = null
    /** ViewPager 页面 Adapter */
    private var pageAdapter: PagerAdapter<AppPresenter<*>>? = null

    /**
     * Lazy also caches a null result, so if either getter is read before the layout is inflated,
     * it returns null for the rest of the activity's life.
     */
    private val tabRecyclerLazy = lazy {
        findViewById<RecyclerView>(R.id.rv_exclusive_tab)
    }

    private val viewPagerLazy = lazy {
        findViewById<NestedViewPager>(R.id.vp_exclusive)
    }

    val tabRecyclerView: RecyclerView?
        get() = tabRecyclerLazy.value

    val viewPager: NestedViewPager?
        get() = viewPagerLazy.value

    override fun getLayoutId() = R.layout.exclusive_activity

    override fun isImmersionBarEnabled() = true

    override fun initData() {
        super.initData()
        pageAdapter = PagerAdapter(this)
        // The page order here must match the tab titles added below, because both sides use the
        // same position numbers.
        pageAdapter?.addFragment(ExclusiveStatus.forCode(null), resources.getString(R.string.exclusive_status_used))
        pageAdapter?.addFragment(ExclusiveStatus.forCode("5"), resources.getString(R.string.exclusive_status_disable))
        pageAdapter?.addFragment(ExclusiveStatus.forCode("6"), resources.getString(R.string.exclusive_status_expired))
        viewPager?.adapter=pageAdapter
        // exclusiveAdapter is only created in initView; if this runs first, the list gets no
        // adapter and the addItem calls do nothing.
        tabRecyclerView?.adapter=exclusiveAdapter
        exclusiveAdapter?.addItem(resources.getString(R.string.exclusive_status_used))
        exclusiveAdapter?.addItem(resources.getString(R.string.exclusive_status_disable))
        exclusiveAdapter?.addItem(resources.getString(R.string.exclusive_status_expired))

    }

    override fun initView() {
        super.initView()
        viewPager?.addOnPageChangeListener(this)
        exclusiveAdapter=TabAdapter(this,4,true)
        exclusiveAdapter?.setOnTabClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the adapter and both listeners drops the pager's and tab adapter's references
        // to this activity.
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
        exclusiveAdapter?.setOnTabClickListener(null)
    }

    /**
     * [ViewPager.OnPageChangeListener]
     */

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Swiping to page 2 marks tab 2 as selected.
        exclusiveAdapter?.setSelectedPosition(position)
    }
    /**
     * [TabAdapter.TabClickListener]
     */

    override fun onItemClick(recyclerView: RecyclerView?, position: Int): Boolean {
        // Clicking tab 1 moves to page 1. If the page changes, this fires onPageSelected, which
        // selects tab 1 again.
        viewPager?.setCurrentItem(position)
        return true
    }
}
