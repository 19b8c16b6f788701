/*
 * Lets the user pick a face photo, upload it, and then submit the uploaded photo's path as their
 * face image. On start, the stored avatar URL, if there is one, is shown in the image view.
 * Tapping the image opens ImageSelectActivity. The first chosen file is posted with
 * UploadImageApi, and the path returned by the server is kept in imagePath and shown in the same
 * view. Tapping commit sends imagePath with FaceUpdateApi, so at least one upload must succeed
 * before commit does more than show a toast.
 */
package com.calnelix.yxt.ui.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import aop.SingleClick
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.calnelix.yxt.http.glide.GlideApp
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import app.ui.AppActivity
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.FaceUpdateApi
import com.calnelix.yxt.http.api.UploadImageApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.UserLocalData
import java.io.File

class FaceActivity : AppActivity() {
    /**
     * The view lookups are lazy, so findViewById only runs on first use, when the activity's
     * layout is in place, and not while the activity is being constructed.
     */
    private val faceImageLazy = lazy { findViewById<ImageView>(R.id.iv_face) }
    private val commitButtonLazy = lazy { findViewById<Button>(R.id.btn_face_commit) }
    /**
     * Holds the server path from the last successful upload. An empty value means nothing has been
     * uploaded yet, and the commit branch checks for exactly that case.
     */
    private var imagePath: String = ""

    override fun getLayoutId(): Int = R.layout.face_activity

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initData() {
        getFaceImageView()?.let {
            val avatarUrl: String? = UserLocalData.getInstance().avatar
            // With a null or empty avatar, the view keeps whatever image the layout gives it.
            if (!avatarUrl.isNullOrEmpty()) {
                GlideApp.with(this).load(UserLocalData.getInstance().avatar)
                    .transform(CenterInside())
                    .into(it)
            }
        }

    }

    override fun initView() {
        super.initView()
        setOnClickListener(getFaceImageView(), getCommitButton())
    }

    @SingleClick
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btn_face_commit -> {
                // Commit stops here with a toast until an upload has filled imagePath.
                if (imagePath.isEmpty()) {
                    toast(R.string.face_img_error)
                    return
                }
                val putFaceRequest = EasyHttp.get(this).api(FaceUpdateApi().apply {
                    this.setImg(imagePath)
                })

                putFaceRequest.request(object : HttpCallback<HttpData<Void>>(this) {

                    override fun onSucceed(data: HttpData<Void>?) {
                        toast(R.string.face_img_success)
                        // The screen closes only from onSucceed, after the server has accepted the
                        // new face path.
                        finish()
                    }
                })
            }
            R.id.iv_face -> {
                ImageSelectActivity.start(this, object : ImageSelectActivity.OnPhotoSelectListener {
                    override fun onSelected(data: MutableList<String>) {
                        // Only the first selected path is used. Because false is passed, the
                        // picked file is left on disk after upload.
                        uploadImage(File(data[0]), false)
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
                // Each upload overwrites the previous path, so picking twice makes commit send the
                // second photo.
                imagePath = data.data!!
                getFaceImageView()?.let {
                    GlideApp.with(this@FaceActivity).load(imagePath)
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

    private fun getFaceImageView(): ImageView? {
        return faceImageLazy.value
    }
}
