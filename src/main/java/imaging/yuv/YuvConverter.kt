package imaging.yuv

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * 用于帮助处理Image相关的类
 */
object YuvConverter  {
    /** 将图片由RGB格式转换为NV21格式
     *
     * @param bitmap 图片
     * @param width 图片宽
     * @param height 图片高
     * @return 转换后的nv21格式的字节数组*/
    fun bitmapToNv21(bitmap: Bitmap, width: Int, height: Int): ByteArray {
        // getPixels fills row by row with stride width, which is the layout argbToNv21 indexes.
        val argb = IntArray(width * height)
        bitmap.getPixels(argb, 0, width, 0, 0, width, height)
        return argbToNv21(argb, width, height)
    }

    /**
     * 转换ARGB数据为NV21格式
     *
     * @param argb   图片像素。 {@link Bitmap#getPixels(int[], int, int, int, int, int, int)}
     * @param width  图片宽
     * @param height 图片高
     * @return nv21格式的字节数组
     */
    private fun argbToNv21(argb: IntArray, width: Int, height: Int): ByteArray {
        val frameSize = width * height
        val nv21 = ByteArray(frameSize * 3 / 2)
        var yIndex = 0
        var uvIndex = frameSize
        var index = 0

        for (j in 0 until height) {
            for (i in 0 until width) {
                // Infix operators share one precedence and apply left to right, so the mask is
                // applied before the shift.
                var r = argb[index] and 0xff0000 shr 16
                var g = argb[index] and 0xff00 shr 8
                var b = argb[index] and 0xff shr 0

                // well known RGB to YUV algorithm
                var y = (66 * r + 129 * g + 25 * b + 128 shr 8) + 16
                var u = (-38 * r - 74 * g + 112 * b + 128 shr 8) + 128
                var v = (112 * r - 94 * g - 18 * b + 128 shr 8) + 128

                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                nv21[yIndex++] = (if (y < 0) 0 else if (y > 255) 255 else y).toByte()
                // Only pixels on even rows with an even running index add a VU pair, and V is
                // written before U as NV21 requires.
                if (j % 2 == 0 && index % 2 == 0 && uvIndex <= nv21.size - 2) {
                    nv21[uvIndex++] = (if (v < 0) 0 else if (v > 255) 255 else v).toByte()
                    nv21[uvIndex++] = (if (u < 0) 0 else if (u > 255) 255 else u).toByte()
                }
                index++
            }
        }
        return nv21
    }

    /** 将bitmap转换为RGB数据格式，RGB顺序的数组
     *
     * @param bitmap
     * @return Bitmap转换为对应的RGB数组
     */
    fun bitmapToRgb(bitmap: Bitmap): ByteArray {
        val rgba = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(rgba)
        val bytes: ByteArray = rgba.array()

        val rgb = ByteArray(bitmap.height * bitmap.width * 3)
        // Assumes 4 bytes per pixel. Writes bytes 2, 1, 0 of each pixel, which reverses the first
        // three channels and drops the fourth.
        for (pixel in 0 until bytes.size / 4) {
            val iNew = pixel * 3
            val iOld = pixel * 4
            rgb[iNew+0] = bytes[iOld+2]
            rgb[iNew+1] = bytes[iOld+1]
            rgb[iNew+2] = bytes[iOld+0]
        }

        return rgb
    }

    fun nv21ToBitmap(data: ByteArray?, width: Int, height: Int): Bitmap {
        // Round trip through a quality 100 JPEG: the whole frame is encoded, then decoded back
        // into a Bitmap.
        val yuvImage = YuvImage(data, ImageFormat.NV21, width, height, null)
        val jpegStream = ByteArrayOutputStream()
        yuvImage.compressToJpeg(Rect(0, 0, yuvImage.width, yuvImage.height), 100, jpegStream)
        val jpegBytes = jpegStream.toByteArray()
        return BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size)
    }
}
