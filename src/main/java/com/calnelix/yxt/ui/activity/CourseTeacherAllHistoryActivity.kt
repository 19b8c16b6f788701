/*
 * Shows a paged list of teacher course-hour records loaded with EasyHttp, with pull-to-refresh and
 * load-more driven by a SmartRefreshLayout. initView attaches a TeacherAdapter and calls
 * autoRefresh, which runs onRefresh for page 1; onLoadMore then fetches and appends later pages.
 * The adapter holds the page number that both requests read, so onRefresh resets it and onLoadMore
 * advances it before building the api. Results decide what the status layout shows, and tapping a
 * row opens CourseTeacherHistoryActivity with that row's id and majorId.
 */
package com.calnelix.yxt.ui.activity

import action.StatusAction
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import aop.Log
import app.adapter.TeacherAdapter
import app.base.BaseAdapter
import app.school.DividerDecoration
import app.ui.AppActivity
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.widget.layout.WrapRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseTeacherHourApi
import com.calnelix.yxt.http.api.PageRequestApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.widget.StatusLayout
import okhttp3.Call

/**
 * Serves as its own refresh and load-more listener, row click listener and StatusAction, so the
 * callbacks below are wired by passing this.
 */
class CourseTeacherAllHistoryActivity : AppActivity(), OnRefreshLoadMoreListener, BaseAdapter.OnItemClickListener, StatusAction {
    private var userId: String? = null
    private var majorId: String? = null
    private var adapter: TeacherAdapter? = null

    companion object {
        const val KEY_USER_ID = "userId"
        const val KEY_MAJOR_ID = "majorId"

        @Log
        fun start(context: Context, userId: String?, majorId: String?) {
            val intent = Intent(context, CourseTeacherAllHistoryActivity::class.java)
            intent.putExtra(KEY_USER_ID,userId)
            intent.putExtra(KEY_MAJOR_ID,majorId)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as an application context, so the flag is added only in
            // that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The three views are looked up lazily on first access, which happens in initView after the
     * layout is in place; the getters below unwrap them.
     */
    private val refreshLayoutLazy = lazy { findViewById<SmartRefreshLayout>(R.id.srl_course_teacher_history_refresh) }

    private val statusLayoutLazy = lazy {  findViewById<StatusLayout>(R.id.sl_course_teacher_history_hint) }

    private val recyclerViewLazy = lazy { findViewById<WrapRecyclerView>(R.id.rv_course_teacher_history) }

    override fun getLayoutId(): Int {
        return R.layout.course_teacher_history_activity
    }

    override fun initData() {
        userId = getString(KEY_USER_ID)
        majorId = getString(KEY_MAJOR_ID)
    }

    override fun initView() {

        val tempAdapter = TeacherAdapter(this)
        adapter = tempAdapter
        tempAdapter.onItemClickListener = this
        getRecyclerView()?.adapter = adapter
        // A transparent 10dp divider leaves a gap between rows rather than drawing a line.
        getRecyclerView()?.addItemDecoration(
            DividerDecoration.Builder(this)
                .setColor(resources.getColor(R.color.transparent))
                .setSize(resources.getDimensionPixelOffset(R.dimen.dp_10))
                .build()
        )

        getRefreshLayout()?.setOnRefreshLoadMoreListener(this)
        // autoRefresh plays the refresh animation and calls onRefresh, so the first page loads
        // without a pull.
        getRefreshLayout()?.autoRefresh()
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }


    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val item = adapter?.getItem(position)
        CourseTeacherHistoryActivity.start(this,item?.id,item?.majorId)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        val request = EasyHttp.get(this)
        val api: PageRequestApi = CourseTeacherHourApi()
        // The page is reset to 1 before setPageNum so a refresh always asks for the first page,
        // and it is set to 1 again on success.
        adapter?.setPage(1)
        api.setPageNum(adapter?.getPage())
        request.api(api)
            .request(object : HttpCallback<HttpData<CourseTeacherHourApi.Bean>>(this) {

                override fun onFail(e: Exception?) {
                    refreshLayout.finishRefresh()
                    // On failure the refresh animation stops and the error state is shown; items
                    // already in the adapter are left as they were.
                    showError(null)
                }
                override fun onSucceed(data: HttpData<CourseTeacherHourApi.Bean>?) {
                    adapter?.let {
                        it.setPage(1)
                        it.setItems(data?.data?.getList())
                        refreshLayout.finishRefresh()
                        // Example: a response whose list has 0 entries, or no data at all, shows
                        // the empty state; a list with 3 entries shows the list.
                        if (data?.data?.getList()?.size == 0||data?.data==null) {
                            showEmpty()
                        } else {
                            showComplete()
                        }
                    }
                }
                override fun onStart(call: Call?) {}
            })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val request = EasyHttp.get(this)
        val api: PageRequestApi = CourseTeacherHourApi()
        // Advances the adapter's page before the request so the next page number is sent; onFail
        // only stops the load-more animation.
        adapter?.updatePage()
        api.setPageNum(adapter?.getPage())
        request.api(api)
            .request(object : HttpCallback<HttpData<CourseTeacherHourApi.Bean>>(this) {

                override fun onFail(e: Exception?) {
                    refreshLayout.finishLoadMore()
                }
                override fun onSucceed(data: HttpData<CourseTeacherHourApi.Bean>?) {
                    refreshLayout.finishLoadMore()
                    adapter?.let {
                        it.appendItems(data?.data?.getList())
                        // When the adapter reports its last page, further load-more is turned off.
                        refreshLayout.setNoMoreData(it.isLastPage())
                    }
                }
                override fun onStart(call: Call?) {}
            })
    }

    override fun getStatusLayout(): StatusLayout? {
        // 透明背景
        statusLayoutLazy.value?.setLayoutBackground(ColorDrawable(Color.TRANSPARENT))
        return statusLayoutLazy.value
    }

    private fun getRecyclerView(): WrapRecyclerView? {
        return recyclerViewLazy.value
    }

    private fun getRefreshLayout(): SmartRefreshLayout? {
        return refreshLayoutLazy.value
    }
}
