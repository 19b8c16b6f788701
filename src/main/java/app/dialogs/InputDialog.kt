/*
 * Builds a dialog holding a single RegexEditText plus confirm and cancel buttons. Callers chain
 * setText, setHint, setRegex and setListener before showing it. Either button dismisses the dialog
 * before notifying the listener, and confirm passes along the current text. The keyboard opens 500
 * ms after show, and the Done key acts like the confirm button.
 */
package app.dialogs

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.StringRes
import aop.SingleClick
import app.base.BaseDialog
import com.hjq.widget.view.RegexEditText
import com.calnelix.yxt.R

/**
 * 输入对话框
 */
class InputDialog {

    interface InputListener {

        /**
         * 点击确认
         */
        abstract fun onConfirm(dialog: BaseDialog?, content: String)

        /**
         * 点击取消
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context),
        BaseDialog.OnShowListener, TextView.OnEditorActionListener {

        /**
         * This lookup is lazy, so its first use must come after addCustomLayout in init, as the
         * order there ensures.
         */
        private val inputView: RegexEditText? by lazy { findViewById<RegexEditText?>(R.id.tv_input_message) }

        private var listener: InputListener? = null

        init {
            addCustomLayout(R.layout.input_dialog)
            inputView?.setOnEditorActionListener(this)
            setOnShowListener(this)
        }

        fun setText(@StringRes id: Int): Builder {
            return setText(getString(id))
        }

        /**
         * Non-empty text takes focus with the cursor placed at its end; for "abc" the selection
         * lands at 3. Empty text leaves focus unchanged.
         */
        fun setText(text: CharSequence?): Builder {
            inputView?.setText(text)
            val textLength: Int = inputView?.text?.length ?: 0
            if (textLength > 0) {
                inputView?.requestFocus()
                inputView?.setSelection(textLength)
            }
            return this
        }

        fun setHint(@StringRes id: Int): Builder {
            return setHint(getString(id))
        }

        fun setHint(hint: CharSequence?): Builder {
            inputView?.setHint(hint)
            return this
        }

        /**
         * The regex string is passed unchanged to the input view's g method.
         */
        fun setRegex(regex: String?): Builder {
            inputView?.g(regex)
            return this
        }

        fun setListener(listener: InputListener?): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_ui_confirm -> {
                    dismissIfNeeded()
                    // A missing view yields "", so onConfirm always receives a non-null string.
                    listener?.onConfirm(getDialog(), inputView?.text?.toString() ?: "")
                }
                R.id.tv_ui_cancel -> {
                    dismissIfNeeded()
                    listener?.onCancel(getDialog())
                }
            }
        }

        override fun onShow(dialog: BaseDialog?) {
            // The keyboard waits 500 ms after the dialog shows.
            postDelayed({ showKeyboard(inputView) }, 500)
        }

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Done triggers the confirm click path, and returning true consumes the key event.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val view = findViewById<View>(R.id.tv_ui_confirm)
                if (null != view) {
                    onClick(view)
                }
                return true
            }
            return false
        }
    }
}
