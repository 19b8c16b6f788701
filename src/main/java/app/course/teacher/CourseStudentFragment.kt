/*
 * Shows the signed-in student's profile and a paged list of course hour records, and starts a
 * location-checked check-in. onResume fills the profile header from UserLocalData and calls
 * autoRefresh, which runs onRefresh to load the first page; onLoadMore then appends later pages
 * through the same adapter. Pressing the go button fetches the course location and stores it in
 * location, then asks the host activity to locate the device. The LocationListener callbacks
 * compare the device position with that stored point and radius, and either open the scan screen
 * or show the out-of-range dialog.
 */
package app.course.teacher

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import action.StatusAction
import app.adapter.CourseStudentAdapter
import aop.SingleClick
import app.base.BaseAdapter
import app.dialogs.HintDialog
import app.school.DividerDecoration
import app.ui.AppPresenter
import app.ui.AppLocationActivity
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import com.hjq.widget.layout.WrapRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseLocationApi
import com.calnelix.yxt.http.api.CourseStudentHourApi
import com.calnelix.yxt.http.api.ScanApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.UserLocalData
import com.calnelix.yxt.ui.activity.CourseStudentHistoryActivity
import com.calnelix.yxt.ui.activity.HomeActivity
import com.calnelix.yxt.ui.activity.ScanHwActivity
import com.calnelix.yxt.widget.StatusLayout
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.calnelix.yxt.http.glide.GlideApp
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import okhttp3.Call

/**
 * The fragment is its own refresh/load-more, item-click, status and location listener, so each
 * callback below is wired up by passing this.
 */
