package com.calnelix.yxt.widget

import android.content.Context
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * desc   : 文本控件: once span touch is enabled, a tap on a clickable part of its text reaches that
 *          part's SpanClickListener
 */
class SpanTouchFixTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun enableSpanTouch() {
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = 0
    }

    /** A clickable part of a text; subclasses act in onClick. */
    open class SpanClickListener : ClickableSpan() {
        override fun onClick(widget: View?) {}
    }
}
