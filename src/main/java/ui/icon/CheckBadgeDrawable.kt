/*
 * Draws a round badge in three layers: a white disc, a green disc at 80% of its radius, and a
 * white stroked arrow. All layers share one Paint, and each helper resets its colour and style
 * before drawing, so each helper can run in any order. The stacking order in draw is what leaves a
 * white ring around the green. Alpha is kept in its own field and applied once to the whole stack
 * through an offscreen layer, while the colour filter rides on the shared paint.
 */
package ui.icon

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.calnelix.yxt.R
import imaging.yuv.DensityUtils

class CheckBadgeDrawable(private val context: Context) : Drawable() {

    /**
     * Shared by every layer; round caps and joins set in init carry over to the stroked arrow.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Kept apart from the paint, since each layer sets the paint's colour and with it its alpha. */
    private var badgeAlpha = 255

    init {
        paint.style = Paint.Style.FILL
        paint.color = ContextCompat.getColor(context, R.color.white)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
    }

    /**
     * Coordinates are derived from thirds and halves using integer division. For width 90 and
     * height 60, x=30 and y=30: the head runs (51,21) to (60,30) to (51,39) and the shaft runs
     * (30,30) to (60,30).
     */
    private fun drawCheckMark(canvas: Canvas, width: Int, height: Int) {
        paint.color = ContextCompat.getColor(context, R.color.white)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = DensityUtils.dpToPx(context, 2.0f)

        val x = width / 3
        val y = height / 2
        val checkedPath = Path().apply {
            // Right-pointing head, then the horizontal shaft
            moveTo((x * 1.7).toFloat(), (y * 0.7).toFloat())
            lineTo(x * 2f, y.toFloat())
            lineTo((x * 1.7).toFloat(), (y * 1.3).toFloat())

            moveTo(x.toFloat(), y.toFloat())
            lineTo(x * 2f, y.toFloat())
        }
        canvas.drawPath(checkedPath, paint)
    }

    /**
     * The radius comes from width alone, so on non-square bounds the discs follow the width. For
     * width 40, cx=20 and radius=16, which leaves a 4px white ring.
     */
    private fun drawGreenCircle(canvas: Canvas, width: Int, height: Int) {
        paint.color = ContextCompat.getColor(context, R.color.green)
        paint.style = Paint.Style.FILL
        val cx = (width shr 1).toFloat()
        val cy = (height shr 1).toFloat()
        val radius = (cx * 0.8).toFloat()
        canvas.drawCircle(cx, cy, radius, paint)
    }

    private fun drawWhiteCircle(canvas: Canvas, width: Int, height: Int) {
        paint.color = ContextCompat.getColor(context, R.color.white)
        paint.style = Paint.Style.FILL
        val cx = (width shr 1).toFloat()
        val cy = (height shr 1).toFloat()
        val radius = cx
        canvas.drawCircle(cx, cy, radius, paint)
    }

    /**
     * The layers are drawn back to front: white first, then green over it, then the arrow on top.
     */
    override fun draw(canvas: Canvas) {
        val width = bounds.width()
        val height = bounds.height()
        // The layers are laid out from (0, 0), so the canvas is moved to the bounds' corner, and
        // they are faded together in one layer at the drawable's alpha.
        canvas.saveLayerAlpha(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), badgeAlpha)
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        drawWhiteCircle(canvas, width, height)
        drawGreenCircle(canvas, width, height)
        drawCheckMark(canvas, width, height)
        // Restoring composites the layer at badgeAlpha and also drops the translation.
        canvas.restore()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) {
        badgeAlpha = alpha
        invalidateSelf()
    }

    /**
     * The filter stays on the paint through the colour changes each layer makes, so it affects all
     * three layers.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

}