class CourseStudentFragment : AppPresenter<HomeActivity>(),
    OnRefreshLoadMoreListener, BaseAdapter.OnItemClickListener, StatusAction, AppLocationActivity.LocationListener {

    companion object {

        /**
         * Takes no arguments; the profile comes from UserLocalData and the list from the network
         * once the fragment resumes.
         */
        fun newInstance(): CourseStudentFragment {
            return CourseStudentFragment()
        }
    }

    /**
     * Each view is looked up on first access and may be null, so every use goes through a safe
     * call.
     */
    private val avatarView by lazy { findViewById<ImageView>(R.id.iv_course_student_avatar) }
    private val nameView by lazy { findViewById<TextView>(R.id.tv_course_student_name) }
    private val numberView by lazy { findViewById<TextView>(R.id.tv_course_student_number) }
    private val gradeView by lazy { findViewById<TextView>(R.id.tv_course_student_grade) }
    private val majorView by lazy { findViewById<TextView>(R.id.tv_course_student_major) }
    private val musicalView by lazy { findViewById<TextView>(R.id.tv_course_student_musical) }
    private val goButton by lazy { findViewById<Button>(R.id.btn_course_student_go) }
    private val completionHourView by lazy { findViewById<TextView>(R.id.tv_course_student_completion_hour) }
    private val historyView by lazy { findViewById<TextView>(R.id.tv_course_student_history) }
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.srl_course_student_refresh) }
    private val hintLayout by lazy { findViewById<StatusLayout>(R.id.sl_course_student_hint) }
    private val recyclerView by lazy { findViewById<WrapRecyclerView>(R.id.rv_course_student) }
    /**
     * Null until initView runs, so the list callbacks reach it through safe calls.
     */
    private var adapter: CourseStudentAdapter? = null
    /**
     * Filled from the course location response in onClick and read in onLocationSuccess, so the
     * location callback depends on that response having arrived first.
     */
    private var location: CourseLocationApi.Bean? = null


    override fun getLayoutId(): Int {
        return R.layout.course_student_fragment
    }

    override fun initView() {
        // attachActivity must be non-null here, because both the adapter and the divider builder
        // need it.
        adapter = CourseStudentAdapter(attachActivity!!)
        adapter?.onItemClickListener = this
        recyclerView?.adapter = adapter
        // The divider is transparent, so it only adds dp_10 of space between items.
        recyclerView?.addItemDecoration(DividerDecoration.Builder(attachActivity!!).setColor(resources.getColor(R.color.transparent)).setSize(
            resources.getDimensionPixelOffset(R.dimen.dp_10)).build())
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        setOnClickListener(goButton, historyView)
    }

    override fun initData() {
    }

    override fun isStatusBarEnabled(): Boolean {
        return true
    }


    override fun onResume() {
        super.onResume()
        // Center-crop runs before circle-crop, so the image fills the square before it is rounded.
        avatarView?.run {
            GlideApp.with(this@CourseStudentFragment)
                .load(UserLocalData.getInstance().avatar)
                .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                .into(this)
        }
        nameView?.text = UserLocalData.getInstance().name
        // Shows the label, then the colon string, then the number.
        numberView?.text =
            resources.getString(R.string.common_student_number) + resources.getString(R.string.common_colon) + UserLocalData.getInstance().studentNumber
        gradeView?.text = UserLocalData.getInstance().grade
        majorView?.text = UserLocalData.getInstance().major
        musicalView?.text = UserLocalData.getInstance().musical

        // autoRefresh fires onRefresh, so the list and the completion hours reload on every
        // resume.
        refreshLayout?.autoRefresh()

    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    @SingleClick
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_course_student_go -> {

                //标志为 true 时直接弹框提示，不再请求定位
                if (UserLocalData.getInstance().isGraduate == true) {
                    HintDialog.Builder(attachActivity!!)
                        .setMessage(resources.getString(R.string.mine_go_grad_hint))
                        .setConfirmText(getString(R.string.common_define))
                        .setCancelText(null)
                        .create()
                        .show()
                } else {
                    //获取定位
                    EasyHttp.post(this)
                        .api(CourseLocationApi())
                        .request(object : HttpCallback<HttpData<CourseLocationApi.Bean>>(this) {
                            override fun onEnd(call: Call?) {
                            }

                            override fun onStart(call: Call?) {
                                super.onStart(call)
                            }

                            override fun onSucceed(data: HttpData<CourseLocationApi.Bean>?) {
                                // Longitude is truncated before the test, so 0.7 counts as 0 and
                                // shows the out-of-range dialog, just as a missing longitude does.
                                if (data?.data?.longitude == null || data.data?.longitude?.toInt() == 0) {
                                    hideActivityLoading()
                                    showOutOfRangeDialog()
                                    return
                                }
                                location = data?.data
                                // A latitude that truncates to 0 is reported as an unset location,
                                // with a toast instead of the dialog.
                                if (location?.latitude?.toInt() == 0) {
                                    hideActivityLoading()
                                    toast(R.string.course_location_no_set)
                                    return
                                }
                                // The result returns through onLocationSuccess, onLocationDisabled
                                // or onLocationError on this fragment.
                                attachActivity?.startLocation(this@CourseStudentFragment)
                            }

                            override fun onFail(e: Exception?) {
                                super.onFail(e)
                                hideActivityLoading()
                            }
                        })
                }
            }
            R.id.tv_course_student_history -> {
                // Passes no item id or major id, unlike onItemClick, which passes the tapped row's
                // values.
                CourseStudentHistoryActivity.start(attachActivity!!, null, null)
            }
        }
    }

    override fun onLocationSuccess(currentLatLng: DPoint?) {
        hideActivityLoading()
        // The target is the course point stored by onClick, not the device position.
        val foundLatLng = DPoint(location?.latitude!!, location?.longitude!!)
        var distance = CoordinateConverter.calculateLineDistance(currentLatLng, foundLatLng)

        // With a radius of 200 and a distance of 150, the scan screen opens; at 250 the dialog
        // appears. A distance equal to the radius counts as inside.
        if (distance <= location?.radius!!) {
            attachActivity?.run {
                // Starts the scan screen with the course type and an id of 0.
                ScanHwActivity.start(this, type = ScanApi.TYPE_COURSE, id = 0)
            }
        } else {
            showOutOfRangeDialog()
        }
    }

    /**
     * A disabled location service gives the same out-of-range message as a failed distance check.
     */
    override fun onLocationDisabled() {
        hideActivityLoading()
        showOutOfRangeDialog()
    }

    /**
     * A location error is handled like being out of range, so the user never reaches the scan
     * screen without a position.
     */
    override fun onLocationError() {
        hideActivityLoading()
        showOutOfRangeDialog()
    }

    /**
     * 显示超出范围弹框
     */
    private fun showOutOfRangeDialog() {
        hideActivityLoading()
        HintDialog.Builder(attachActivity!!)
            .setMessage(resources.getString(R.string.course_student_range_out_of))
            .setConfirmText(getString(R.string.common_confirm))
            .setCancelText(null)
            .create()
            .show()
    }

    /**
     * The item is cast to ListBean, so the adapter must hold only that type.
     */
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val item =
            adapter?.getItem(position) as CourseStudentHourApi.Bean.ListBean
        CourseStudentHistoryActivity.start(attachActivity!!, item.id, item.majorId)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        EasyHttp.get(this)
            .api(CourseStudentHourApi().apply {
                // updatePage runs before getPage inside apply, so the page number sent is the one
                // the adapter holds after updating.
                adapter?.updatePage()
                withPageNum(adapter?.getPage())
            })
            .request(object : HttpCallback<HttpData<CourseStudentHourApi.Bean>>(this) {
                override fun onFail(e: Exception?) {
                    refreshLayout.finishLoadMore()
                }

                override fun onSucceed(data: HttpData<CourseStudentHourApi.Bean>?) {
                    refreshLayout.finishLoadMore()
                    adapter?.let { adapter ->
                        adapter.appendItems(data?.data?.getList())
                        // isLastPage is checked after appending and decides whether load-more
                        // stays enabled.
                        refreshLayout.setNoMoreData(adapter.isLastPage())
                    }
                }

                override fun onStart(call: Call?) {
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        EasyHttp.get(this)
            .api(CourseStudentHourApi().apply {
                adapter?.clear()
                // The adapter is cleared before getPage is read, so the request uses the page the
                // adapter reports right after clearing.
                withPageNum(adapter?.getPage())
            })
            .request(object : HttpCallback<HttpData<CourseStudentHourApi.Bean>>(this) {
                override fun onFail(e: Exception?) {
                    refreshLayout.finishRefresh()
                    // Puts the status layout into its retry state.
                    showRetry(null)
                }

                override fun onSucceed(data: HttpData<CourseStudentHourApi.Bean>?) {
                    // With completionHour 12 the text reads as the label, then "（", 12, the joint
                    // string, and "）".
                    completionHourView?.text =
                        resources.getString(R.string.course_completion_hour) + "（" + data?.data?.completionHour + resources.getString(
                            R.string.course_joint
                        ) + "）"
                    adapter?.run {
                        // Clears again before setItems, so the list holds only this response.
                        clear()
                        setItems(data?.data?.getList())
                        refreshLayout.finishRefresh()
                        // A null list with non-null data gives a size of null, which is not 0, so
                        // it still shows content. Only an empty list or missing data goes to
                        // showEmpty.
                        if (data?.data?.getList()?.size != 0 && data?.data != null) {
                            showContent()
                        } else {
                            showEmpty()
                        }
                    }
                }

                override fun onStart(call: Call?) {
                }
            })
    }
}
