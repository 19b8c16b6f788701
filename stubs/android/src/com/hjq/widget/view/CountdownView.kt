// Stand-in for the widget library's CountdownView (not served): a text button that, once started,
// is disabled and shows the seconds left (60) before it shows its own text and can be tapped again.
package com.hjq.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CountdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), Runnable {

    private var secondsLeft = 0
    private var ownText: CharSequence? = null

    fun start() {
        if (secondsLeft == 0) ownText = text
        secondsLeft = TOTAL_SECONDS
        isEnabled = false
        removeCallbacks(this)
        run()
    }

    override fun run() {
        if (secondsLeft == 0) {
            text = ownText
            isEnabled = true
            return
        }
        text = "$secondsLeft s"
        secondsLeft--
        postDelayed(this, 1000)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(this)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val TOTAL_SECONDS = 60
    }
}
