package app.school

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorInt

/**
 * desc   : 文本拼接: pieces appended in order; color and bold style the piece appended last
 */
class SpanBuilder {

    private val text = SpannableStringBuilder()
    private var start = 0

    fun append(piece: CharSequence?): SpanBuilder {
        start = text.length
        text.append(piece ?: "")
        return this
    }

    fun color(@ColorInt color: Int): SpanBuilder = span(ForegroundColorSpan(color))

    fun bold(): SpanBuilder = span(StyleSpan(Typeface.BOLD))

    /** Makes the piece appended last clickable (shown in a text view with span touch enabled). */
    fun clickable(click: ClickableSpan): SpanBuilder = span(click)

    /** Text size in px of the piece appended last. */
    fun size(px: Int): SpanBuilder = span(AbsoluteSizeSpan(px))

    /** Ends the styles of the piece appended last: they never reach the pieces appended after it. */
    fun endStyle(): SpanBuilder = this

    private fun span(what: Any): SpanBuilder {
        text.setSpan(what, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): CharSequence = text
}
