package imaging.yuv

import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image

object ImagePlaneCopier {

    /**
     * Set from the image's crop rect. The buffer sized from it is reused until the crop size changes.
     */
    private var frameSize = -1
    private lateinit var yuvBuffer: ByteArray

    private fun copyPlanes(image: Image, outBytes: ByteArray) {
        val cropRect: Rect = image.cropRect
        val planes = image.planes
        for (planeIndex in planes.indices) {
            val outputStride: Int
            var outputOffset: Int
            when (planeIndex) {
                0 -> {
                    outputStride = 1
                    outputOffset = 0
                }
                1 -> {
                    outputStride = 2
                    // For NV21 format, U is the second byte of VU pair.
                    outputOffset = frameSize + 1
                }
                2 -> {
                    outputStride = 2
                    // For NV21 format, V is the first byte of VU pair.
                    outputOffset = frameSize
                }
                else -> {
                    // Image contains more than 3 planes, something strange is going on
                    continue
                }
            }
            val plane = planes[planeIndex]
            val buffer = plane.buffer
            val rowStride = plane.rowStride
            val pixelStride = plane.pixelStride
            // Chroma planes are subsampled by 2 in both directions
            val planeRect = if (planeIndex == 0) {
                cropRect
            } else {
                // Example: a crop of (0,0,640,480) becomes (0,0,320,240) for U and V.
                Rect(cropRect.left / 2, cropRect.top / 2, cropRect.right / 2, cropRect.bottom / 2)
            }
            val planeWidth: Int = planeRect.width()
            val planeHeight: Int = planeRect.height()

            val rowBuffer = ByteArray(plane.rowStride)

            // Rows can be copied in one go only when pixels are packed and output is not interleaved
            val pixelSizeOne: Boolean = (pixelStride == 1 && outputStride == 1)

            // Number of bytes to read from each row
            val rowLength: Int = if (pixelSizeOne) planeWidth else (planeWidth - 1) * pixelStride + 1

            for (row in 0 until planeHeight) {
                // Moves to the crop's first sample in this row of the plane.
                buffer.position((planeRect.top + row) * rowStride + planeRect.left * pixelStride)
                if (pixelSizeOne) {
                    buffer[outBytes, outputOffset, rowLength]
                    outputOffset += rowLength
                } else {
                    buffer[rowBuffer, 0, rowLength]
                    for (col in 0 until planeWidth) {
                        outBytes[outputOffset] = rowBuffer[col * pixelStride]
                        outputOffset += outputStride
                    }
                }
            }
        }
    }

    /**
     * Every caller gets the same array, and the next call overwrites it, so copy it before another
     * frame arrives.
     */
    @Synchronized
    fun toYuvBytes(image: Image): ByteArray {
        // Ensure the size is initialized.
        val cropSize = image.cropRect.width() * image.cropRect.height()
        if (!::yuvBuffer.isInitialized || frameSize != cropSize) {
            frameSize = cropSize
            // 12 bits per pixel, so a 640x480 crop needs 460800 bytes.
            val bitsPerPixel: Int = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888)
            yuvBuffer = ByteArray(frameSize * bitsPerPixel / 8)
        }

        // Process the image into a byte array.
        copyPlanes(image, yuvBuffer)
        return yuvBuffer
    }
}
