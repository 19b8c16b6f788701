package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * desc   : 图片文件读取: a picture file as a bitmap, for reading a code in it
 */
object FileHelper {

    /** The picture in [file], or in [fallback] when [file] cannot be read; null when neither can. */
    @JvmStatic
    fun load(file: File, context: Context, fallback: File): Bitmap? =
        BitmapFactory.decodeFile(file.path) ?: BitmapFactory.decodeFile(fallback.path)
}
