/*
 * Builds a hint dialog on CommonDialog's builder. It adds the hint layout and sets the message
 * text. On a confirm or cancel click it calls dismissIfNeeded and then tells the Listener, passing
 * the built dialog.
 */
package app.dialogs

import android.content.Context
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import app.base.BaseDialog
import com.calnelix.yxt.R

/**
 * desc   : 提示对话框: title, message, cancel and confirm
 */
class HintDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {
        /**
         * Looked up lazily, after init has added the hint layout.
         */
        private val messageView: TextView? by lazy { findViewById(R.id.tv_hint_message) }
        private var listener: Listener? = null

        init {
            addCustomLayout(R.layout.hint_dialog)
        }

        fun setMessage(@StringRes id: Int): Builder = setMessage(getString(id))

        fun setMessage(text: CharSequence?): Builder {
            messageView?.text = text
            // A message with links (SplashActivity's consent) lets them be tapped.
            if (text is Spanned && text.getSpans(0, text.length, ClickableSpan::class.java).isNotEmpty()) {
                // Clickable spans receive taps only with LinkMovementMethod; other text leaves the
                // view's movement method unchanged.
                messageView?.movementMethod = LinkMovementMethod.getInstance()
            }
            return this
        }

        fun setListener(listener: Listener?): Builder {
            this.listener = listener
            return this
        }

        override fun onClick(view: View) {
            // Runs before the listener is told, whichever view was clicked.
            dismissIfNeeded()
            when (view.id) {
                R.id.tv_ui_confirm -> listener?.onConfirm(getDialog())
                R.id.tv_ui_cancel -> listener?.onCancel(getDialog())
            }
        }
    }

    interface Listener {
        fun onConfirm(dialog: BaseDialog?)

        /**
         * Optional: cancel does nothing unless it is overridden.
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
