/*
 * Collects feedback text and an optional image, then posts both with FeedBackApi. Tapping the
 * image opens ImageSelectActivity and uploads the first chosen file with UploadImageApi. On
 * success, the returned path is stored in imagePath and the image is displayed. Tapping the submit
 * button checks that text was typed, then sends that text together with imagePath, which is still
 * empty if no upload has finished. A successful submit shows a toast and closes the screen.
 */
package com.calnelix.yxt.ui.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import aop.SingleClick
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.calnelix.yxt.http.glide.GlideApp
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import app.ui.AppActivity
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.FeedBackApi
import com.calnelix.yxt.http.api.UploadImageApi
import com.calnelix.yxt.http.model.HttpData
import java.io.File

class FeedBackActivity : AppActivity() {
    private val feedBackTextLazy = lazy { findViewById<EditText>(R.id.et_feedback) }
    private val feedBackImageLazy = lazy { findViewById<ImageView>(R.id.iv_feedback) }
    private val commitButtonLazy = lazy { findViewById<Button>(R.id.btn_feedback) }
    /**
     * Stays empty until an upload succeeds. It is sent as it stands, so feedback without an image
     * carries an empty path.
     */
    private var imagePath: String = ""
    override fun getLayoutId(): Int = R.layout.feedback_activity



    /**
     * Nothing is loaded up front, so the screen starts with an empty text field and the layout's
     * default image.
     */
    override fun initData() {

    }

    override fun initView() {
        super.initView()
        setOnClickListener(getFeedBackImageView(),getCommitButton())
    }

    @SingleClick
    override fun onClick(view: View) {
        when(view.id){
            R.id.iv_feedback ->{
                ImageSelectActivity.start(this,object : ImageSelectActivity.OnPhotoSelectListener{
                    override fun onSelected(data: MutableList<String>) {
                        // Only the first selected file is uploaded. Passing false keeps the picked
                        // file on disk afterwards.
                        uploadImage(File(data[0]),false)
                    }
                })
            }

            R.id.btn_feedback ->{
                // Only a field with zero characters is rejected. For example, a single space has
                // length 1 and passes this check.
                if(getFeedBackTextView()?.length()==0){
                    toast(R.string.feedback_data_content_input_error)
                    return
                }
                val putFeedBackRequest = EasyHttp.post(this).api(FeedBackApi().apply {
                    this.setImg(imagePath)
                    // The text is read when the button is pressed, so edits made after picking an
                    // image are included.
                    this.setContent(getFeedBackTextView()?.text.toString())
                })

                putFeedBackRequest.request(object  : HttpCallback<HttpData<Void>>(this){
                    override fun onSucceed(data: HttpData<Void>?) {
                        toast(R.string.feedback_commit_succeed)
                        finish()
                    }
                })
            }
        }
    }

    private fun uploadImage(file: File, deleteFile: Boolean) {

        val uploadImageRequest = EasyHttp.post(this).api(UploadImageApi().apply {
            this.setImageFile(file)
        })
        uploadImageRequest.request(object : HttpCallback<HttpData<String>>(this) {

            override fun onSucceed(data: HttpData<String>) {
                // A later upload replaces this path, so only the most recently uploaded image is
                // sent with the feedback.
                imagePath = data.data!!
                getFeedBackImageView()?.let {
                    GlideApp.with(this@FeedBackActivity).load(imagePath)
                        .transform(CenterInside())
                        .into(it)
                }
                if (deleteFile) {
                    file.delete()
                }
            }
        })
    }

    private fun getCommitButton(): Button? {
       return commitButtonLazy.value
    }

    private fun getFeedBackTextView(): EditText?{
        return feedBackTextLazy.value
    }

    private  fun getFeedBackImageView(): ImageView?{
        return feedBackImageLazy.value
    }

    override fun isStatusBarDarkFont(): Boolean = true

}
