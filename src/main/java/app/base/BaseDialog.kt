/*
 * A dialog base with a fluent Builder. The setters store the content view, window background,
 * gravity, animation and cancel flags. create builds one BaseDialog from them and caches it, and
 * show creates the dialog and shows it unless its activity is finishing. The dialog is itself a
 * LifecycleOwner whose state follows create, start and stop. The dialog and the builder each own a
 * main-thread Handler; pending posts are dropped when the dialog stops or is dismissed, and the
 * dialog is dismissed when its activity is destroyed.
 */
package app.base

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * desc   : Dialog 基类, built by its Builder; it is a LifecycleOwner so requests can be bound to it
 */
open class BaseDialog(context: Context) : AppCompatDialog(context), LifecycleOwner {

    /**
     * Moved by onCreate, onStart and onStop below, so observers bound to the dialog see it
     * created, resumed and then destroyed.
     */
    private val lifecycle = LifecycleRegistry(this)
    /**
     * Uses the main looper, so posted work runs on the UI thread even when it is posted from
     * another thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** Told each time the dialog shows. */
    interface OnShowListener {
        fun onShow(dialog: BaseDialog?)
    }

    fun post(runnable: Runnable): Boolean = handler.post(runnable)

    fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean = handler.postDelayed(runnable, delayMillis)

    fun removeCallbacks(runnable: Runnable) = handler.removeCallbacks(runnable)

    override fun getLifecycle(): Lifecycle = lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.currentState = Lifecycle.State.CREATED
    }

    override fun onStart() {
        super.onStart()
        // Setting RESUMED from CREATED makes the registry send ON_START and then ON_RESUME.
        lifecycle.currentState = Lifecycle.State.RESUMED
    }

    override fun onStop() {
        super.onStop()
        lifecycle.currentState = Lifecycle.State.DESTROYED
        // Drops work posted through post or postDelayed, so none of it runs against a closed
        // dialog.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * B is the concrete builder type, so each setter's cast of this to B lets calls chain on a
     * subclass, as HintDialog's builder does.
     */
    @Suppress("UNCHECKED_CAST")
    open class Builder<B : Builder<B>>(val context: Context) : View.OnClickListener {

        private val handler = Handler(Looper.getMainLooper())
        /**
         * Set by the first create and returned by every later call.
         */
        private var dialog: BaseDialog? = null
        private var contentView: View? = null
        @DrawableRes
        private var background = 0
        private var gravity = Gravity.NO_GRAVITY
        @StyleRes
        private var animStyle = 0
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private val showListeners = ArrayList<OnShowListener>()

        constructor(activity: Activity) : this(activity as Context)

        val resources: Resources get() = context.resources

        fun getString(@StringRes id: Int): String = context.getString(id)

        /**
         * Unwraps ContextWrapper layers until it finds an Activity; a context with none, such as
         * the application, gives null.
         */
        fun getActivity(): Activity? {
            var ctx: Context? = context
            while (ctx is ContextWrapper) {
                if (ctx is Activity) return ctx
                ctx = ctx.baseContext
            }
            return null
        }

        /**
         * Inflated against a FrameLayoutHolder so the root keeps its XML layout params, then
         * stored like any other view.
         */
        fun setContentView(@LayoutRes id: Int): B =
            setContentView(LayoutInflater.from(context).inflate(id, FrameLayoutHolder(context), false))

        fun setContentView(view: View): B {
            contentView = view
            return this as B
        }

        fun getContentView(): View? = contentView

        fun <V : View> findViewById(@IdRes id: Int): V? = contentView?.findViewById(id)

        fun setBackground(@DrawableRes id: Int): B {
            background = id
            return this as B
        }

        fun setGravity(gravity: Int): B {
            this.gravity = gravity
            return this as B
        }

        fun setAnimStyle(@StyleRes id: Int): B {
            animStyle = id
            return this as B
        }

        open fun setCancelable(cancelable: Boolean): B {
            this.cancelable = cancelable
            return this as B
        }

        fun setCanceledOnTouchOutside(cancel: Boolean): B {
            canceledOnTouchOutside = cancel
            return this as B
        }

        fun setOnShowListener(listener: OnShowListener): B {
            showListeners.add(listener)
            return this as B
        }

        /** Focuses [view] and opens the soft keyboard for it. */
        fun showKeyboard(view: View?) {
            if (view == null) return
            view.requestFocus()
            context.getSystemService(InputMethodManager::class.java)?.showSoftInput(view, 0)
        }

        fun setOnClickListener(vararg views: View?) {
            // Null entries are skipped; each view reports to this builder's onClick, which
            // subclasses override.
            views.forEach { it?.setOnClickListener(this) }
        }

        override fun onClick(view: View) {}

        /** The dialog is made once; later calls return the same one. */
        open fun create(): BaseDialog {
            // Setters called after this point do not reach the dialog already made.
            dialog?.let { return it }
            val created = BaseDialog(context)
            // A view can have only one parent, so it is detached from any earlier one before it
            // becomes the dialog's content.
            contentView?.let { view ->
                (view.parent as? ViewGroup)?.removeView(view)
                created.setContentView(view)
            }
            created.setCancelable(cancelable)
            created.setCanceledOnTouchOutside(canceledOnTouchOutside)
            // A zero resource id or NO_GRAVITY means unset and leaves the window's theme default
            // in place.
            created.window?.let { window ->
                if (background != 0) window.setBackgroundDrawableResource(background)
                if (gravity != Gravity.NO_GRAVITY) window.setGravity(gravity)
                if (animStyle != 0) window.setWindowAnimations(animStyle)
                // Full width, with height following the content.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
            // Dismissing the dialog also drops the builder's own posted work.
            created.setOnDismissListener { handler.removeCallbacksAndMessages(null) }
            // Listeners run in the order they were added, and each is given the dialog.
            created.setOnShowListener { showListeners.forEach { it.onShow(created) } }
            // A dialog goes with its activity, so no window outlives the screen that showed it.
            (getActivity() as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) created.dismiss()
                }
            })
            dialog = created
            return created
        }

        fun getDialog(): BaseDialog? = dialog

        fun isShowing(): Boolean = dialog?.isShowing == true

        open fun show(): BaseDialog {
            val created = create()
            val activity = getActivity()
            // Showing on a finishing or destroyed activity fails for lack of a live window, so in
            // that case the dialog is made but not shown; a context with no activity shows it.
            if (activity == null || !activity.isFinishing && !activity.isDestroyed) created.show()
            return created
        }

        open fun dismiss() {
            dialog?.dismiss()
        }

        fun post(runnable: Runnable): Boolean = handler.post(runnable)

        fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean = handler.postDelayed(runnable, delayMillis)
    }

    /** Lets an inflated root keep the layout params that its XML gives. */
    private class FrameLayoutHolder(context: Context) : android.widget.FrameLayout(context)
}
