/*
 * Shows one course's details to a student, looked up by the course id passed in the launching
 * intent. start builds that intent, and initData reads the id and posts a detail request. The
 * success callback fills the views and keeps the response bean in courseDetail, which onClick
 * later reads to open a preview of the summary image. Each view is found lazily and typed as
 * nullable, so safe calls skip any view the layout lacks. The summary section appears only when
 * there is summary text; otherwise the empty layout is shown.
 */
package com.calnelix.yxt.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import aop.Log
import aop.SingleClick
import app.ui.AppActivity
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseStudentDetailApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.glide.GlideApp

class CourseStudentDetailActivity : AppActivity() {

    private val detailContainer : ViewGroup? by lazy { findViewById(R.id.scl_course_student_detail)}
    private val majorText : TextView? by lazy { findViewById(R.id.tv_course_student_detail_major) }
    private val avatarImage : ImageView? by lazy { findViewById(R.id.iv_course_student_detail_avatar) }
    private val teacherText : TextView? by lazy { findViewById(R.id.tv_course_student_detail_teacher) }
    private val timeText : TextView? by lazy { findViewById(R.id.tv_course_student_detail_time) }
    private val summarizedImage : ImageView? by lazy { findViewById(R.id.iv_course_student_detail_summarized) }
    private val summarizeLayout : ViewGroup? by lazy { findViewById(R.id.sl_course_student_detail_summarize) }
    private val summarizeText : TextView? by lazy { findViewById(R.id.tv_course_student_detail_summarize) }
    private val summarizeImage : ImageView? by lazy { findViewById(R.id.iv_course_student_detail_summarize) }
    private val emptyLayout : ViewGroup? by lazy { findViewById(R.id.sl_course_student_detail_empty) }
    private var courseId : String? = null
    /**
     * Holds the last successful response for onClick; it stays null until the request succeeds, so
     * a tap before then opens nothing.
     */
    private var courseDetail : CourseStudentDetailApi.Bean? = null

    companion object {
        const val EXTRA_ID = "id"

        @Log
        fun start(context : Context,id: String?){
            val intent = Intent(context,CourseStudentDetailActivity::class.java)
            intent.putExtra(EXTRA_ID,id)
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as an application or service context.
            if(context  !is Activity)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.course_student_detail_activity
    }

    override fun initView() {
        // Only the summary image is registered for clicks, and onClick handles it by view id.
        setOnClickListener(summarizeImage)
    }

    override fun initData() {
        // The id may be null if the caller passed none, and it goes to the API unchanged.
        courseId = getString(EXTRA_ID)
        EasyHttp.post(this)
            .api(CourseStudentDetailApi().apply {
                this.setCourseId(courseId)
            })
            .request(object : HttpCallback<HttpData<CourseStudentDetailApi.Bean>>(this){
                override fun onSucceed(data: HttpData<CourseStudentDetailApi.Bean>?) {
                    courseDetail = data?.getData()
                    // The detail container is made visible only here, on success.
                    detailContainer?.visibility = View.VISIBLE
                    // Shows the major name followed by the common_course string.
                    majorText?.text = data?.getData()?.getCourseInfo()?.majorName + resources.getString(R.string.common_course)
                    avatarImage?.let {
                        // CenterCrop fills the view first, then CircleCrop cuts that square into a
                        // round avatar.
                        GlideApp.with(this@CourseStudentDetailActivity).load(data?.getData()?.getCourseInfo()?.avatar)
                            .transform(MultiTransformation(CenterCrop(), CircleCrop())).into(it)
                    }
                    teacherText?.text = data?.getData()?.getCourseInfo()?.name
                    timeText?.text = resources.getString(R.string.course_time) + data?.getData()?.getCourseInfo()?.startDateTime
                    // The summary section is shown only when there is summary text
                    summarizedImage?.visibility = if(data?.getData()?.getCourseInfo()?.summarizeText.isNullOrEmpty())View.GONE else View.VISIBLE
                    // The visibility just set on summarizedImage acts as the "has summary text"
                    // flag for the rest of this block.
                    if(summarizedImage?.visibility == View.VISIBLE) {
                        // Copies VISIBLE onto the summary layout, because this branch runs only
                        // when the flag is VISIBLE.
                        summarizeLayout?.visibility = summarizedImage?.visibility!!
                        summarizeText?.text = data?.getData()?.getCourseInfo()?.summarizeText
                        // A summary can have text without an image, so the image view is hidden
                        // when there is no URL.
                        if(data?.getData()?.getCourseInfo()?.summarizeUrl.isNullOrEmpty()) {
                            summarizeImage?.visibility = View.GONE
                        }else {
                            summarizeImage?.visibility = View.VISIBLE
                            summarizeImage?.let {
                                if (!data?.getData()?.getCourseInfo()?.summarizeUrl.isNullOrEmpty()) {
                                    // CenterInside scales the image down to fit without cropping,
                                    // so the whole summary image stays visible.
                                    GlideApp.with(this@CourseStudentDetailActivity).load(data?.getData()?.getCourseInfo()?.summarizeUrl)
                                        .transform(MultiTransformation(CenterInside())).into(it)
                                }
                            }
                        }
                    }else {
                        // With no summary text, the empty layout takes the place of the summary
                        // section.
                        emptyLayout?.visibility = View.VISIBLE
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }
            })
    }

    @SingleClick
    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id){
            R.id.iv_course_student_detail_summarize -> {
                // Nothing opens when the response or its summary URL is null; otherwise the URL is
                // passed to the preview screen.
                courseDetail?.getCourseInfo()?.summarizeUrl?.let {
                    ImagePreviewActivity.start(this, it)
                }
            }
        }
    }
}
