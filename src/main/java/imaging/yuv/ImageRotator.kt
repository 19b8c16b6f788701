/*
 * Rotates a frame laid out as a full-size Y plane of width*height bytes followed by two-byte
 * chroma pairs at half resolution in both directions. Each rotation returns a new array of
 * width*height*3/2 bytes. rotate chooses one of three private routines by degree and reports the
 * output width and height. rotate270 transposes first and then passes the result through
 * rotate180.
 */
package imaging.yuv

class ImageRotator {

   companion object {
      /**
       * The class has no fields, so the single shared instance from getInstance carries nothing
       * from one rotate call to the next.
       */
      private val INSTANCE = ImageRotator()
      const val DEGREES_90 = 90
      const val DEGREES_180 = 180
      const val DEGREES_270 = 270

      fun getInstance() = INSTANCE
   }
   /**
    * 旋转180度
    *
    * @param data       图像数据
    * @param imageWidth 图像宽
    * @param imageHeight 图像高
    * @return 数据旋转180度后的数据
    */
   private fun rotate180(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
      var i: Int
      var count = 0
      val size = imageWidth * imageHeight
      val newData = ByteArray(size * 3 / 2)
      // Copying Y in reverse byte order reverses rows and columns at once; for w=4, h=2, output
      // byte 0 is input byte 7.
      i = size - 1
      while (i >= 0) {
         newData[count++] = data[i]
         i--
      }
      // Chroma is walked back one whole pair at a time, and each pair is written low byte first so
      // its two bytes stay in order: with size 8 and 12 bytes, pair (10,11) is written before
      // (8,9).
      i = size * 3 / 2 - 1
      while (i >= size) {
         newData[count++] = data[i - 1]
         newData[count++] = data[i]
         i -= 2
      }
      return newData
   }

   /**
    * 旋转270度
    *
    * @param data       图像数据
    * @param imageWidth 图像宽
    * @param imageHeight 图像高
    * @return 数据旋转270度后的数据
    */
   private fun rotate270(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
      val offset = imageWidth * imageHeight
      val newData = ByteArray(offset * 3 / 2)
      var count = 0
      val chromaRows = imageHeight shr 1

      // Reading each source column top to bottom into one output row transposes Y, so each output
      // row is imageHeight bytes long.
      for (i in 0 until imageWidth) {
         for (j in 0 until imageHeight) {
            newData[count++] = data[j * imageWidth + i]
         }
      }
      // Chroma pairs are transposed the same way, moving two bytes per column and one
      // imageWidth-byte chroma row at a time.
      for (i in 0 until imageWidth step 2) {
         var start = offset
         for (j in 0 until chromaRows) {
            newData[count] = data[start + i]
            newData[count + 1] = data[start + i + 1]
            count += 2
            start += imageWidth
         }
      }
      // rotate180 uses only the product width*height, so passing the unswapped dimensions still
      // gives the right plane sizes.
      return rotate180(newData, imageWidth, imageHeight)
   }

   /**
    * 旋转90度
    *
    * @param data       摄像头数据
    * @param imageWidth 宽
    * @param imageHeight 高
    * @return 数据旋转90度后的数据
    */
   private fun rotate90(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
      val size = imageHeight * imageWidth
      val newData = ByteArray(size * 3 / 2)
      var count = 0
      var i = 0
      var j = 0

      // 以y通道为主
      for (i in 0 until imageWidth) {
         // Reading each column from the bottom row up puts source pixel (column c, row r) at
         // output row c, column imageHeight-1-r.
         j = imageHeight - 1
         while (j >= 0) {
            newData[count++] = data[j * imageWidth + i]
            j--
         }
      }
      // Chroma is filled from the last byte backwards, starting with the rightmost source pair;
      // each pair is written second byte first, so it keeps its byte order in the output.
      count = size * 3 / 2 - 1

      // 将uv反转写入
      i = imageWidth - 1
      // i drops by 2 and stops above 0, so with an even width it ends at 1 after covering every
      // pair.
      while (i > 0) {
         j = 0
         while (j < imageHeight / 2) {
            newData[count--] = data[j * imageWidth + size + i]
            newData[count--] = data[j * imageWidth + size + i - 1]
            j++
         }
         i -= 2
      }
      return newData
   }

   fun rotate(
      imageArray: ByteArray,
      width: Int,
      height: Int,
      degree: Int
   ): Triple<ByteArray, Int, Int> {
      // 90 and 270 swap width and height in the result; any other degree, including 0, returns the
      // input array itself with its size unchanged.
      return when(degree) {
         DEGREES_90 -> Triple(rotate90(imageArray, width, height), height, width)
         DEGREES_180 -> Triple(rotate180(imageArray, width, height), width, height)
         DEGREES_270 -> Triple(rotate270(imageArray, width, height), height, width)
         else -> Triple(imageArray, width, height)
      }
   }
}
