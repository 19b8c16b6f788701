/*
 * Shows a paged, pull-to-refresh list of course history entries, either for one member and major
 * or, when no member id was passed, for all of them. start packs the two ids into the launching
 * Intent, initData reads them back, and initView wires the adapter and refresh listener before it
 * triggers the first refresh. onRefresh and onLoadMore pick the same endpoint by member id, take
 * the page number from the adapter and feed the results back into it. The status layout switches
 * between content, empty and error views, and tapping a row opens the detail screen with that
 * row's id.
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
import app.adapter.CourseHourListAdapter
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
import com.calnelix.yxt.http.api.CourseStudentHistoryAllApi
import com.calnelix.yxt.http.api.CourseStudentHistoryApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.widget.StatusLayout
import okhttp3.Call

class CourseStudentHistoryActivity : AppActivity(), StatusAction, BaseAdapter.OnItemClickListener, OnRefreshLoadMoreListener {

    companion object {
        const val USER_ID_KEY = "userId"
        const val MAJOR_ID_KEY = "majorId"

        /**
         * Either id may be null; a null or empty userId later makes the screen query the
         * all-entries endpoint instead of the per-member one.
         */
        @Log
        fun start(context: Context, userId: String?, majorId: String?) {
            val intent = Intent(context, CourseStudentHistoryActivity::class.java)
            intent.putExtra(USER_ID_KEY, userId)
            intent.putExtra(MAJOR_ID_KEY, majorId)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context, such as an application or service context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

    }

    /**
     * Each view is looked up on first access and then cached; a missing id leaves it null, so
     * every use goes through a safe call.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy {findViewById(R.id.srl_course_student_history_refresh)}
    private val hintLayout: StatusLayout? by lazy {findViewById(R.id.sl_course_student_history_hint)}
    private val recyclerView: WrapRecyclerView? by lazy {findViewById(R.id.rv_course_student_history)}

    private var userId: String? = null
    private var majorId: String? = null
    private var adapter: CourseHourListAdapter? = null

    override fun getLayoutId(): Int = R.layout.course_student_activity

    override fun isStatusBarDarkFont(): Boolean = false

    override fun initData() {
        // Reads back the values stored under the same keys that start uses; userId decides the
        // endpoint in both paging methods.
        userId = getString(USER_ID_KEY)
        majorId = getString(MAJOR_ID_KEY)
    }
    override fun initView() {
        adapter = CourseHourListAdapter(this)
        adapter?.onItemClickListener = this
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(DividerDecoration.Builder(this)
            .setColor(resources.getColor(R.color.transparent))
            .setSize(resources.getDimensionPixelOffset(R.dimen.dp_10))
            .build())
        // The listener is registered before autoRefresh so that the automatic refresh reaches
        // onRefresh and loads the first page.
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        refreshLayout?.autoRefresh()
    }

    // Reloads the list
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A missing member id selects a POST to the all-entries API with only a page number;
        // otherwise a GET also carries the member and major ids. Both replies are read as the same
        // Bean type.
        if (userId.isNullOrEmpty()) {
            // The adapter is cleared before its page is read, so the request sends the page the
            // cleared adapter reports; with no adapter the page is null.
            EasyHttp.post(this).api(CourseStudentHistoryAllApi().also { it.withPageNum(adapter?.run { clear(); getPage() }) }).request(object : HttpCallback<HttpData<CourseStudentHistoryApi.Bean>>(this) {

                override fun onSucceed(data: HttpData<CourseStudentHistoryApi.Bean>?) {
                    adapter?.let {
                        // The list is replaced rather than appended, and the refresh spinner stops
                        // before the status view is chosen.
                        it.clear()
                        it.setItems(data?.data?.list)
                        refreshLayout.finishRefresh()
                        // A null list and an empty one both show the empty state; for example, a
                        // reply whose list has size 0 calls showEmpty.
                        if (data?.data?.list?.size == 0 || data?.data?.list == null) {
                            showEmpty()
                        } else {
                            showContent()
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    refreshLayout.finishRefresh()
                    // On failure the spinner stops and the error state is shown with a null
                    // argument.
                    showError(null)
                }
            })
        } else {
            // Same flow as the branch above, but the query is filtered by the member and major ids
            // from the launching Intent.
            EasyHttp.get(this).api(CourseStudentHistoryApi().also {
                it.withPageNum(adapter?.run { clear(); getPage() })
                it.setMemberId(userId)
                it.setMajorId(majorId)
            }).request(object : HttpCallback<HttpData<CourseStudentHistoryApi.Bean>>(this) {

                override fun onSucceed(data: HttpData<CourseStudentHistoryApi.Bean>?) {
                    adapter?.let {
                        it.clear()
                        it.setItems(data?.data?.list)
                        refreshLayout.finishRefresh()
                        if (data?.data?.list?.size == 0 || data?.data?.list == null) {
                            showEmpty()
                        } else {
                            showContent()
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    refreshLayout.finishRefresh()
                    showError(null)
                }
            })
        }

    }

    // Loads the next page
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Mirrors the endpoint choice in onRefresh, so the extra pages continue the same query.
        if (userId.isNullOrEmpty()) {
            // updatePage runs before getPage, so the page sent is the one the adapter reports
            // after it advances.
            EasyHttp.post(this).api(CourseStudentHistoryAllApi().also { it.withPageNum(adapter?.run { updatePage(); getPage() }) }).request(object : HttpCallback<HttpData<CourseStudentHistoryApi.Bean>>(this) {

                override fun onSucceed(data: HttpData<CourseStudentHistoryApi.Bean>?) {
                    refreshLayout.finishLoadMore()
                    adapter?.let {
                        it.appendItems(data?.data?.list)
                        // When the adapter reports its last page, the footer switches to
                        // no-more-data and further load-more gestures stop.
                        refreshLayout.setNoMoreData(it.isLastPage())
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    // On failure only the footer spinner stops, and the rows already shown stay in
                    // place.
                    refreshLayout.finishLoadMore()
                }

                // This empty onStart replaces HttpCallback's own start handling for load-more
                // requests.
                override fun onStart(call: Call?) {}
            })
        } else {
            EasyHttp.get(this).api(CourseStudentHistoryApi().also {
                it.withPageNum(adapter?.run { updatePage(); getPage() })
                it.setMemberId(userId)
                it.setMajorId(majorId)
            }).request(object : HttpCallback<HttpData<CourseStudentHistoryApi.Bean>>(this) {

                override fun onSucceed(data: HttpData<CourseStudentHistoryApi.Bean>?) {
                    refreshLayout.finishLoadMore()
                    adapter?.let {
                        it.appendItems(data?.data?.list)
                        refreshLayout.setNoMoreData(it.isLastPage())
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    refreshLayout.finishLoadMore()
                }

                override fun onStart(call: Call?) {}
            })
        }
    }

    override fun getStatusLayout(): StatusLayout? {
        // The background is set to transparent on every call, before the layout is returned for
        // StatusAction's show methods.
        hintLayout?.setLayoutBackground(ColorDrawable(Color.TRANSPARENT))
        return hintLayout
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // getItem uses the tapped position; if the adapter is null, the detail screen is started
        // with a null id.
        val bean = adapter?.getItem(position)
        CourseStudentDetailActivity.start(this@CourseStudentHistoryActivity, bean?.id)
    }
}
