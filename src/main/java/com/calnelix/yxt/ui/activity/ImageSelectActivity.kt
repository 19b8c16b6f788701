package com.calnelix.yxt.ui.activity

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import app.ui.AppActivity
import java.io.File

/**
 * desc   : 图片选择: picks pictures from the device's album (the system picker) and hands back
 *          copies of them as file paths
 */
class ImageSelectActivity : AppActivity() {

    interface OnPhotoSelectListener {
        fun onSelected(data: List<String>)
    }

    companion object {
        private const val INTENT_KEY_MULTIPLE = "multiple"
        private const val REQUEST_CODE_PICK = 1
        private var listener: OnPhotoSelectListener? = null

        fun start(activity: Activity, multiple: Boolean, listener: OnPhotoSelectListener) {
            this.listener = listener
            activity.startActivity(Intent(activity, ImageSelectActivity::class.java).putExtra(INTENT_KEY_MULTIPLE, multiple))
        }
    }

    override fun getLayoutId(): Int = 0

    override fun initData() {
        val pick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            .setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getBooleanExtra(INTENT_KEY_MULTIPLE, false))
        startActivityForResult(pick, REQUEST_CODE_PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } } ?: listOfNotNull(data?.data)
        val files = uris.mapIndexedNotNull { index, uri ->
            contentResolver.openInputStream(uri)?.use { input ->
                File(cacheDir, "image_select_$index").apply { outputStream().use { input.copyTo(it) } }.path
            }
        }
        if (resultCode == RESULT_OK && files.isNotEmpty()) listener?.onSelected(files)
        listener = null
        finish()
    }
}
