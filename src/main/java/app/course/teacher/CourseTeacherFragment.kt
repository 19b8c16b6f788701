package app.course.teacher

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.action.StatusAction
import app.adapter.TeacherAdapter
import app.aop.SingleClick
import app.base.BaseAdapter
import app.dialogs.CourseCodeDialog
import app.dialogs.HintDialog
import app.dialogs.OptionsPicker
import app.http.LifecycleHttpCallback
import app.image.ImageLoader
import app.school.DividerDecoration
import app.ui.AppFragment
import app.ui.AppLocationActivity
import b5.g_2
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import com.hjq.widget.layout.WrapRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseCodeApi
import com.calnelix.yxt.http.api.CourseLocationApi
import com.calnelix.yxt.http.api.CourseTeacherHourApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.MajorBean
import com.calnelix.yxt.http.model.UserLocalData
import com.calnelix.yxt.ui.activity.CourseTeacherHistoryActivity
import com.calnelix.yxt.ui.activity.HomeActivity
import com.calnelix.yxt.widget.StatusLayout
import ja.b_2
import l5.l_2
import l5.n_2
import oc.f_2
import okhttp3.Call
import rc.h_2

/**
 * Teacher page: shows the teacher's profile and completed course hours, and after a
 * location check opens the course code of a chosen major.
 */
