/*
 * Shows a teacher's profile and a paged list of completed course hours, and shows a course code
 * only after a location check. onResume fills the header from UserLocalData and calls autoRefresh,
 * which leads to onRefresh; onLoadMore adds later pages to the same TeacherAdapter, and both
 * requests read its page counter. The go button fetches the course location into the location
 * field and then asks the host activity for a device fix. The LocationListener callbacks compare
 * that fix with the field and either go on to pickMajor and showCourseCode or show the
 * out-of-range dialog. StatusAction draws empty, retry and content states into hintLayout.
 */
package app.course.teacher

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import action.StatusAction
import app.adapter.TeacherAdapter
import aop.SingleClick
import app.base.BaseAdapter
import app.dialogs.CourseCodeDialog
import app.dialogs.HintDialog
import app.dialogs.OptionsPicker
import com.hjq.http.listener.HttpCallback
import com.calnelix.yxt.http.glide.GlideApp
import app.school.DividerDecoration
import app.ui.AppPresenter
import app.ui.AppLocationActivity
import com.bumptech.glide.load.MultiTransformation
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
import com.hjq.http.EasyHttp
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.scwang.smart.refresh.layout.api.RefreshLayout
import okhttp3.Call
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Teacher page: shows the teacher's profile and completed course hours, and after a
 * location check opens the course code of a chosen major.
 */
