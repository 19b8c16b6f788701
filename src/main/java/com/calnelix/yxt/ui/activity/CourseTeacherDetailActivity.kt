/*
 * Shows one course's details to its teacher and lets the teacher submit a summary with an optional
 * image. start() passes the course id, and initData posts the detail request. On success the
 * callback fills the header and the student list, then picks one of two modes: the read-only
 * summary when summary text exists, or the commit form when it does not. onClick handles taps on
 * the summary image, the picker slot, the delete icon and the commit button. A commit uploads the
 * picked file first, then posts the summary with the returned URL, both on the IO dispatcher, and
 * switches the screen to the read-only summary. courseId, summaryImageUrl and selectedImagePath
 * carry the state these steps share.
 */
package com.calnelix.yxt.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.adapter.CourseTeacherDetailAdapter
import app.school.DividerDecoration
import app.ui.AppActivity
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.http.model.ResponseClass
import com.hjq.widget.layout.WrapRecyclerView
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseSummarizeApi
import com.calnelix.yxt.http.api.CourseTeacherDetailApi
import com.calnelix.yxt.http.api.UploadImageApi
import com.calnelix.yxt.http.glide.GlideApp
import com.calnelix.yxt.http.model.HttpData
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import aop.Log
import aop.SingleClick

class CourseTeacherDetailActivity : AppActivity() {
    /**
     * Set from the launch extra in initData and reused by submitSummary, so a commit targets the
     * same course that was loaded.
     */
    private var courseId: String? = null
    /**
     * Opened by tapping the shown summary image. It is filled from the loaded course and replaced
     * by the uploaded URL after a commit. When it is null, that tap does nothing.
     */
    private var summaryImageUrl: String? = ""
    /**
     * Local path of the picked image. Null or empty means nothing is chosen, so the picker slot
     * opens the selector instead of a preview, and uploadImage skips the upload.
     */
    private var selectedImagePath: String? = ""

    /**
     * Each view is looked up lazily on first access, after the layout is set, and is used through
     * safe calls.
     */
    private val contentLayout: ViewGroup? by lazy { findViewById(R.id.nsl_course_teacher_detail) }
    private val emptyLayout: ViewGroup? by lazy { findViewById(R.id.sl_course_teacher_detail_empty) }
    private val majorView: TextView? by lazy { findViewById(R.id.tv_course_teacher_detail_major) }
    private val avatarView: ImageView? by lazy { findViewById(R.id.iv_course_teacher_detail_avatar) }
    private val teacherView: TextView? by lazy { findViewById(R.id.tv_course_teacher_detail_teacher) }
    private val timeView: TextView? by lazy { findViewById(R.id.tv_course_teacher_detail_time) }
    private val summarizedImage: ImageView? by lazy { findViewById(R.id.iv_course_teacher_detail_summarized) }
    private val summarizeLayout: ViewGroup? by lazy { findViewById(R.id.sl_course_teacher_detail_summarize) }
    private val summarizeView: TextView? by lazy { findViewById(R.id.tv_course_teacher_detail_summarize) }
    private val summarizeImage: ImageView? by lazy { findViewById(R.id.iv_course_teacher_detail_summarize) }
    private val commitLayout: ViewGroup? by lazy { findViewById(R.id.sl_course_teacher_detail_summarize_commit) }
    private val commitInput: TextView? by lazy { findViewById(R.id.et_course_teacher_detail_summarize_commit) }
    private val commitImage: ImageView? by lazy { findViewById(R.id.iv_course_teacher_detail_summarize_commit) }
    private val deleteImage: ImageView? by lazy { findViewById(R.id.iv_course_teacher_detail_summarize_delete) }
    private val commitButton: Button? by lazy { findViewById(R.id.btn_course_teacher_detail_summarize_commit) }
    private val studentList: WrapRecyclerView? by lazy { findViewById(R.id.rv_course_teacher_detail_student) }
    private val adapter: CourseTeacherDetailAdapter by lazy { CourseTeacherDetailAdapter(this) }

