package app.ui

import action.MessageDisplay
import android.app.Activity
import android.content.Intent
import base.BasePresenter
import com.gyf.immersionbar.ImmersionBar
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.UserLocalData
import exceptions.LoginExpiredException
import com.hjq.http.listener.OnHttpListener
import okhttp3.Call

/**
 * desc   : app 业务 Presenter 基类
 */
abstract class AppPresenter<A : AppActivity> : BasePresenter<A>(), MessageDisplay, OnHttpListener<Any> {

    /** A page that sets the status bar itself when it shows (its font dark or light). */
    protected open fun isStatusBarEnabled(): Boolean = false

    protected open fun isStatusBarDarkFont(): Boolean = false

    override fun onResume() {
        super.onResume()
        if (isStatusBarEnabled()) ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont()).init()
    }

    /** Opens the screen [clazz]. */
    fun startActivity(clazz: Class<out Activity>) = startActivity(Intent(requireContext(), clazz))

    //是否显示等待框
    open fun isActivityLoadingShowing(): Boolean {
        // Returns false and the other helpers do nothing when no Activity is attached.
        return getAttachActivity()?.isLoadingShowing() ?: false
    }

    //隐藏 Activity 的等待框
    open fun hideActivityLoading() {
        getAttachActivity()?.hideLoading()
    }

    //显示 Activity 的等待框
    open fun showActivityLoading() {
        getAttachActivity()?.showLoading()
    }


    /**
     * 请求开始时调用方法  默认显示等待弹窗
     */
    override fun onHttpStart(call: Call) {
        showActivityLoading()
    }

    /**
     * 请求成功时调用方法
     */
    override fun onHttpSuccess(result: Any) {
        if(result !is HttpData<*>){
            return
        }
        showMessage(result.msg)
    }

    /**
     * 请求失败时调用方法
     */
    override fun onError(e: Exception) {
        // An expired login also clears the locally stored user data before the message is shown.
        if(e is LoginExpiredException){
            UserLocalData.clear()
        }
        showMessage(e.message)
    }

    /**
     * 请求结束时调用方法  默认隐藏等待弹窗
     */
    override fun onHttpEnd(call: Call) {
        hideActivityLoading()
    }
}
