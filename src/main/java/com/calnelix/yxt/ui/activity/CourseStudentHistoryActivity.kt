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
import app.ui.AppActivity
import com.hjq.widget.layout.WrapRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseStudentHistoryAllApi
import com.calnelix.yxt.http.api.CourseStudentHistoryApi
import com.calnelix.yxt.http.api.CourseStudentHourApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.widget.StatusLayout
import decoration.ListItemDecoration
import okhttp3.Call

class CourseStudentHistoryActivity : AppActivity(), StatusAction, da.c_2.d_2, rc.h_2 {

    companion object {
        /**
         * These keys are written by start() and read back in initData(), so both sides must keep
         * using the same constants.
         */
        const val USER_ID_KEY = "userId"
        const val MAJOR_ID_KEY = "majorId"

        @Log
        fun start(context: Context, userId: String?, majorId: String?) {
            val intent = Intent(context, CourseStudentHistoryActivity::class.java)
            intent.putExtra(USER_ID_KEY, userId)
            intent.putExtra(MAJOR_ID_KEY, majorId)
            // Starting an activity from a non-Activity context, such as an application or service,
            // requires FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

    }

    private val refreshLayout: SmartRefreshLayout? by lazy {findViewById(R.id.srl_course_student_history_refresh)}
    private val hintLayout: StatusLayout? by lazy {findViewById(R.id.sl_course_student_history_hint)}
    private val recyclerView: WrapRecyclerView? by lazy {findViewById(R.id.rv_course_student_history)}

    private var userId: String? = null
    private var majorId: String? = null
    private var adapter: CourseHourListAdapter? = null

    override fun getLayoutId(): Int = R.layout.course_student_activity

    override fun isStatusBarDarkFont(): Boolean = false

    override fun initData() {
        userId = getString(USER_ID_KEY)
        majorId = getString(MAJOR_ID_KEY)
    }
    override fun initView() {
        adapter = CourseHourListAdapter(this)
        adapter?.w(this)
        recyclerView?.adapter = adapter
        // Items are separated by a transparent gap of dp_10, so only spacing shows between them.
        recyclerView?.addItemDecoration(ListItemDecoration.Builder(this)
            .setColor(resources.getColor(R.color.transparent))
            .setSize(resources.getDimensionPixelOffset(R.dimen.dp_10))
            .build())
        refreshLayout?.s0(this)
        refreshLayout?.G()
    }

    // Reloads the list
    override fun L(refreshLayout: oc.f_2) {
        // A null or empty userId selects the unfiltered history request; otherwise the request is
        // filtered by member and major, and majorId may still be null.
        if (userId.isNullOrEmpty()) {
            // clear() runs before page is read, so the request carries the page value as it stands
            // after the adapter is cleared.
            ja.b_2.j(this).d(CourseStudentHistoryAllApi().also { it.withPageNum(adapter?.run { clear(); page }) }).s(object : qa.a_2<HttpData<CourseStudentHistoryApi.Bean>>(this) {

                override fun I(data: HttpData<CourseStudentHistoryApi.Bean>?) {
                    adapter?.let {
                        // Old items are dropped before the new list is set, so a reload never
                        // mixes results from two requests.
                        it.clear()
                        it.items = data?.data?.list
                        refreshLayout.W()
                        // A null list and an empty list both show the empty state instead of the
                        // content.
                        if (data?.data?.list?.size == 0 || data?.data?.list == null) {
                            showEmpty()
                        } else {
                            showContent()
                        }
                    }
                }

                override fun N0(e1: Exception?) {
                    super.N0(e1)
                    refreshLayout.W()
                    showError(null)
                }
            })
        } else {
            ja.b_2.f(this).d(CourseStudentHistoryApi().also {
                it.withPageNum(adapter?.run { clear(); page })
                it.setMemberId(userId)
                it.setMajorId(majorId)
            }).s(object : qa.a_2<HttpData<CourseStudentHistoryApi.Bean>>(this) {

                override fun I(data: HttpData<CourseStudentHistoryApi.Bean>?) {
                    adapter?.let {
                        it.clear()
                        it.items = data?.data?.list
                        refreshLayout.W()
                        if (data?.data?.list?.size == 0 || data?.data?.list == null) {
                            showEmpty()
                        } else {
                            showContent()
                        }
                    }
                }

                override fun N0(e1: Exception?) {
                    super.N0(e1)
                    refreshLayout.W()
                    showError(null)
                }
            })
        }

    }

    // Loads the next page
    override fun A(refreshLayout: oc.f_2) {
        if (userId.isNullOrEmpty()) {
            // updatePage() runs before page is read, so this request asks for the page after the
            // one already shown.
            ja.b_2.j(this).d(CourseStudentHistoryAllApi().also { it.withPageNum(adapter?.run { updatePage(); page }) }).s(object : qa.a_2<HttpData<CourseStudentHistoryApi.Bean>>(this) {

                override fun I(data: HttpData<CourseStudentHistoryApi.Bean>?) {
                    refreshLayout.i()
                    adapter?.let {
                        it.appendItems(data?.data?.list)
                        refreshLayout.b(it.isLastPage)
                    }
                }

                override fun N0(e1: Exception?) {
                    super.N0(e1)
                    refreshLayout.i()
                }

                // This empty override means the base class's handling of this callback never runs
                // for next-page requests, while the reload requests keep it.
                override fun j0(call: Call?) {}
            })
        } else {
            ja.b_2.f(this).d(CourseStudentHistoryApi().also {
                it.withPageNum(adapter?.run { updatePage(); page })
                it.setMemberId(userId)
                it.setMajorId(majorId)
            }).s(object : qa.a_2<HttpData<CourseStudentHistoryApi.Bean>>(this) {

                override fun I(data: HttpData<CourseStudentHistoryApi.Bean>?) {
                    refreshLayout.i()
                    adapter?.let {
                        it.appendItems(data?.data?.list)
                        refreshLayout.b(it.isLastPage)
                    }
                }

                override fun N0(e1: Exception?) {
                    super.N0(e1)
                    refreshLayout.i()
                }

                override fun j0(call: Call?) {}
            })
        }
    }

    override fun getStatusLayout(): StatusLayout? {
        // The background is reset to transparent every time the status layout is requested.
        hintLayout?.setLayoutBackground(ColorDrawable(Color.TRANSPARENT))
        return hintLayout
    }

    override fun y(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val bean = adapter?.getItem(position) as CourseStudentHourApi.Bean.ListBean?
        CourseStudentDetailActivity.start(this@CourseStudentHistoryActivity, bean?.id)
    }
}
