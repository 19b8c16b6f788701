/*
 * Shows a paged, pull-to-refresh list of course teacher history entries and opens a detail screen
 * when one is tapped. The ids passed to start() are read in initData and pick the request: with a
 * non-empty userId it sends a GET carrying member and major ids, otherwise a POST for the
 * unfiltered list. Both branches fill the same StudentHistoryAdapter, which also holds the page
 * number that onRefresh and onLoadMore read. initData must run before initView, because initView's
 * autoRefresh fires the first load, and that load checks userId.
 */
package com.calnelix.yxt.ui.activity

import action.StatusAction
import app.adapter.StudentHistoryAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import aop.Log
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
import com.calnelix.yxt.http.api.CourseTeacherHistoryAllApi
import com.calnelix.yxt.http.api.CourseTeacherHistoryApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.widget.StatusLayout
import okhttp3.Call

class CourseTeacherHistoryActivity : AppActivity(), StatusAction,
    BaseAdapter.OnItemClickListener,
    OnRefreshLoadMoreListener {
    /**
     * Lazily resolved views stay null if the layout lacks the id, which is why every use goes
     * through a safe call.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById<SmartRefreshLayout>(R.id.srl_course_teacher_history_refresh)
    }
    private val hintLayout: StatusLayout? by lazy {
        findViewById<StatusLayout>(R.id.sl_course_teacher_history_hint)
    }
    private val recyclerView: WrapRecyclerView? by lazy {
        findViewById<WrapRecyclerView>(R.id.rv_course_teacher_history)
    }
    /**
     * Decides which API is called; null or empty both select the unfiltered POST request.
     */
    private var userId: String? = null
    private var majorId: String? = null
    /**
     * Holds both the displayed rows and the current page number, so it is the shared state between
     * refresh and load-more.
     */
    private var adapter: StudentHistoryAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.course_teacher_history_activity
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun initData() {
        // Reads the same keys that start() puts on the launching Intent.
        userId = getString(USER_ID)
        majorId = getString(MAJOR_ID)
    }

    override fun initView() {
        adapter = StudentHistoryAdapter(this).also { it.onItemClickListener = this }
        recyclerView?.adapter = adapter
        // A transparent divider only adds a 10dp gap between items rather than a visible line.
        recyclerView?.addItemDecoration(
            DividerDecoration.Builder(this).setColor(
                resources.getColor(
                    R.color.transparent
                )
            ).setSize(resources.getDimensionPixelOffset(R.dimen.dp_10)).build()
        )
        // The listener must be registered before autoRefresh, or the initial refresh would not
        // reach onRefresh.
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        refreshLayout?.autoRefresh()
    }

    override fun getStatusLayout(): StatusLayout? {
        // The hint layout is made transparent each time it is fetched, so empty and error states
        // show over the activity's own background.
        return hintLayout?.apply { setLayoutBackground(ColorDrawable(Color.TRANSPARENT)) }
    }

    // Loads the next page and appends it to the list
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (userId?.isNotEmpty() == true) {
            EasyHttp.get(this)
                .api(CourseTeacherHistoryApi().apply {
                    // The page is advanced before it is read, so the request asks for the page
                    // after the one already shown.
                    adapter?.updatePage()
                    withPageNum(adapter?.getPage())
                    setMemberId(userId)
                    setMajorId(majorId)
                })
                .request(object : HttpCallback<HttpData<CourseTeacherHistoryAllApi.Bean>>(this) {
                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        refreshLayout.finishLoadMore()
                    }

                    override fun onSucceed(data: HttpData<CourseTeacherHistoryAllApi.Bean>?) {
                        refreshLayout.finishLoadMore()
                        adapter?.apply {
                            // Rows are added after the existing ones, and setNoMoreData then uses
                            // the adapter's own last-page check to turn off further load-more.
                            appendItems(data?.data?.list)
                            refreshLayout.setNoMoreData(isLastPage())
                        }
                    }

                    // Overridden without calling super, so no loading dialog is shown for this
                    // request.
                    override fun onStart(call: Call?) {
                    }

                })
        } else {
            // This branch differs from the GET above only in the API used and in sending no member
            // or major id.
            EasyHttp.post(this)
                .api(CourseTeacherHistoryAllApi().apply {
                    adapter?.updatePage()
                    withPageNum(adapter?.getPage())
                })
                .request(object : HttpCallback<HttpData<CourseTeacherHistoryAllApi.Bean>>(this) {
                    // A failed load-more only stops the footer spinner; the rows already loaded
                    // and the status layout are left unchanged.
                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        refreshLayout.finishLoadMore()
                    }

                    override fun onSucceed(data: HttpData<CourseTeacherHistoryAllApi.Bean>?) {
                        refreshLayout.finishLoadMore()
                        adapter?.apply {
                            appendItems(data?.data?.list)
                            refreshLayout.setNoMoreData(isLastPage())
                        }
                    }

                    override fun onStart(call: Call?) {
                    }

                })
        }
    }


    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // The id may be null when the adapter or item is missing, and it is passed on as is.
        CourseTeacherDetailActivity.start(this, adapter?.getItem(position)?.id)
    }

    // Reloads the list from the first page
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (userId?.isNotEmpty() == true) {
            EasyHttp.get(this)
                .api(CourseTeacherHistoryApi().apply {
                    // clear() runs before getPage(), so the page number sent is the one the
                    // adapter reports after clearing.
                    adapter?.clear()
                    withPageNum(adapter?.getPage())
                    setMemberId(userId)
                    setMajorId(majorId)
                })
                .request(object : HttpCallback<HttpData<CourseTeacherHistoryAllApi.Bean>>(this) {
                    override fun onSucceed(data: HttpData<CourseTeacherHistoryAllApi.Bean>?) {
                        adapter?.apply {
                            // The adapter is cleared again on success, so rows added while the
                            // request was in flight are replaced rather than merged.
                            clear()
                            setItems(data?.data?.list)
                            refreshLayout.finishRefresh()
                            // A null list and an empty list both count as no data and show the
                            // empty state; any other result clears the status overlay.
                            if (data?.data?.list?.size == 0 || data?.data?.list == null) {
                                showEmpty()
                            } else {
                                showComplete()
                            }
                        }
                    }

                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        refreshLayout.finishRefresh()
                        // Unlike load-more, a refresh failure replaces the list area with the
                        // error state.
                        showError(null)
                    }

                    override fun onStart(call: Call?) {
                    }

                })
        } else {
            EasyHttp.post(this)
                .api(CourseTeacherHistoryAllApi().apply {
                    adapter?.clear()
                    withPageNum(adapter?.getPage())
                })
                .request(object : HttpCallback<HttpData<CourseTeacherHistoryAllApi.Bean>>(this) {
                    override fun onSucceed(data: HttpData<CourseTeacherHistoryAllApi.Bean>?) {
                        adapter?.apply {
                            clear()
                            setItems(data?.data?.list)
                            refreshLayout.finishRefresh()
                            if (data?.data?.list?.size == 0 || data?.data?.list == null) {
                                showEmpty()
                            } else {
                                showComplete()
                            }
                        }
                    }

                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        refreshLayout.finishRefresh()
                        showError(null)
                    }

                    override fun onStart(call: Call?) {
                    }

                })
        }
    }

    companion object {
        const val USER_ID = "userId"
        const val MAJOR_ID = "majorId"

        @Log
        fun start(context: Context, userId: String?, majorId: String?) {
            with(Intent(context, CourseTeacherHistoryActivity::class.java)) {
                putExtra(USER_ID, userId)
                putExtra(MAJOR_ID, majorId)
                // Starting an activity from a non-Activity context, such as the application
                // context, requires FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(this)
            }
        }
    }
}
