package app.keysub

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * desc   : 保存图片到相册: a picture written as a PNG into the device's pictures, in an album folder
 */
object ImageSaver {

    /** Writes [bitmap] as [fileName] into Pictures/[album] through MediaStore; returns its address, or null when not written. */
    fun save(bitmap: Bitmap, activity: Activity, fileName: String, album: String, quality: Int): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + album)
        } else {
            val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album)
            folder.mkdirs()
            values.put(MediaStore.Images.Media.DATA, File(folder, fileName).absolutePath)
        }
        val resolver = activity.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        val written = resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, quality, it) }
        return if (written == true) uri else null
    }
}
