/*
 * Draws a divider under every item but the last. getItemOffsets reserves size pixels below those
 * items, and onDraw fills that gap with the colour, inset by the list's side padding.
 */
package app.school

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * desc   : 列表分割线: a line of the given colour and size below each item but the last
 */
class DividerDecoration private constructor(private val color: Int, private val size: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = this@DividerDecoration.color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // Example: with 3 items last is 2, so positions 0 and 1 get the gap, while 2 and the
        // unknown position -1 get none.
        outRect.set(0, 0, 0, if (position in 0 until last) size else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // A fully transparent colour skips drawing, though the space below each item stays
        // reserved.
        if (Color.alpha(color) == 0) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0 || position >= (parent.adapter?.itemCount ?: 0) - 1) continue
            val top = child.bottom.toFloat()
            canvas.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + size, paint)
        }
    }

    class Builder(context: Context) {
        private var color = Color.parseColor("#ECECEC")
        /**
         * Defaults to one dp truncated to whole pixels, but at least 1: a density of 2.75 gives 2,
         * and 0.75 gives 1.
         */
        private var size = (context.resources.displayMetrics.density).toInt().coerceAtLeast(1)

        fun setColor(color: Int): Builder {
            this.color = color
            return this
        }

        fun setSize(size: Int): Builder {
            this.size = size
            return this
        }

        fun build(): DividerDecoration = DividerDecoration(color, size)
    }
}
