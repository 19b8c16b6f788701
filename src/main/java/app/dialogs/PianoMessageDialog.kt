/*
 * Shows a non-cancelable dialog with an optional message, rule, practice time and HTML detail,
 * plus position and subscribe-time text. The builder adds its layout to the common dialog in init.
 * Each setter then fills lazily found views and returns the builder, so calls can be chained.
 * Clicks on the cancel and confirm ids dismiss the dialog and then pass the result of create() to
 * the listener.
 */
package app.dialogs

import android.content.Context
import android.view.View
import android.widget.TextView
import aop.SingleClick
import app.base.BaseDialog
import com.calnelix.yxt.R
import com.calnelix.yxt.ui.activity.BrowserActivity
import com.calnelix.yxt.widget.BrowserView
import java.text.ParseException

class PianoMessageDialog {

    /**
     * onCancel has an empty default body, so implementers only have to supply onConfirm; a
     * ParseException thrown from onConfirm is not caught in onClick.
     */
    interface OnButtonClickListener {

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}

        /**
         * 点击确定时回调
         */
        @Throws(ParseException::class)
        fun onConfirm(dialog: BaseDialog?)
    }


    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {
        /**
         * Views are looked up on first access, which comes after init has added the layout; if an
         * id is not found the value is null and the ?. calls do nothing.
         */
        private val messageView: TextView? by lazy { findViewById<TextView>(R.id.tv_piano_message_message) }
        private val positionView: TextView? by lazy { findViewById<TextView>(R.id.tv_piano_message_position) }
        private val timeView: TextView? by lazy { findViewById<TextView>(R.id.tv_piano_message_time) }
        /**
         * Label shown next to the practice time value; setPracticeTime shows both together.
         */
        private val practiceTimeLabelView: TextView? by lazy { findViewById<TextView>(R.id.tv_piano_message_practice_timet) }
        private val practiceTimeView: TextView? by lazy { findViewById<TextView>(R.id.tv_piano_message_practice_time) }
        private val ruleView: TextView? by lazy { findViewById<TextView>(R.id.tv_piano_message_rule) }
        private val detailView: BrowserView? by lazy { findViewById<BrowserView>(R.id.wv_piano_message_detail) }

        private var listener: OnButtonClickListener? = null

        init {
            addCustomLayout(R.layout.piano_message_dialog)
            setCancelable(false)
            // The long-click listener returns true, so long presses on the detail view are
            // consumed here.
            detailView?.isLongClickable = false
            detailView?.setOnLongClickListener { true }
        }

        /**
         * A null or empty rule leaves the view untouched, keeping the layout's own visibility.
         */
        fun setRule(rule: String?): Builder {
            if (!rule.isNullOrEmpty()) {
                ruleView?.text = rule
                ruleView?.visibility = View.VISIBLE
            }
            return this
        }

        fun setListener(listener: OnButtonClickListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Same visibility rule as setMessageText, but it accepts any CharSequence, such as styled
         * text.
         */
        fun setMessage(message: CharSequence?): Builder {
            if (null != message && message.isNotEmpty()) {
                messageView?.text = message
                messageView?.visibility = View.VISIBLE
            }
            return this
        }

        fun setMessageText(message: String?): Builder {
            if (!message.isNullOrEmpty()) {
                messageView?.text = message
                messageView?.visibility = View.VISIBLE
            }
            return this
        }

        /**
         * Unlike the optional rows, null is written straight to the text and visibility is never
         * changed.
         */
        fun setPosition(position: String?): Builder {
            positionView?.text = position
            return this
        }

        fun setPracticeTime(practiceTime: String?): Builder {
            if (!practiceTime.isNullOrEmpty()) {
                practiceTimeView?.text = practiceTime
                practiceTimeLabelView?.visibility = View.VISIBLE
                practiceTimeView?.visibility = View.VISIBLE
            }
            return this
        }

        fun setDetail(detail: String?): Builder {
            if (!detail.isNullOrEmpty()) {
                // The detail is passed through formatHtml and loaded with no base URL; if
                // formatHtml returns null, the !! throws.
                detailView?.loadDataWithBaseURL(null, BrowserActivity.formatHtml(detail)!!, "text/html", "UTF-8", null)
                detailView?.visibility = View.VISIBLE
            }
            return this
        }

        fun setSubscribeTime(subscribeTime: String?): Builder {
            timeView?.text = subscribeTime
            return this
        }

        @SingleClick
        override fun onClick(view: View) {

            when (view.id) {
                R.id.tv_ui_cancel -> {
                    // Dismissal happens before the callback, so the listener gets the created
                    // dialog after it has been dismissed.
                    dismissIfNeeded()
                    if (null != listener) {
                        listener!!.onCancel(this?.create())
                    }
                }

                R.id.tv_ui_confirm -> {
                    dismissIfNeeded()
                    if (null != listener) {
                        listener!!.onConfirm(this?.create())
                    }
                }
            }

        }
    }
}
