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
import app.BaseActivity
import base.BaseAdapter
import callback.ApiCallback
import com.hjq.widget.layout.WrapRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseTeacherHistoryAllApi
import com.calnelix.yxt.http.api.CourseTeacherHistoryApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.widget.StatusLayout
import decoration.SpaceItemDecoration
import ja.b_2
import oc.f_2
import okhttp3.Call
import rc.h_2

class CourseTeacherHistoryActivity : BaseActivity(), StatusAction,
    BaseAdapter.OnItemClickListener,
    h_2 {
    private val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById<SmartRefreshLayout>(R.id.srl_course_teacher_history_refresh)
    }
    private val hintLayout: StatusLayout? by lazy {
        findViewById<StatusLayout>(R.id.sl_course_teacher_history_hint)
    }
    private val recyclerView: WrapRecyclerView? by lazy {
        findViewById<WrapRecyclerView>(R.id.rv_course_teacher_history)
    }
    private var userId: String? = null
    private var majorId: String? = null
    private var adapter: StudentHistoryAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.course_teacher_history_activity
    }

    override fun isFeatureEnabled(): Boolean {
        return false
    }

    override fun initData() {
        // Read with the same keys that start() writes; either value stays null when start() was
        // given null.
        userId = getString(USER_ID)
        majorId = getString(MAJOR_ID)
    }

    override fun initView() {
        adapter = StudentHistoryAdapter(this).also { it.setOnItemClickListener(this) }
        recyclerView?.adapter = adapter
        // Items are separated by 10dp of transparent space, so no divider line is drawn.
        recyclerView?.addItemDecoration(
            SpaceItemDecoration.Builder(this).setColor(
                resources.getColor(
                    R.color.transparent
                )
            ).setSize(resources.getDimensionPixelOffset(R.dimen.dp_10)).build()
        )
        refreshLayout?.s0(this)
        refreshLayout?.G()
    }

    override fun getStatusLayout(): StatusLayout? {
        // The background is reset to transparent on every lookup, so the hint layout never covers
        // the screen behind it with its own color.
        return hintLayout?.apply { setLayoutBackground(ColorDrawable(Color.TRANSPARENT)) }
    }

    // Loads the next page and appends it to the list
    override fun A(refreshLayout: f_2) {
        // A null or empty userId falls back to the unfiltered all-history API; majorId is only
        // sent with a non-empty userId.
        if (userId?.isNotEmpty() == true) {
            b_2.f(this)
                .d(CourseTeacherHistoryApi().apply {
                    adapter?.clear()
                    withPageNum(adapter?.page)
                    setMemberId(userId)
                    setMajorId(majorId)
                })
                .s(object : ApiCallback<HttpData<CourseTeacherHistoryAllApi.Bean>>(this) {
                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        refreshLayout.i()
                    }

                    override fun onSucceed(data: HttpData<CourseTeacherHistoryAllApi.Bean>?) {
                        refreshLayout.i()
                        adapter?.apply {
                            appendItems(data?.data?.list)
                            refreshLayout.b(isLastPage)
                        }
                    }

                    // Overridden without calling super, so the base class's end-of-request
                    // handling never runs for this request.
                    override fun onEnd(call: Call?) {
                    }

                })
        } else {
            b_2.j(this)
                .d(CourseTeacherHistoryAllApi().apply {
                    // The page is updated before it is read into the request, so the request
                    // carries the updated value rather than the one already loaded.
                    adapter?.updatePage()
                    withPageNum(adapter?.page)
                })
                .s(object : ApiCallback<HttpData<CourseTeacherHistoryAllApi.Bean>>(this) {
                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        refreshLayout.i()
                    }

                    override fun onSucceed(data: HttpData<CourseTeacherHistoryAllApi.Bean>?) {
                        refreshLayout.i()
                        adapter?.apply {
                            appendItems(data?.data?.list)
                            refreshLayout.b(isLastPage)
                        }
                    }

                    override fun onEnd(call: Call?) {
                    }

                })
        }
    }


    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // The item id is passed on as nullable.
        CourseTeacherDetailActivity.start(this, adapter?.getItem(position)?.id)
    }

    // Reloads the list from the first page
    override fun L(refreshLayout: f_2) {
        if (userId?.isNotEmpty() == true) {
            b_2.f(this)
                .d(CourseTeacherHistoryApi().apply {
                    adapter?.clear()
                    withPageNum(adapter?.page)
                    setMemberId(userId)
                    setMajorId(majorId)
                })
                .s(object : ApiCallback<HttpData<CourseTeacherHistoryAllApi.Bean>>(this) {
                    override fun onSucceed(data: HttpData<CourseTeacherHistoryAllApi.Bean>?) {
                        adapter?.apply {
                            clear()
                            setItems(data?.data?.list)
                            refreshLayout.W()
                            // A null list and an empty list both show the empty state; if the list
                            // is null, size is null rather than 0, so the null check is still
                            // needed.
                            if (data?.data?.list?.size == 0 || data?.data?.list == null) {
                                showEmpty()
                            } else {
                                showComplete()
                            }
                        }
                    }

                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        refreshLayout.W()
                        // A failed reload replaces the page with the error state, while a failed
                        // load-more only stops loading and keeps the items already shown.
                        showError(null)
                    }

                    override fun onEnd(call: Call?) {
                    }

                })
        } else {
            b_2.j(this)
                .d(CourseTeacherHistoryAllApi().apply {
                    adapter?.clear()
                    withPageNum(adapter?.page)
                })
                .s(object : ApiCallback<HttpData<CourseTeacherHistoryAllApi.Bean>>(this) {
                    override fun onSucceed(data: HttpData<CourseTeacherHistoryAllApi.Bean>?) {
                        adapter?.apply {
                            clear()
                            setItems(data?.data?.list)
                            refreshLayout.W()
                            if (data?.data?.list?.size == 0 || data?.data?.list == null) {
                                showEmpty()
                            } else {
                                showComplete()
                            }
                        }
                    }

                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        refreshLayout.W()
                        showError(null)
                    }

                    override fun onEnd(call: Call?) {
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
                // A context that is not an Activity, such as the application, has no task to join,
                // and Android rejects startActivity without FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(this)
            }
        }
    }
}
