/*
 * A generic builder for a centered dialog built from ui_dialog, with a title, cancel and confirm
 * buttons and a slot for custom views. The self-typed parameter B lets subclasses chain setters
 * and get their own type back, because each setter casts this to B. Views are looked up lazily, so
 * each lookup happens on first use after init has set the content view. Init also sets the default
 * confirm text. The cancel button and its divider follow whatever the layout declares until
 * setCancelText is called.
 */
package app.dialogs

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import app.base.BaseDialog
import app.theme.DialogTheme
import com.calnelix.yxt.R

/**
 * des   : 通用对话框
 */
class CommonDialog {

    open class Builder<B : Builder<B>>(context: Context) : BaseDialog.Builder<B>(context) {
        // 是否点击后立即dismiss
        private var dismissOnClick: Boolean = true
        /**
         * Lazy, so findViewById runs on first access, which in init comes after setContentView; an
         * eager initializer here would run before init and find no layout.
         */
        val container: ViewGroup? by lazy { findViewById(R.id.ll_ui_container) }
        val customContainer: ViewGroup? by lazy { findViewById(R.id.ll_ui_container_custom) }
        private val titleView: TextView? by lazy { findViewById(R.id.tv_ui_title) }
        val cancelView: TextView? by lazy { findViewById(R.id.tv_ui_cancel) }
        private val lineView: View? by lazy { findViewById(R.id.v_ui_line) }
        val confirmView: TextView? by lazy { findViewById(R.id.tv_ui_confirm) }

        init {
            setContentView(R.layout.ui_dialog)
            setBackground(DialogTheme.dialogBackground())
            setGravity(Gravity.CENTER)
            setConfirmText(getString(R.string.common_confirm))
            setOnClickListener(cancelView, confirmView)
        }

        fun setTitle(@StringRes id: Int): B {
            return setTitle(getString(id))
        }

        fun setTitle(text: CharSequence?): B {
            titleView?.text = text
            // The unchecked cast holds only when B is the concrete subclass type, as in class X :
            // Builder<X>.
            return this as B
        }

        /**
         * Dismisses only when dismissOnClick is true, which is the default;
         * setDismissOnClick(false) keeps the dialog open after this call.
         */
        fun dismissIfNeeded() {
            if (dismissOnClick) {
                dismiss()
            }
        }

        fun setDismissOnClick(dismiss: Boolean): B {
            dismissOnClick = dismiss
            return this as B
        }

        fun setCancelText(@StringRes id: Int): B {
            return setCancelText(getString(id))
        }

        fun setCancelText(text: CharSequence?): B {
            cancelView?.text = text
            // Null or empty text hides both the cancel button and the divider line, so
            // setCancelText("") leaves only the confirm button. Any non-empty text makes both
            // visible again.
            cancelView?.visibility = if (text == null || "" == text.toString()) View.GONE else View.VISIBLE
            lineView?.visibility = if (text == null || "" == text.toString()) View.GONE else View.VISIBLE
            return this as B
        }

        fun setConfirmText(@StringRes id: Int): B {
            return setConfirmText(getString(id))
        }

        fun setConfirmText(text: CharSequence?): B {
            confirmView?.text = text
            return this as B
        }

        fun addCustomLayout(@LayoutRes id: Int): B {
            // Inflated against customContainer so the layout params fit that parent, but not
            // attached, because addCustomView does the attaching.
            return addCustomView(LayoutInflater.from(context).inflate(id, customContainer, false))
        }

        fun addCustomView(view: View?): B {
            // Index 0 places each new view before earlier ones, so the view added last appears
            // first. If the container is absent, nothing is added.
            customContainer?.addView(view, 0)
            return this as B
        }
    }
}
