/*
 * Writes a Bitmap to a file through Bitmap.compress, either under the external storage root or
 * under the app's private files directory. Both save functions build an absolute path and pass it
 * to writeBitmap. They return that path when writeBitmap reports success and null when it does
 * not.
 */
package imaging.yuv

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageSaver {

    /** 保存bitmap为图片文件，返回保存的图片绝对路径，若保存失败则返回null **/
    fun saveToExternal(bitmap: Bitmap, fileName: String, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG, quality: Int = 100): String? {
        var result: String? = null
        // Nothing is written unless external storage reports MEDIA_MOUNTED; otherwise null is
        // returned.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            val imagePath = File(externalStorageDirectory, fileName).absolutePath
            if(writeBitmap(bitmap, imagePath, format, quality)){
                result = imagePath
            }
        }
        return result
    }

    /** 保存bitmap到filesDir，返回保存的图片绝对路径，若保存失败则返回null **/
    fun saveToFiles(context: Context, bitmap: Bitmap, fileName: String, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG, quality: Int = 100): String? {
        context.filesDir.let { filesDirPath ->
            val imagePath = File(filesDirPath, fileName).absolutePath
            return if(writeBitmap(bitmap, imagePath, format, quality)) imagePath else null
        }
    }

    fun writeBitmap(bitmap: Bitmap, filePath: String, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG, quality: Int = 100): Boolean {
        var result = false
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(filePath)
            // Only an IOException from opening, compressing or flushing leaves result false; any
            // other exception type reaches the caller after the finally block has run.
            bitmap.compress(format, quality, fos)
            fos.flush()
            result = true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // fos is still null when the FileOutputStream constructor throws, so the ?. call
                // skips close in that case.
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }
}