class CourseTeacherFragment: AppPresenter<HomeActivity>(),
        OnRefreshLoadMoreListener,
        BaseAdapter.OnItemClickListener,
        StatusAction,
        AppLocationActivity.LocationListener{

    companion object Factory {
        /**
         * Returns a new fragment with no arguments; all state comes from UserLocalData and the
         * requests.
         */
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

    /**
     * Set in initView, so it is null before that. It is shared by the list, the page counter used
     * by both requests and onItemClick.
     */
    private var adapter: TeacherAdapter? = null

    override fun getLayoutId(): Int = R.layout.course_teacher_fragment

    override fun isStatusBarEnabled(): Boolean = true

    /**
     * Left empty because loading happens on every onResume through autoRefresh, not once at
     * creation.
     */
    override fun initData() {

    }

    override fun initView() {
        adapter = TeacherAdapter(attachActivity!!).apply {
            onItemClickListener = this@CourseTeacherFragment
        }

        // Inside run, a bare adapter resolves to the RecyclerView's own property, so the
        // fragment's field has to be named with the qualified this on the right-hand side.
        recyclerView?.run{
            adapter = this@CourseTeacherFragment.adapter
            // A transparent 10dp divider only adds a gap between items.
            addItemDecoration(DividerDecoration.Builder(attachActivity!!)
                    .setColor(this@CourseTeacherFragment.resources.getColor(R.color.transparent))
                    .setSize(this@CourseTeacherFragment.resources.getDimensionPixelOffset(R.dimen.dp_10))
                    .build())
        }

        refreshLayout?.setOnRefreshLoadMoreListener(this)

        // Both views send their clicks to onClick, which tells them apart by view id.
        setOnClickListener(goButton, historyView)
    }

    override fun onResume() {
        super.onResume()

        // The header is filled again on every resume, so changes made to UserLocalData elsewhere
        // appear when the fragment comes back.
        avatarView?.run{
            GlideApp.with(this@CourseTeacherFragment)
                    .load(UserLocalData.getInstance().avatar)
                    .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                    .into(this)
        }
        nameView?.text = UserLocalData.getInstance().name
        // Builds the label, then the colon string, then the job number, with no spaces between
        // them.
        numberView?.text = "${resources.getString(R.string.common_job_number)}${resources.getString(R.string.common_colon)}${UserLocalData.getInstance().jobNumber}"
        majorView?.text = UserLocalData.getInstance().major

        // Starts a refresh, which calls onRefresh, so the list reloads from the first page each
        // time the fragment resumes.
        refreshLayout?.autoRefresh()
    }

    @SingleClick
    override fun onClick(view: View) {
        when(view.id){
            R.id.btn_course_teacher_go -> EasyHttp.post(this@CourseTeacherFragment)
                    .api(CourseLocationApi())
                    .request(object : HttpCallback<HttpData<CourseLocationApi.Bean>>(this@CourseTeacherFragment){
                        // Keeps the base start behaviour; only the end and failure paths differ
                        // from the defaults.
                        override fun onStart(call: Call?) {
                            super.onStart(call)
                        }

                        // Clears the activity loading state that would otherwise stay up, because
                        // onEnd is left empty.
                        override fun onFail(e: Exception?) {
                            super.onFail(e)
                            hideActivityLoading()
                        }

                        override fun onSucceed(data: HttpData<CourseLocationApi.Bean>?) {
                            // toInt truncates, so a longitude of 0.7 becomes 0 and goes the same
                            // way as a missing one: the out-of-range dialog, not the not-set
                            // toast.
                            data?.data?.longitude?.toInt().run {
                                if (this == null || this == 0){
                                    hideActivityLoading()
                                    showOutOfRange()
                                } else {
                                    // Stored before the latitude check and before locating,
                                    // because onLocationSuccess reads latitude, longitude and
                                    // radius from this field.
                                    location = data?.data

                                    // A zero latitude means the course position has not been set,
                                    // so no device location is requested.
                                    if (location?.latitude?.toInt() == 0){
                                        hideActivityLoading()
                                        toast(R.string.course_location_no_set)
                                    } else {
                                        // the loading state stays until the location result arrives
                                        attachActivity?.startLocation(this@CourseTeacherFragment)
                                    }
                                }
                            }
                        }

                        // Overridden empty so the base end handling does not run. The loading
                        // state is cleared later by the location callbacks or by the branches
                        // above.
                        override fun onEnd(call: Call?) {}
                    })
            R.id.tv_course_teacher_history -> CourseTeacherHistoryActivity.start(attachActivity!!, null, null)
        }
    }

    private fun pickMajor(){
        val majorBeans = UserLocalData.getInstance().majors
        // More than one major opens a picker, exactly one goes straight to the code, and an empty
        // list does nothing.
        if (majorBeans.size > 1){
            OptionsPicker<MajorBean>(attachActivity!!).setTitle("专业选择")
                    .setOptions(majorBeans)
                    .setCurrentItem(0)
                    .setOptionListener(object : OptionsPicker.OnSelectListener{
                        override fun onSelect(option: String?, vararg positions: Int) {
                            // Only the first picker position is used, and it indexes the majors
                            // list as read again from UserLocalData.
                            showCourseCode(UserLocalData.getInstance().majors[positions[0]])
                        }
                    }).show()
        } else if (majorBeans.size == 1){
            if (majorBeans?.get(0) != null){
                showCourseCode(majorBeans[0]!!)
            }
        }
    }

    private fun showCourseCode(major: MajorBean){
        EasyHttp.post(this@CourseTeacherFragment)
                .api(CourseCodeApi().apply {
                    // The code is requested for the chosen major's id, so each major has its own
                    // code.
                    setMajorId(major.id)
                })
                .request(object : HttpCallback<HttpData<CourseCodeApi.Bean>>(this@CourseTeacherFragment){
                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                    }

                    override fun onSucceed(data: HttpData<CourseCodeApi.Bean>?) {
                        // The dialog title joins the teacher's name, a teacher label and, in
                        // full-width brackets, the major name with a course label. The countdown
                        // gets the remaining seconds together with the start flag.
                        CourseCodeDialog.Builder(attachActivity!!)
                                .setMajor("${UserLocalData.getInstance().name}${resources.getString(R.string.common_teacher)}（${major.name}${resources.getString(R.string.common_course)}）")
                                .setCode(data?.data?.qrCode)
                                .setCountdown(data?.data?.remainderSeconds, data?.data?.startFlag)
                                .setTime(data?.data?.dateLabel)
                                .show()
                    }
                })
    }

    override fun showEmpty() {
        // Each StatusAction override below routes to the interface's default through the qualified
        // super, which draws into the layout returned by getStatusLayout.
        super<StatusAction>.showEmpty()
    }

    override fun showStatus(@DrawableRes iconId: Int, @StringRes resId: Int, listener: StatusLayout.OnRetryListener?) {
        super<StatusAction>.showStatus(iconId, resId, listener)
    }

    override fun showLoading(listener: StatusLayout.OnRetryListener?) {
        super<StatusAction>.showLoading(listener)
    }

    /**
     * The StatusLayout that all of the status overrides above draw into.
     */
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

    override fun showRetry(listener: StatusLayout.OnRetryListener?) {
        super<StatusAction>.showRetry(listener)
    }

    override fun showContent() {
        super<StatusAction>.showContent()
    }

    override fun showToast(id: Int) {
        super<StatusAction>.showToast(id)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        EasyHttp.get(this@CourseTeacherFragment)
                .api(CourseTeacherHourApi().apply {
                    // clear runs inside apply before getPage is read, so the page number sent is
                    // the one the adapter reports after being emptied.
                    adapter?.clear()
                    withPageNum(adapter?.getPage())
                })
                .request(object : HttpCallback<HttpData<CourseTeacherHourApi.Bean>>(this@CourseTeacherFragment){
                    override fun onStart(call: Call?) {}

                    override fun onFail(e: Exception?) {
                        // The refresh indicator is stopped before the retry state appears. Its
                        // listener is null, so tapping retry does nothing here, and the user pulls
                        // to refresh again.
                        refreshLayout.finishRefresh()
                        showRetry(null)
                    }

                    override fun onSucceed(data: HttpData<CourseTeacherHourApi.Bean>?) {
                        // The total is rewritten on every refresh, and completionHour is placed in
                        // brackets between the two labels.
                        completionHourView?.text = "${this@CourseTeacherFragment.resources.getString(R.string.course_completion_hour)}（${data?.data?.completionHour}${this@CourseTeacherFragment.resources.getString(R.string.course_joint)}）"

                        adapter?.run{
                            clear()
                            setItems(data?.data?.getList())
                            refreshLayout.finishRefresh()
                            // The empty state is chosen when the body has no data or its list has
                            // zero entries; otherwise the list is shown.
                            if (data?.data?.getList()?.size == 0 || data?.data == null){
                                showEmpty()
                            } else {
                                showContent()
                            }
                        }
                    }
                })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        EasyHttp.get(this@CourseTeacherFragment)
                .api(CourseTeacherHourApi().apply {
                    // The page is advanced before it is read, so each load-more asks for the page
                    // after the last one requested.
                    adapter?.updatePage()
                    withPageNum(adapter?.getPage())
                })
                .request(object : HttpCallback<HttpData<CourseTeacherHourApi.Bean>>(this@CourseTeacherFragment){
                    override fun onStart(call: Call?) {}

                    override fun onFail(e: Exception?) {
                        refreshLayout.finishLoadMore()
                    }

                    override fun onSucceed(data: HttpData<CourseTeacherHourApi.Bean>?) {
                        refreshLayout.finishLoadMore()
                        adapter?.run{
                            appendItems(data?.data?.getList())
                            // Once the adapter reports the last page, the footer stops offering to
                            // load more until the next refresh.
                            refreshLayout.setNoMoreData(isLastPage())
                        }
                    }
                })
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // Items are cast to ListBean, so the adapter must hold only that type.
        val bean = adapter?.getItem(position) as CourseTeacherHourApi.Bean.ListBean
        // Opens the history for this record and its major. The history text view opens the same
        // screen with both ids null.
        CourseTeacherHistoryActivity.start(attachActivity!!, bean.id, bean.majorId)
    }

    /**
     * Holds the course position and radius from the last successful location request; it stays
     * null until the go button succeeds.
     */
    private var location: CourseLocationApi.Bean? = null

    /**
     * Shared by four outcomes: missing longitude, a fix beyond the radius, location disabled and
     * location error.
     */
    private fun showOutOfRange(){
        HintDialog.Builder(attachActivity!!)
                .setMessage(resources.getString(R.string.course_teacher_range_out_of))
                .setConfirmText(getString(R.string.common_confirm))
                .setCancelText(null)
                .create()
                .show()
    }

    override fun onLocationSuccess(point: DPoint?) {
        hideActivityLoading()
        // Straight-line distance between the device fix and the stored course point, compared with
        // the radius from the same response.
        val distance = CoordinateConverter.calculateLineDistance(point,
                DPoint(location?.latitude!!, location?.longitude!!))
        // only within the course radius may a course code be shown
        if (distance <= location?.radius!!){
            pickMajor()
        } else {
            showOutOfRange()
        }
    }

    /**
     * A teacher who cannot be located gets the same dialog as one who is too far away.
     */
    override fun onLocationDisabled() {
        hideActivityLoading()
        showOutOfRange()
    }

    override fun onLocationError() {
        // The loading state is cleared first, because onEnd of the location request left it
        // visible.
        hideActivityLoading()
        showOutOfRange()
    }
}
