/*
 * Frame layout that inflates its status view on the first show, adds it on top of the content and
 * reuses it afterwards. Icon, hint and retry all act on that one view, so setIcon and setHint do
 * nothing until show has run. The background and the retry listener are stored, so they apply even
 * when set earlier.
 */
package com.calnelix.yxt.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.calnelix.yxt.R

/**
 * desc   : 状态布局: shows an icon and a hint over its content (loading, empty, error); a tap on it
 *          retries when a listener is set
 */
class StatusLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var statusView: View? = null
    private var listener: OnRetryListener? = null
    private var statusBackground: Drawable? = null

    interface OnRetryListener {
        fun onRetry(layout: StatusLayout)
    }

    fun show() {
        val view = statusView ?: LayoutInflater.from(context).inflate(R.layout.status_layout, this, false).also {
            // Reads listener at tap time, so a listener set after show still works, and a null one
            // makes the tap do nothing.
            it.setOnClickListener { listener?.onRetry(this) }
            statusBackground?.let { background -> it.background = background }
            addView(it)
            statusView = it
        }
        // Raises the status view above children that were added after it.
        view.bringToFront()
        view.visibility = View.VISIBLE
    }

    fun hide() {
        // Only made invisible; the view keeps its icon and hint for the next show.
        statusView?.visibility = View.INVISIBLE
    }

    fun isShow(): Boolean = statusView?.visibility == View.VISIBLE

    fun setIcon(drawable: Drawable?) {
        statusView?.findViewById<ImageView>(R.id.iv_status_icon)?.apply {
            setImageDrawable(drawable)
            // A null drawable hides the icon instead of leaving an empty gap.
            visibility = if (drawable == null) View.GONE else View.VISIBLE
        }
    }

    fun setHint(text: CharSequence?) {
        statusView?.findViewById<TextView>(R.id.tv_status_text)?.apply {
            this.text = text
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun setLayoutBackground(drawable: Drawable?) {
        statusBackground = drawable
        statusView?.background = drawable
    }

    fun setOnRetryListener(listener: OnRetryListener?) {
        this.listener = listener
    }
}
