// Stand-in for the HMS scan kit's ScanUtil (not served): decodes the QR code in a picture for real,
// with ZXing core; a picture with no code gives an empty array.
package com.huawei.hms.hmsscankit

import android.content.Context
import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions

object ScanUtil {

    @JvmStatic
    fun decodeWithBitmap(context: Context?, bitmap: Bitmap?, options: HmsScanAnalyzerOptions?): Array<HmsScan> {
        if (bitmap == null) return emptyArray()
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return try {
            arrayOf(HmsScan(QRCodeReader().decode(image).text))
        } catch (e: ReaderException) {
            emptyArray()
        }
    }
}
