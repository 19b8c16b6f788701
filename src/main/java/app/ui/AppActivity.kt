/*
 * Base for the app's screens that wires up the title bar, the immersive status bar, a shared
 * loading dialog and the HTTP callbacks. Loading is reference-counted. showLoading and onHttpStart
 * each add one, and hideLoading and onHttpEnd each take one away. The dialog is dismissed only
 * when the count gets back to zero. The dialog itself appears 300 ms after the first request, so
 * work that finishes sooner never shows it. The title bar and ImmersionBar objects are created on
 * first use and cached after that.
 */
package app.ui

import action.MessageDisplay
import action.TitleBarProvider
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import app.dialogs.DialogFactory
import base.BaseActivity
import app.base.BaseDialog
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.calnelix.yxt.R
import com.calnelix.yxt.http.model.HttpData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.hjq.http.listener.OnHttpListener
import okhttp3.Call

/**
 * desc   : app 业务Activity基类
 */
abstract class AppActivity : BaseActivity(), MessageDisplay, TitleBarProvider, OnHttpListener<Any> {

    /**
     * Created on the first delayed show that still has a positive count, then reused by later
     * shows.
     */
    private var loadingDialog: BaseDialog? = null
    /**
     * Number of showLoading calls not yet matched by hideLoading.
     */
    private var loadingCount = 0

    /** 标题栏对象 */
    private var titleBar: TitleBar? = null

    /**
     * 状态栏字体深色模式
     */
    protected open fun isStatusBarDarkFont(): Boolean {
        return false
    }

    /**
     * 是否使用沉浸式状态栏,默认开启
     */
    protected open fun isImmersionBarEnabled(): Boolean = true


    /**
     * 初始化沉浸式
     */
    private var immersionBar: ImmersionBar? = null


    protected open fun createImmersionBar(): ImmersionBar {
        return ImmersionBar.with(this)
            .statusBarDarkFont(isStatusBarDarkFont())
            .navigationBarColor(R.color.white)
            .autoDarkModeEnable(true, 0.2f)
    }

    /** A screen that may be started twice by the launcher checks its intent here (SplashActivity). */
    protected open fun checkLaunchIntent() {}

    /** A screen that depends on the chosen server (public or private) sets itself up for it here. */
    protected open fun applyDomainMode() {}

    /**
     * Calls createImmersionBar only the first time and returns the cached bar after that, so an
     * override of createImmersionBar takes effect once per activity.
     */
    protected open fun getImmersionBar(): ImmersionBar {
        if (immersionBar == null) {
            immersionBar = createImmersionBar()
        }
        return immersionBar!!
    }

    /**
     * 初始化控件
     */
    override fun initView() {
        super.initView()
        val titleBar = getTitleBar()
        titleBar?.setOnTitleBarListener(this)


        val textView: TextView? = if (titleBar != null) titleBar.getTitleView() else null
        // Long titles are cut with an ellipsis at the end instead of wrapping.
        textView?.setEllipsize(TextUtils.TruncateAt.END)
        if (isImmersionBarEnabled()) {
            getImmersionBar().init()
            if (titleBar != null) {
                // Hands the title bar to ImmersionBar so it is fitted to the status bar area, but
                // only when immersion is enabled.
                ImmersionBar.setTitleBar(this, titleBar)
            }
        }
    }

    private fun showLoadingDialog() {
        // Runs 300 ms after showLoading. If matching hides have already brought the count to zero,
        // nothing is shown. For example, a show followed by a hide 100 ms later leaves the count
        // at 0, so the dialog never appears.
        if (loadingCount <= 0 || isFinishing || isDestroyed) return

        //判断loading是否已经创建
        if (loadingDialog == null) {
            loadingDialog = DialogFactory.Builder(this)
                //设置不能取消
                .setCancelable(false)
                .create()
        }
        if (!loadingDialog!!.isShowing) {
            loadingDialog!!.show()
        }
    }


    open fun showLoading() {
        if (isFinishing || isDestroyed) return
        // The count goes up at once, while the dialog itself is posted with a delay.
        loadingCount++
        postDelayed({ showLoadingDialog() }, 300)
    }

    open fun hideLoading() {
        if (isFinishing || isDestroyed) return
        // This guard keeps extra hide calls from pushing the count below zero, so one later show
        // still displays the dialog.
        if (loadingCount > 0) {
            loadingCount--
        }
        if (loadingCount == 0 && loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }

    open fun isLoadingShowing(): Boolean {
        return loadingDialog != null && loadingDialog!!.isShowing
    }

    //协程异常捕获
    fun CoroutineScope.launchWithLoading(block: suspend () -> Unit) {
        // Shown before the coroutine starts and hidden in finally, so each call adds and removes
        // exactly one count even when block throws. A thrown Exception is printed and its message
        // shown instead of being passed on.
        showLoading() // 统一显示 loading
        launch {
            try {
                block()
            } catch (e: Exception) {
                e.printStackTrace()
                showMessage(e.message)
            } finally {
                hideLoading() // 确保 loading 总是被关闭
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if (isLoadingShowing()) {
            hideLoading()
        }
        // Drops the dialog reference so it does not outlive the activity.
        loadingDialog = null // 避免内存泄漏
    }

    /**
     * 获取标题栏对象
     */
    override fun getTitleBar(): TitleBar? {
        if (titleBar == null) {
            // Built from the content view on the first call. If that returns null, creation is
            // tried again on the next call.
            titleBar = createTitleBar(getContentView())
        }
        return titleBar
    }

    override fun setTitle(@StringRes id: Int) {
        setTitle(getString(id))
    }

    override fun setTitle(title: CharSequence?) {
        // Sets both the window title and the title bar text.
        super.setTitle(title)
        if (getTitleBar() != null) {
            getTitleBar()!!.setTitle(title)
        }
    }

    /**
     * 左项点击事件
     */
    override fun onLeftClick(view: View) {
        onBackPressed()
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        // Activity.startActivity goes through startActivityForResult, so ordinary starts also get
        // the slide-in-from-right animation.
        overridePendingTransition(R.anim.right_in_activity, R.anim.right_out_activity)
    }

    override fun finish() {
        super.finish()
        // Applied after finish so the closing screen slides the opposite way.
        overridePendingTransition(R.anim.left_in_activity, R.anim.left_out_activity)
    }

    /**
     * 请求开始时调用方法  默认显示等待弹窗
     */
    override fun onHttpStart(call: Call) {
        // Paired with hideLoading in onHttpEnd, so overlapping requests share one dialog that
        // closes after the last one ends.
        showLoading()
    }

    /**
     * 请求成功时调用方法
     */
    override fun onHttpSuccess(result: Any) {
        // Only HttpData results carry a message to show; other result types are ignored.
        if (result is HttpData<*>) {
            showMessage(result.msg)
        }
    }

    /**
     * 请求失败时调用方法
     */
    override fun onError(e: Exception) {
        showMessage(e.message)
    }

    /**
     * 请求结束时调用方法  默认隐藏等待弹窗
     */
    override fun onHttpEnd(call: Call) {
        hideLoading()
    }
}