class CourseTeacherFragment: AppFragment<HomeActivity>(),
        h_2,
        BaseAdapter.OnItemClickListener,
        StatusAction,
        AppLocationActivity.LocationListener{

    companion object Factory {
        fun create(): CourseTeacherFragment = CourseTeacherFragment()
    }

    private val avatarView by lazy{ findViewById<ImageView>(R.id.iv_course_teacher_avatar) }
    private val nameView by lazy{ findViewById<TextView>(R.id.tv_course_teacher_name) }
    private val numberView by lazy{ findViewById<TextView>(R.id.tv_course_teacher_number) }
    private val majorView by lazy{ findViewById<TextView>(R.id.tv_course_teacher_major) }
    private val goButton by lazy{ findViewById<Button>(R.id.btn_course_teacher_go) }
    private val completionHourView by lazy{ findViewById<TextView>(R.id.tv_course_teacher_completion_hour) }
    private val historyView by lazy{ findViewById<TextView>(R.id.tv_course_teacher_history) }
    private val refreshLayout by lazy{ findViewById<SmartRefreshLayout>(R.id.srl_course_teacher_refresh) }
    private val hintLayout by lazy{ findViewById<StatusLayout>(R.id.sl_course_teacher_hint) }
    private val recyclerView by lazy{ findViewById<WrapRecyclerView>(R.id.rv_course_teacher) }

    private var adapter: TeacherAdapter? = null

    override fun getLayoutId(): Int = R.layout.course_teacher_fragment

    override fun isStatusEnabled(): Boolean = true

    override fun initData() {

    }

    override fun setupViews() {
        adapter = TeacherAdapter(attachActivity!!).apply {
            onItemClickListener = this@CourseTeacherFragment
        }

        recyclerView?.run{
            adapter = this@CourseTeacherFragment.adapter
            addItemDecoration(DividerDecoration.Builder(attachActivity!!)
                    .setColor(this@CourseTeacherFragment.resources.getColor(R.color.transparent))
                    .setSize(this@CourseTeacherFragment.resources.getDimensionPixelOffset(R.dimen.dp_10))
                    .build())
        }

        refreshLayout?.s0(this)

        setOnClickListener(goButton, historyView)
    }

    override fun onResume() {
        super.onResume()

        avatarView?.run{
            ImageLoader.with(this@CourseTeacherFragment)
                    .q(UserLocalData.current().avatar)
                    .J0(g_2(l_2(), n_2()))
                    .k1(this)
        }
        nameView?.text = UserLocalData.current().name
        numberView?.text = "${resources.getString(R.string.common_job_number)}${resources.getString(R.string.common_colon)}${UserLocalData.current().jobNumber}"
        majorView?.text = UserLocalData.current().majorName

        refreshLayout?.G()
    }

    @SingleClick
    override fun onClick(view: View) {
        when(view.id){
            R.id.btn_course_teacher_go -> b_2.j(this@CourseTeacherFragment)
                    .d(CourseLocationApi())
                    .s(object : LifecycleHttpCallback<HttpData<CourseLocationApi.Bean>>(this@CourseTeacherFragment){
                        override fun j0(call: Call?) {
                            super.j0(call)
                        }

                        override fun N0(e: Exception?) {
                            super.N0(e)
                            hideLoading()
                        }

                        override fun I(data: HttpData<CourseLocationApi.Bean>?) {
                            data?.data?.longitude?.toInt().run {
                                if (this == null || this == 0){
                                    hideLoading()
                                    showOutOfRange()
                                } else {
                                    location = data?.data

                                    if (location?.latitude?.toInt() == 0){
                                        hideLoading()
                                        toast(R.string.course_location_no_set)
                                    } else {
                                        // the loading state stays until the location result arrives
                                        attachActivity?.requestLocation(this@CourseTeacherFragment)
                                    }
                                }
                            }
                        }

                        override fun c1(call: Call?) {}
                    })
            R.id.tv_course_teacher_history -> CourseTeacherHistoryActivity.start(attachActivity!!, null, null)
        }
    }

    private fun pickMajor(){
        val majorBeans = UserLocalData.current().majors
        if (majorBeans.size > 1){
            OptionsPicker<MajorBean>(attachActivity!!).setTitle("专业选择")
                    .setOptions(majorBeans)
                    .setCurrentItem(0)
                    .setOptionListener(object : OptionsPicker.OnSelectListener{
                        override fun onSelect(option: String?, vararg positions: Int) {
                            showCourseCode(UserLocalData.current().majors[positions[0]])
                        }
                    }).show()
        } else if (majorBeans.size == 1){
            if (majorBeans?.get(0) != null){
                showCourseCode(majorBeans[0]!!)
            }
        }
    }

    private fun showCourseCode(major: MajorBean){
        b_2.j(this@CourseTeacherFragment)
                .d(CourseCodeApi().apply {
                    majorId = major.id
                })
                .s(object : LifecycleHttpCallback<HttpData<CourseCodeApi.Bean>>(this@CourseTeacherFragment){
                    override fun N0(e: Exception?) {
                        super.N0(e)
                    }

                    override fun I(data: HttpData<CourseCodeApi.Bean>?) {
                        CourseCodeDialog.Builder(attachActivity!!)
                                .setMajor("${UserLocalData.current().name}${resources.getString(R.string.common_teacher)}（${major.name}${resources.getString(R.string.common_course)}）")
                                .setCode(data?.data?.qrCode)
                                .setCountdown(data?.data?.remainderSeconds, data?.data?.isStartFlag)
                                .setTime(data?.data?.dateLabel)
                                .onDetach()
                    }
                })
    }

    override fun showEmpty() {
        super<StatusAction>.showEmpty()
    }

    override fun showStatus(@DrawableRes iconId: Int, @StringRes resId: Int, listener: StatusLayout.OnRetryListener?) {
        super<StatusAction>.showStatus(iconId, resId, listener)
    }

    override fun showLoading(listener: StatusLayout.OnRetryListener?) {
        super<StatusAction>.showLoading(listener)
    }

    override fun getStatusLayout(): StatusLayout? = hintLayout

    override fun showPlaceholder(drawable: Drawable?) {
        super<StatusAction>.showPlaceholder(drawable)
    }

    override fun showMessage(
        drawable: Drawable?,
        string: CharSequence?,
        listener: StatusLayout.OnRetryListener?
    ) {
        super<StatusAction>.showMessage(drawable, string, listener)
    }

    override fun showRetry() {
        super<StatusAction>.showRetry()
    }

    override fun showContent() {
        super<StatusAction>.showContent()
    }

    override fun showToast(id: Int) {
        super<StatusAction>.showToast(id)
    }

    override fun L(refreshLayout: f_2) {
        b_2.f(this@CourseTeacherFragment)
                .d(CourseTeacherHourApi().apply {
                    adapter?.clear()
                    withPageNum(adapter?.page)
                })
                .s(object : LifecycleHttpCallback<HttpData<CourseTeacherHourApi.Bean>>(this@CourseTeacherFragment){
                    override fun j0(call: Call?) {}

                    override fun N0(e: Exception?) {
                        refreshLayout.W()
                        showLoading(null)
                    }

                    override fun I(data: HttpData<CourseTeacherHourApi.Bean>?) {
                        completionHourView?.text = "${this@CourseTeacherFragment.resources.getString(R.string.course_completion_hour)}（${data?.data?.completionHour}${this@CourseTeacherFragment.resources.getString(R.string.course_joint)}）"

                        adapter?.run{
                            clear()
                            setItems(data?.data?.list)
                            refreshLayout.W()
                            if (data?.data?.list?.size == 0 || data?.data == null){
                                showEmpty()
                            } else {
                                showContent()
                            }
                        }
                    }
                })
    }

    override fun A(refreshLayout: f_2) {
        b_2.f(this@CourseTeacherFragment)
                .d(CourseTeacherHourApi().apply {
                    adapter?.updatePage()
                    withPageNum(adapter?.page)
                })
                .s(object : LifecycleHttpCallback<HttpData<CourseTeacherHourApi.Bean>>(this@CourseTeacherFragment){
                    override fun j0(call: Call?) {}

                    override fun N0(e: Exception?) {
                        refreshLayout.i()
                    }

                    override fun I(data: HttpData<CourseTeacherHourApi.Bean>?) {
                        refreshLayout.i()
                        adapter?.run{
                            appendItems(data?.data?.list)
                            refreshLayout.b(isLastPage)
                        }
                    }
                })
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val bean = adapter?.getItem(position) as CourseTeacherHourApi.Bean.ListBean
        CourseTeacherHistoryActivity.start(attachActivity!!, bean.id, bean.majorId)
    }

    private var location: CourseLocationApi.Bean? = null

    private fun showOutOfRange(){
        HintDialog.Builder(attachActivity!!)
                .setMessage(resources.getString(R.string.course_teacher_range_out_of))
                .setConfirmText(getString(R.string.common_confirm))
                .setCancelText(null)
                .create()
                .show()
    }

    override fun onLocationSuccess(point: DPoint?) {
        hideLoading()
        val distance = CoordinateConverter.calculateLineDistance(point,
                DPoint(location?.latitude!!, location?.longitude!!))
        // only within the course radius may a course code be shown
        if (distance <= location?.radius!!){
            pickMajor()
        } else {
            showOutOfRange()
        }
    }

    override fun onLocationDisabled() {
        hideLoading()
        showOutOfRange()
    }

    override fun onLocationError() {
        hideLoading()
        showOutOfRange()
    }
}
