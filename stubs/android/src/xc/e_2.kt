// Stand-in for the QR scanning library's entry (not served; named in the code only as xc.e_2): a
// builder of the capture screen's look (sound, vibration, frame, colours: nothing to draw them on
// here) that starts the given capture activity with its arguments for a result, and the decoding
// of a code in a picture, done for real with ZXing core.
package xc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

class e_2 private constructor(private val activity: Activity, private val fragment: Fragment?) {

    private var requestCode = 0

    fun j0(requestCode: Int) = apply { this.requestCode = requestCode }
    fun U(beep: Boolean) = this
    fun L(soundId: Int) = this
    fun R(vibrate: Boolean) = this
    fun e0(frameSize: Int, offsetX: Int, offsetY: Int) = this
    fun g0(fullScreen: Boolean) = this
    fun M(cornerColor: Int) = this
    fun O(cornerLength: Int) = this
    fun P(cornerWidth: Int) = this
    fun N(laserWidth: Int) = this
    fun h0(showLaser: Boolean) = this
    fun f0(maskColor: Int) = this
    fun b0(laserStyle: Int) = this
    fun a0(laserDuration: Int) = this
    fun Z(laserDrawable: Int) = this
    fun V(ratio: Float) = this
    fun b() = this

    /** Starts [cls] with [arguments] as its extras, for a result. */
    fun p(cls: Class<out Activity>, arguments: Bundle) {
        val intent = Intent(activity, cls).putExtras(arguments)
        if (fragment != null) fragment.startActivityForResult(intent, requestCode) else activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        @JvmStatic
        fun b(activity: Activity, fragment: Fragment?) = e_2(activity, fragment)

        /** The text of the QR code in [bitmap], or null when it holds none. */
        @JvmStatic
        fun m(context: Context, bitmap: Bitmap?): String? {
            if (bitmap == null) return null
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
            return try {
                QRCodeReader().decode(image).text
            } catch (e: ReaderException) {
                null
            }
        }
    }
}
