/*
 * Screen with no layout that crops a picture in the background and then closes. start registers a
 * one-time result handler, launches the screen with the source path and ratio, and routes the
 * result to a Callback. initData runs crop on the IO dispatcher and turns the new file or the
 * exception into RESULT_OK or RESULT_ERROR before finishing. A user backing out triggers neither
 * callback.
 */
package com.calnelix.yxt.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope
import app.ui.AppActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * desc   : 裁剪图片: cuts the largest centred part of a picture with the asked width:height ratio
 *          (1:1 for an avatar), saves it as a JPEG in the cache folder and hands its Uri and file
 *          name back to the caller; the caller deletes the file when done with it
 */
class ImageCropActivity : AppActivity() {

    interface Callback {
        fun onSucceed(fileUri: Uri, fileName: String)
        fun onError(details: String)
    }

    /**
     * 0 means no layout: the screen only does its work and finishes.
     */
    override fun getLayoutId(): Int = 0

    override fun initData() {
        // A missing path becomes an empty one, which fails in crop and is reported through
        // onError.
        val source = File(getString(INTENT_KEY_IN_SOURCE_PATH) ?: "")
        val ratioX = intent.getIntExtra(INTENT_KEY_IN_CROP_RATIO_X, 1)
        val ratioY = intent.getIntExtra(INTENT_KEY_IN_CROP_RATIO_Y, 1)
        lifecycleScope.launch {
            // runCatching turns any failure, including an unreadable file or a ratio of 0 that
            // divides by zero, into the error result.
            val result = withContext(Dispatchers.IO) { runCatching { crop(source, ratioX, ratioY) } }
            result.onSuccess { setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(it)).putExtra(INTENT_KEY_OUT_FILE_NAME, it.name)) }
                .onFailure { setResult(RESULT_ERROR, Intent().putExtra(INTENT_KEY_OUT_ERROR, it.message ?: it.toString())) }
            finish()
        }
    }

    private fun crop(source: File, ratioX: Int, ratioY: Int): File {
        var bitmap = BitmapFactory.decodeFile(source.path) ?: throw IOException("not a picture: " + source.path)
        // A photo taken sideways is turned upright first, as it is shown elsewhere.
        val degrees = ExifInterface(source.path).rotationDegrees
        if (degrees != 0) bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        var width = bitmap.width
        // The ratio is fitted to the full width first, and to the full height when that is too
        // tall. For 4000x3000 at 1:1, a height of 4000 exceeds 3000, so the crop is 3000x3000 at
        // offset (500, 0); for 3000x4000 at 16:9 it is 3000x1687 at offset (0, 1156).
        var height = width * ratioY / ratioX
        if (height > bitmap.height) {
            height = bitmap.height
            width = height * ratioX / ratioY
        }
        val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
        // The file is named by the current time, so crops made one after another get separate
        // files.
        val file = File(cacheDir, "crop_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    companion object {
        private const val INTENT_KEY_IN_SOURCE_PATH = "sourcePath"
        private const val INTENT_KEY_IN_CROP_RATIO_X = "cropRatioX"
        private const val INTENT_KEY_IN_CROP_RATIO_Y = "cropRatioY"
        private const val INTENT_KEY_OUT_FILE_NAME = "fileName"
        private const val INTENT_KEY_OUT_ERROR = "error"
        /**
         * The first result code free for a screen's own use, so an error cannot be mistaken for OK
         * or cancel.
         */
        private const val RESULT_ERROR = Activity.RESULT_FIRST_USER

        /** Crops [file] to [cropRatioX]:[cropRatioY]; [callback] hears the new file or why it failed. */
        fun start(activity: ComponentActivity, file: File, cropRatioX: Int, cropRatioY: Int, callback: Callback) {
            var launcher: ActivityResultLauncher<Intent>? = null
            // A unique key per call lets several crops be registered at once; the handler
            // unregisters itself on its first result.
            launcher = activity.activityResultRegistry.register("image_crop_" + System.nanoTime(), ActivityResultContracts.StartActivityForResult()) { result ->
                launcher?.unregister()
                val data = result.data
                val uri = data?.data
                // Success needs both RESULT_OK and a file Uri; a missing file name is passed on as
                // empty text.
                if (result.resultCode == Activity.RESULT_OK && uri != null) callback.onSucceed(uri, data.getStringExtra(INTENT_KEY_OUT_FILE_NAME) ?: "")
                else if (result.resultCode == RESULT_ERROR) callback.onError(data?.getStringExtra(INTENT_KEY_OUT_ERROR) ?: "")
            }
            launcher.launch(Intent(activity, ImageCropActivity::class.java)
                .putExtra(INTENT_KEY_IN_SOURCE_PATH, file.path)
                .putExtra(INTENT_KEY_IN_CROP_RATIO_X, cropRatioX)
                .putExtra(INTENT_KEY_IN_CROP_RATIO_Y, cropRatioY))
        }
    }
}
