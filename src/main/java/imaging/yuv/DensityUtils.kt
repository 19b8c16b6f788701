/*
 * Converts dp to pixels: 16dp at density 2.0 gives 32.
 */
package imaging.yuv

import android.content.Context

/**
 * desc   : 尺寸换算
 */
object DensityUtils {
    fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density
}
