/*
 * Hosts a two-page screen with the notification list at page 0 and the message list at page 1, and
 * keeps a tab strip in step with the pager. Tab clicks move the pager through onItemClick, and
 * page changes move the tab highlight through onPageSelected. initData adds tab titles only if
 * initView has already created the tab adapter, because the null-safe calls otherwise add no tabs.
 * The title bar's right view sends a read-all request while page 0 is shown, and ReadAllCallback
 * then refreshes the fragment at pager index 0.
 */
package com.calnelix.yxt.ui.activity

import adapter.TabAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import aop.Log
import aop.SingleClick
import app.ui.AppActivity
import app.ui.AppPresenter
import com.hjq.widget.layout.NestedViewPager
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.NotifyReadAllApi
import app.course.teacher.MsgListFragment
import app.course.teacher.NotifyListFragment
import pager.PagerAdapter
import com.hjq.http.EasyHttp

class MsgActivity : AppActivity(),
    TabAdapter.TabClickListener,
    ViewPager.OnPageChangeListener{
    companion object{
        const val EXTRA_POSITION = "position"

        @Log
        fun start(context: Context, position: Int) {
            val intent = Intent(context, MsgActivity::class.java)
            intent.putExtra(MsgActivity.EXTRA_POSITION, position)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
    val tabList : RecyclerView? by lazy { findViewById(R.id.rv_msg_tab) }
    val viewPager : NestedViewPager? by lazy { findViewById(R.id.vp_msg_list) }
    private var adapter : TabAdapter? = null
    /**
     * This is public because ReadAllCallback reads page 0 from it to refresh the notification
     * list.
     */
    var pagerAdapter : PagerAdapter<AppPresenter<*>>? = null
    private var initialPosition = 0

    override fun getLayoutId(): Int {
        return R.layout.msg_activity
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initData() {
        // A missing extra falls back to 0, which opens the notification page.
        initialPosition = intent.getIntExtra(MsgActivity.EXTRA_POSITION, 0)
        pagerAdapter  = PagerAdapter(this);
        // The order of the addFragment calls fixes the page indexes, so notifications are page 0
        // and messages page 1. onClick and ReadAllCallback both depend on index 0 being the
        // notification page.
        pagerAdapter!!.addFragment(NotifyListFragment.newInstance() , getResources().getString(R.string.msg_notify_title))
        pagerAdapter!!.addFragment(MsgListFragment.newInstance()    , getResources().getString(R.string.msg_msg_title))

        viewPager?.setAdapter(pagerAdapter);
        // Titles are added in the same order as the fragments, so tab i labels page i.
        adapter?.addItem(getResources().getString(R.string.msg_notify_title))
        adapter?.addItem(getResources().getString(R.string.msg_msg_title))
        // The page is chosen after the adapter is attached, so the pager has pages to select from.
        viewPager?.currentItem = initialPosition
    }

    override fun initView() {
        super.initView()
        // The activity listens to the pager so the tab highlight can follow swipes.
        viewPager?.addOnPageChangeListener(this)
        adapter = TabAdapter(this,1, true);
        tabList?.adapter = adapter
        adapter?.setOnTabClickListener(this);
        // The activity itself is the click listener, so a tap on the right title view goes to
        // onClick.
        getTitleBar()?.getRightView()?.setOnClickListener(this)
    }

    override fun onItemClick(recyclerView: RecyclerView?, position: Int): Boolean {
        // The tab position is used directly as the page index, which relies on tabs and pages
        // having the same order.
        viewPager?.setCurrentItem(position);
        return true
    }

    @SingleClick
    override fun onClick(view: View) {
        super.onClick(view);
        // Read-all applies only to the notification page at index 0. The list is refreshed when
        // the reply comes (ReadAllCallback).
        if(viewPager?.currentItem == 0 ){
            EasyHttp.post(this)
                .api(NotifyReadAllApi())
                .request(ReadAllCallback(this))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the adapter and the listeners stops the pager and tabs from keeping references
        // to this destroyed activity.
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
        adapter?.setOnTabClickListener(null)
    }

    override fun onPageSelected(position: Int) {
        adapter?.setSelectedPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }
}
