package com.calnelix.yxt.ui.activity

import action.StatusAction
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import aop.Log
import app.AppActivity
import base.RecyclerAdapter
import bh.h_2
import com.hjq.widget.layout.WrapRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseTeacherHourApi
import com.calnelix.yxt.http.api.PageRequestApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.widget.StatusLayout
import course.CourseTeacherHourAdapter
import decoration.DividerDecoration
import okhttp3.Call

/**
 * Paged list of teacher course hours. Refresh reloads from the reset page; loading more appends
 * the next page.
 */
class CourseTeacherAllHistoryActivity : AppActivity(), h_2, RecyclerAdapter.OnItemClickListener, StatusAction {
    private var userId: String? = null
    private var majorId: String? = null
    private var adapter: CourseTeacherHourAdapter? = null

    companion object {
        const val KEY_USER_ID = "userId"
        const val KEY_MAJOR_ID = "majorId"

        @Log
        fun start(context: Context, userId: String?, majorId: String?) {
            val intent = Intent(context, CourseTeacherAllHistoryActivity::class.java)
            intent.putExtra(KEY_USER_ID,userId)
            intent.putExtra(KEY_MAJOR_ID,majorId)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Lazy, so findViewById runs at first use, not at construction when no layout is set yet.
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

        val tempAdapter = CourseTeacherHourAdapter(this)
        // Stored before the list is wired up, because the refresh and load-more callbacks read
        // this field.
        adapter = tempAdapter
        tempAdapter.setOnItemClickListener(this)
        getRecyclerView()?.adapter = adapter
        getRecyclerView()?.addItemDecoration(
            DividerDecoration.Builder(this)
                .color(resources.getColor(R.color.transparent))
                .size(resources.getDimensionPixelOffset(R.dimen.dp_10))
                .build()
        )

        getRefreshLayout()?.r0(this)
        getRefreshLayout()?.G()
    }

    override fun isStatusBarEnabled(): Boolean {
        return false
    }


    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val item = adapter?.getItem(position)
        CourseTeacherHistoryActivity.start(this,item?.id,item?.majorId)
    }

    override fun N(refreshLayout: yg.f_2) {
        val get = la.b_2.f(this)
        val api: PageRequestApi = CourseTeacherHourApi()
        // Reset before the page is put on the request, so a refresh ignores how far loading more
        // had gone.
        adapter?.resetPageNumber()
        api.setPage(adapter?.getPageNumber())
        get.d(api)
            .s(object : sa.a_2<HttpData<CourseTeacherHourApi.Bean>>(this) {

                override fun M0(e: Exception?) {
                    refreshLayout.V()
                    // Only a failed refresh shows the error state. A failed load-more keeps the
                    // items already shown.
                    showError(null)
                }
                override fun L(data: HttpData<CourseTeacherHourApi.Bean>?) {
                    adapter?.let {
                        // Reset again on arrival because load-more shares this page number and may
                        // have advanced it while the refresh was in flight.
                        it.resetPageNumber()
                        it.setData(data?.data?.list)
                        refreshLayout.V()
                        // Empty state when the response has no data object or its list has zero
                        // items.
                        if (data?.data?.list?.size == 0||data?.data==null) {
                            showEmpty()
                        } else {
                            showComplete()
                        }
                    }
                }
                override fun n0(call: Call?) {}
            })
    }

    override fun f(refreshLayout: yg.f_2) {
        val get = la.b_2.f(this)
        val api: PageRequestApi = CourseTeacherHourApi()
        // The page number advances before the request is sent.
        adapter?.nextPageNumber()
        api.setPage(adapter?.getPageNumber())
        get.d(api)
            .s(object : sa.a_2<HttpData<CourseTeacherHourApi.Bean>>(this) {

                override fun M0(e: Exception?) {
                    refreshLayout.h()
                }
                override fun L(data: HttpData<CourseTeacherHourApi.Bean>?) {
                    refreshLayout.h()
                    adapter?.let {
                        it.addData(data?.data?.list)
                        refreshLayout.a(it.isLastPage())
                    }
                }
                override fun n0(call: Call?) {}
            })
    }

    override fun getStatusView(): StatusLayout? {
        // 透明背景
        getStatusLayout()?.setLayoutBackground(ColorDrawable(0))
        return getStatusLayout()
    }

    private fun getStatusLayout(): StatusLayout? {
        return statusLayoutLazy.value
    }

    private fun getRecyclerView(): WrapRecyclerView? {
        return recyclerViewLazy.value
    }

    private fun getRefreshLayout(): SmartRefreshLayout? {
        return refreshLayoutLazy.value
    }
}
