// Stand-in for the TitleBar widget library (not served): a bar with a back button on the left, the
// title in the middle and an optional text button on the right. Layouts set app:title and
// app:rightTitle (attrs declared by the app).
package com.hjq.bar

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * The left button is a "<" character in this stub, where the TitleBar library shows a
     * back-arrow drawable by default.
     */
    private val leftView = bar("<", Gravity.START or Gravity.CENTER_VERTICAL)
    private val titleView = bar("", Gravity.CENTER).apply { setSingleLine(); setTypeface(typeface, android.graphics.Typeface.BOLD) }
    private val rightView = bar("", Gravity.END or Gravity.CENTER_VERTICAL)
    private var listener: OnTitleBarListener? = null

    init {
        setBackgroundColor(Color.WHITE)
        minimumHeight = (48 * resources.displayMetrics.density).toInt()
        titleView.text = attr(attrs, "title")
        setRightTitle(attr(attrs, "rightTitle"))
        leftView.setOnClickListener { listener?.onLeftClick(it) }
        titleView.setOnClickListener { listener?.onTitleClick(it) }
        rightView.setOnClickListener { listener?.onRightClick(it) }
    }

    private fun bar(text: String, gravity: Int): TextView {
        val view = TextView(context)
        view.text = text
        view.setTextColor(Color.BLACK)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        view.gravity = Gravity.CENTER
        val pad = (12 * resources.displayMetrics.density).toInt()
        view.setPadding(pad, 0, pad, 0)
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity))
        return view
    }

    private fun attr(attrs: AttributeSet?, name: String): CharSequence? {
        val id = resources.getIdentifier(name, "attr", context.packageName)
        if (attrs == null || id == 0) return null
        val array = context.obtainStyledAttributes(attrs, intArrayOf(id))
        val text = array.getText(0)
        array.recycle()
        return text
    }

    fun setOnTitleBarListener(listener: OnTitleBarListener?): TitleBar {
        this.listener = listener
        return this
    }

    fun getTitleView(): TextView = titleView

    fun getLeftView(): TextView = leftView

    fun getRightView(): TextView = rightView

    fun setTitle(title: CharSequence?): TitleBar {
        titleView.text = title
        return this
    }

    fun getTitle(): CharSequence = titleView.text

    fun setRightTitle(title: CharSequence?): TitleBar {
        rightView.text = title
        rightView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        return this
    }
}
