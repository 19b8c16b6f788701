/*
 * Base screen that sets its layout, then calls initView and initData in that order, so subclasses
 * can count on their views being in place when data loading starts. Clicks from views registered
 * through setOnClickListener all arrive at the one onClick. Runnables posted here go through a
 * single main-thread handler, and onDestroy drops any that are still pending.
 */
package base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

/**
 * desc   : Activity 基类: 布局、控件初始化、数据初始化、点击和延时任务
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout id of 0 means the screen has no layout of its own; it still gets initView and
        // initData.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId())
        }
        initView()
        initData()
    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected open fun initView() {}

    protected open fun initData() {}

    open fun getContentView(): ViewGroup? = findViewById(Window.ID_ANDROID_CONTENT)

    fun getContext(): Context = this

    /**
     * Null views are skipped, so the result of a lookup that found nothing can be passed straight
     * in.
     */
    fun setOnClickListener(vararg views: View?) {
        views.forEach { it?.setOnClickListener(this) }
    }

    override fun onClick(view: View) {}

    /** The string extra [name] of the intent that started this screen, or null. */
    fun getString(name: String): String? = intent.getStringExtra(name)

    /** The serializable extra [name] of the intent that started this screen, or null. */
    fun getSerializable(name: String): java.io.Serializable? = intent.getSerializableExtra(name)

    fun hideKeyboard(view: View?) {
        // Does nothing for a null view; otherwise it hides the keyboard of the window that the
        // view is attached to.
        view?.let { getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    /**
     * Same as postDelayed with a delay of 0: the runnable runs on the main thread after the
     * current message.
     */
    fun post(runnable: Runnable): Boolean = postDelayed(runnable, 0)

    fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean = handler.postDelayed(runnable, delayMillis)

    fun removeCallbacks(runnable: Runnable) = handler.removeCallbacks(runnable)

    fun toast(@StringRes id: Int) = toast(getString(id))

    fun toast(text: CharSequence?) {
        // Null or empty text shows nothing.
        if (!text.isNullOrEmpty()) Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // Removing every pending callback before the screen goes away keeps posted work from
        // touching a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
