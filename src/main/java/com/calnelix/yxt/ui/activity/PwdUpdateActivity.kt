/*
 * Password change in two requests: a tap on commit sends the old password to be checked, and only
 * a successful check starts the update with the old and new passwords. Success shows a toast and
 * closes the screen. A failed step stops the chain at that request's callback.
 */
package com.calnelix.yxt.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import aop.SingleClick
import app.ui.AppActivity
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.PwdUpdateApi
import com.calnelix.yxt.http.api.PwdVerifyApi
import com.calnelix.yxt.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback

/**
 * desc   : 修改密码: the old password is verified by the server, then the new one is set
 */
class PwdUpdateActivity : AppActivity() {

    private val oldPasswordView: EditText? by lazy { findViewById(R.id.et_pwd_update_old) }
    private val newPasswordView: EditText? by lazy { findViewById(R.id.et_pwd_update_new) }
    private val commitView: TextView? by lazy { findViewById(R.id.btn_pwd_update_commit) }

    override fun getLayoutId(): Int = R.layout.pwd_update_activity

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initView() {
        super.initView()
        setOnClickListener(commitView)
    }

    @SingleClick
    override fun onClick(view: View) {
        // Both fields are read once at the tap, so edits made while the requests run are not sent.
        val oldPassword = oldPasswordView?.text.toString()
        val password = newPasswordView?.text.toString()
        EasyHttp.post(this).api(PwdVerifyApi().setPassword(oldPassword))
            .request(object : HttpCallback<HttpData<Boolean>>(this) {
                override fun onSucceed(result: HttpData<Boolean>?) {
                    // Runs only when the check succeeded; the same old password is sent again
                    // together with the new one.
                    update(oldPassword, password)
                }
            })
    }

    private fun update(oldPassword: String, password: String) {
        EasyHttp.post(this).api(PwdUpdateApi().setOldPassword(oldPassword).setPassword(password))
            .request(object : HttpCallback<HttpData<Boolean>>(this) {
                override fun onSucceed(result: HttpData<Boolean>?) {
                    toast(R.string.pwd_update_success)
                    finish()
                }
            })
    }
}