    override fun getLayoutId(): Int = R.layout.course_teacher_detail_activity

    /**
     * Reads the id extra and posts the detail request. The success callback sets all of the
     * screen's first state.
     */
    override fun initData() {
        courseId = getString(EXTRA_ID)
        val courseApi = CourseTeacherDetailApi()
        courseApi.setCourseId(courseId)

        EasyHttp.post(this)
            .api(courseApi)
            .request(object : HttpCallback<HttpData<CourseTeacherDetailApi.Bean>>(this) {
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }

                override fun onSucceed(data: HttpData<CourseTeacherDetailApi.Bean>?) {
                    summaryImageUrl = data?.getData()?.courseInfo?.summarizeUrl
                    contentLayout?.visibility = View.VISIBLE
                    // The major name and the course suffix string are joined with no separator.
                    majorView?.text = "${data?.getData()?.courseInfo?.majorName}${resources.getString(com.calnelix.yxt.R.string.common_course)}"
                    avatarView?.let {
                        GlideApp.with(this@CourseTeacherDetailActivity)
                            .load(data?.getData()?.courseInfo?.avatar)
                            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                            .into(it)
                    }
                    teacherView?.text = data?.getData()?.courseInfo?.name
                    timeView?.text = "${resources.getString(com.calnelix.yxt.R.string.course_time)}${data?.getData()?.courseInfo?.startDateTime}"

                    val summarizeText = data?.getData()?.courseInfo?.summarizeText
                    // Whether summary text exists decides the mode. Null or "" hides this view and
                    // shows the commit form; any text shows the read-only summary. The visibility
                    // set here is read back on the next line as that flag.
                    summarizedImage?.visibility = if (summarizeText.isNullOrEmpty()) View.GONE else View.VISIBLE

                    if (summarizedImage?.visibility == View.VISIBLE) {
                        summarizeLayout?.visibility = View.VISIBLE
                        commitLayout?.visibility = View.GONE
                        commitButton?.visibility = View.GONE
                        summarizeView?.text = summarizeText

                        val summarizeImgUrl = data?.getData()?.courseInfo?.summarizeUrl
                        // The summary image is optional and is shown only for a non-empty URL.
                        if (!summarizeImgUrl.isNullOrEmpty()) {
                            summarizeImage?.visibility = View.VISIBLE
                            summarizeImage?.let {
                                GlideApp.with(this@CourseTeacherDetailActivity)
                                    .load(summarizeImgUrl)
                                    .into(it)
                            }
                        } else {
                            summarizeImage?.visibility = View.GONE
                        }
                    } else {
                        summarizeLayout?.visibility = View.GONE
                        commitLayout?.visibility = View.VISIBLE
                        commitButton?.visibility = View.VISIBLE
                    }

                    // data?.data reaches the same payload as getData(). The list is handed to the
                    // adapter as it arrives.
                    val list = data?.data?.list
                    adapter.setItems(list)
                }
            })
    }

    override fun initView() {
        studentList?.adapter = adapter
        studentList?.addItemDecoration(DividerDecoration.Builder(this)
            .setColor(resources.getColor(com.calnelix.yxt.R.color.common_window_background_color))
            .setSize(resources.getDimensionPixelOffset(com.calnelix.yxt.R.dimen.line_size))
            .build())

        // One shared onClick serves all four views and tells them apart by view id.
        setOnClickListener(summarizeImage, commitImage, deleteImage, commitButton)
    }

    /**
     * execute is a blocking call on the calling thread, so this runs only inside
     * withContext(Dispatchers.IO). The content sent is read from commitInput at call time. A
     * non-success response throws with the server message, so a returned true means the server
     * accepted the summary.
     */
    private fun submitSummary(imgUrl:String?,text:String?):Boolean{
        val api = CourseSummarizeApi()
        api.setCourseId(courseId)
        api.setImageUrl(imgUrl)
        api.setContent(commitInput?.text.toString())
        val data = EasyHttp.post(this).api(api).execute(object : ResponseClass<HttpData<Void>>() {})
        if (!data.isSuccess) throw Exception(data.msg)
        return true
    }

    /**
     * Returns the server's URL for the uploaded file, or "" when no path is chosen. The commit
     * path treats "" as "no image". This call also blocks and throws on a non-success response.
     */
    private fun uploadImage(imgPath:String?):String{
        if (!imgPath.isNullOrEmpty()) {
            val api = UploadImageApi()
            api.setImageFile(File(imgPath))
            val data = EasyHttp.post(this).api(api).execute(object : ResponseClass<HttpData<String>>() {})
            if (!data.isSuccess) throw Exception(data.msg)
            return data.data.toString()
        }else return ""
    }

    @SingleClick
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            // Opens a full-screen preview of the current summary image URL.
            com.calnelix.yxt.R.id.iv_course_teacher_detail_summarize->{
                summaryImageUrl?.let { ImagePreviewActivity.start(this, it) }
            }
            com.calnelix.yxt.R.id.iv_course_teacher_detail_summarize_commit -> {
                // With an image already chosen, the slot previews that image. Otherwise it opens
                // the picker and keeps only the first returned path, data[0], which it shows in
                // the slot along with the delete icon.
                if (!selectedImagePath.isNullOrEmpty()) {
                    selectedImagePath?.let { ImagePreviewActivity.start(this, it) }
                } else {
                    ImageSelectActivity.start(this, object : ImageSelectActivity.OnPhotoSelectListener {
                        override fun onSelected(data: MutableList<String>) {
                            deleteImage?.visibility = View.VISIBLE
                            selectedImagePath = data[0]
                            commitImage?.let {
                                GlideApp.with(this@CourseTeacherDetailActivity).load(selectedImagePath).into(it)
                            }
                        }
                    })
                }
            }
            // Clears the choice and restores the add placeholder. The next tap on the slot then
            // opens the picker again, and a commit skips the upload.
            com.calnelix.yxt.R.id.iv_course_teacher_detail_summarize_delete->{
                deleteImage?.visibility = View.GONE
                selectedImagePath = null
                commitImage?.setImageResource(com.calnelix.yxt.R.drawable.img_add_ic)
            }
            com.calnelix.yxt.R.id.btn_course_teacher_detail_summarize_commit -> {
                val content = commitInput?.text.toString()
                // Only an empty string is rejected here; text made of spaces still passes.
                if (content.isEmpty()) {
                    toast(com.calnelix.yxt.R.string.feedback_data_content_input_error)
                    return
                }
                hideKeyboard(commitInput)
                // Uploads the selected image, submits the summary, then shows it on the main thread
                lifecycleScope.launchWithLoading {
                    // The upload must finish first because its URL goes into the summary request.
                    // An exception in either step ends the block before the screen is switched.
                    val url = withContext(Dispatchers.IO) { uploadImage(selectedImagePath) }
                    val result = withContext(Dispatchers.IO) { submitSummary(url, commitInput?.text.toString()) }
                    withContext(Dispatchers.Main) {
                        if (result) {
                            // After a successful commit, the preview tap uses the new URL, which
                            // is "" when no image was sent.
                            summaryImageUrl = url
                            summarizeLayout?.visibility = View.VISIBLE
                            commitLayout?.visibility = View.GONE
                            commitButton?.visibility = View.GONE
                            summarizeView?.text = commitInput?.text.toString()

                            summarizeImage?.let {
                                // An empty url means no image was uploaded, so the summary image
                                // is hidden instead of loaded.
                                if (url.isNotEmpty()) {
                                    GlideApp.with(this@CourseTeacherDetailActivity).load(url).into(it)
                                } else summarizeImage?.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Intent extra key written by start() and read back in initData.
         */
        const val EXTRA_ID = "id"

        @Log
        fun start(context: Context, id: String?) {
            val intent = Intent(context, CourseTeacherDetailActivity::class.java)
            intent.putExtra(EXTRA_ID, id)

            // A context that is not an Activity has no task to start into, so
            // FLAG_ACTIVITY_NEW_TASK is added before startActivity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}
