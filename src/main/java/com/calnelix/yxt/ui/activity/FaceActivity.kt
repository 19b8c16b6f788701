package com.calnelix.yxt.ui.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import aop.SingleClick
import app.ui.AppActivity
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.FaceUpdateApi
import com.calnelix.yxt.http.api.UploadImageApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.UserLocalData
import java.io.File

class FaceActivity : AppActivity() {
    /**
     * Lookup waits until first access, and lazy caches the result, so a read before the layout is
     * set would keep null for the activity's lifetime.
     */
    private val faceImageLazy = lazy { findViewById<ImageView>(R.id.iv_face) }
    private val commitButtonLazy = lazy { findViewById<Button>(R.id.btn_face_commit) }
    private var imagePath: String = ""

    override fun getLayoutResId(): Int = R.layout.face_activity

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initData() {
        getFaceImageView()?.let {
            val avatarUrl: String? = UserLocalData.current().avatar
            // No avatar is shown when the stored value is null or empty.
            if (!avatarUrl.isNullOrEmpty()) {
                xd.a_2.m(this).q(UserLocalData.current().avatar)
                    .J0(l5.m_2())
                    .k1(it)
            }
        }

    }

    override fun bindClickListeners() {
        setOnClickListener(getFaceImageView(), getCommitButton())
    }

    @SingleClick
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btn_face_commit -> {
                // imagePath is set only by a successful upload, so a local file alone can never be
                // committed.
                if (imagePath.isEmpty()) {
                    toast(R.string.face_img_error)
                    return
                }
                val putFaceRequest = ja.b_2.f(this).d(FaceUpdateApi().apply {
                    this.img = imagePath
                })

                putFaceRequest.s(object : qa.a_2<HttpData<Void>>(this) {

                    override fun I(data: HttpData<Void>?) {
                        toast(R.string.face_img_success)
                        finish()
                    }
                })
            }
            R.id.iv_face -> {
                ImageSelectActivity.start(this, object : ImageSelectActivity.OnPhotoSelectListener {
                    override fun onSelected(data: MutableList<String>) {
                        // Only the first selected path is uploaded; an empty list would throw
                        // here.
                        uploadImage(File(data[0]), false)
                    }
                })
            }
        }
    }

    private fun uploadImage(file: File, deleteFile: Boolean) {

        val uploadImageRequest = ja.b_2.j(this).d(UploadImageApi().apply {
            this.imageFile = file
        })
        uploadImageRequest.s(object : qa.a_2<HttpData<String>>(this) {

            override fun I(data: HttpData<String>) {
                // Stores the server-returned value, not the local path. A null data field throws
                // before imagePath changes, and each later upload overwrites it.
                imagePath = data.data!!
                getFaceImageView()?.let {
                    xd.a_2.m(this@FaceActivity).q(imagePath)
                        .J0(l5.m_2())
                        .k1(it)
                }
                // Both callers pass false, so the picked file stays on disk.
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
