/*
 * Lets a user finish logging in by entering an SMS code sent to the phone number passed in through
 * start. The commit button runs three steps in order on the IO dispatcher: login, then the user
 * info fetch, then the piano room config fetch. Because of this order, the token and tenant id are
 * stored in AppConfig before the later two requests start. Only when all three succeed is the user
 * id recorded, the session notified and the home screen opened. Any exception clears the stored
 * user and token. Tapping the countdown opens an image check dialog whose confirm restarts the
 * countdown.
 */
package com.calnelix.yxt.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.course.teacher.HomeFragment
import app.dialogs.ImgCheckDialog
import app.school.AppConfig
import app.ui.AppActivity
import app.session.SessionManager
import com.hjq.widget.view.CountdownView
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.LogigPwdApi
import com.calnelix.yxt.http.api.LoginCodeApi
import com.calnelix.yxt.http.api.PianoConfigApi
import com.calnelix.yxt.http.api.UserInfoApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.PianoRoomLocalData
import com.calnelix.yxt.http.model.UserLocalData
import com.calnelix.yxt.widget.CodeView
import app.base.BaseDialog
import com.hjq.http.EasyHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.hjq.http.model.ResponseClass
import aop.Log
import aop.SingleClick

/**
 *    desc   : 验证码输入验证页
 */
class CodeCheckActivity : AppActivity(), CodeView.InputListener {

    /**
     * Read from the "phone" extra in initData and null when that extra is absent; it is sent with
     * both the login request and the image check dialog.
     */
    private var phone: String? = null

    private val hintView: TextView? by lazy { findViewById(R.id.tv_code_check_hint) }
    private val codeView: CodeView? by lazy { findViewById(R.id.et_code_check) }
    private val countdownView: CountdownView? by lazy { findViewById(R.id.cv_code_check_countdown) }
    private val commitButton: Button? by lazy { findViewById(R.id.btn_code_check_commit) }

    companion object {

        @Log
        fun start(context: Context, phone: String?) {
            val intent = Intent(context, CodeCheckActivity::class.java)
            intent.putExtra("phone", phone)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * 登录
     */
    private fun login(): LogigPwdApi.Bean? {

        val loginApi: LoginCodeApi = LoginCodeApi().apply {
            setPhone(phone)
            // If codeView is null, toString yields the text "null", which would be sent as the
            // code.
            setCode(codeView?.text.toString())
        }

        // execute blocks, so this method must run off the main thread, as onClick does with
        // Dispatchers.IO; an unsuccessful response becomes an exception carrying the server
        // message.
        val http = EasyHttp.post(this@CodeCheckActivity)
            .api(loginApi)
            .execute(object : ResponseClass<HttpData<LogigPwdApi.Bean>>() {})
        if (!http.isSuccess) {
            throw Exception(http.msg)
        }
        // Token and tenant id are overwritten only when the response carries them; the returned
        // bean itself may be null.
        http.data?.token?.let { AppConfig.instance.token = it }
        http.data?.tenantId?.let { AppConfig.instance.tenantId = it }
        return http.data
    }

    /**
     * 用户数据
     */
    private fun saveUserInfo(): Boolean {
        val http = EasyHttp.get(this@CodeCheckActivity)
            .api(UserInfoApi())
            .execute(object : ResponseClass<HttpData<UserLocalData?>>() {})
        if (!http.isSuccess) {
            throw Exception(http.msg)
        }

        // A null body is not treated as an error: nothing is saved and true is still returned.
        val bean = http.data
        bean?.save()
        return true
    }

    /**
     * 保存钢琴室配置
     */
    private fun savePianoConfig(): Boolean {
        val http = EasyHttp.get(this@CodeCheckActivity)
            .api(PianoConfigApi())
            .execute(object : ResponseClass<HttpData<ArrayList<PianoConfigApi.Bean>>>() {})
        // Saved user data is cleared before throwing, so the user info saved by saveUserInfo does
        // not outlive a failed config fetch.
        if (!http.isSuccess) {
            // 登录失败后清空资料
            UserLocalData.clear()
            throw Exception(http.msg)
        }
        PianoRoomLocalData.load().applyConfigList(http.data)
        return true
    }

    override fun onTextChanged(text: String?) {
        // Any non-empty input enables the button; the exact length is checked only on click.
        commitButton?.isEnabled = !text.isNullOrEmpty()
    }

    override fun onComplete(text: String?) {
        super.onComplete(text)
    }

    override fun initData() {
        // The hint masks the middle of the number, e.g. "13812345678" is shown as "138****5678"
        // after the hint text; with a null phone each part appends the text "null".
        phone = getString("phone")
        // 设置提示
        hintView?.text = StringBuilder(getString(R.string.code_check_send_hint))
            .append(phone?.take(3)).append("*".repeat(4)).append(phone?.takeLast(4)).toString()
    }

    override fun initView() {
        super.initView()

        setOnClickListener(codeView, countdownView, commitButton)

        countdownView?.start()
        // The keyboard opens one second after the view is set up.
        postDelayed({
            codeView?.showKeyboard()
        }, 1000)

        codeView?.setInputListener(this)
    }

    @SingleClick
    override fun onClick(view: View) {
        if (view == countdownView) {

            ImgCheckDialog.Builder(this)
                .setPhone(phone)
                .setListener(object : ImgCheckDialog.ImgCheckListener {
                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                    }

                    // Confirm clears the entered code and restarts the countdown; cancel only runs
                    // the default handling.
                    override fun onConfirm(dialog: BaseDialog?) {
                        codeView?.clearText()
                        countdownView?.start()
                    }
                })
                .show()

        } else if (view == commitButton) {
            // The code must match sms_code_length exactly; shorter or longer input only shows a
            // toast and sends no request.
            if (codeView?.text.toString().length != resources.getInteger(R.integer.sms_code_length)) {
                toast(R.string.common_code_error_hint)
                return
            }

            lifecycleScope.launchWithLoading {
                try {
                val bean = withContext(Dispatchers.IO) {
                    login()
                }

                withContext(Dispatchers.IO) {
                    saveUserInfo()
                }

                // 保存钢琴室配置
                val configResult = withContext(Dispatchers.IO) {
                    savePianoConfig()
                }
                // Both fetch methods either return true or throw, so whenever this point is
                // reached the branch runs.
                if (configResult) {
                    // A null login bean leaves userId null, and that null is passed on to
                    // SessionManager.
                    UserLocalData.getInstance().userId = bean?.userId
                    SessionManager.instance.onUserLogin(UserLocalData.getInstance().userId)
                    postDelayed({
                        HomeActivity.startWithFragment(
                            getContext(),
                            HomeFragment::class.java
                        )
                        // Finishing removes this screen from the back stack, so back from home
                        // does not return to code entry.
                        finish()
                    }, 1000)
                }
                } catch (e: Exception) {
                    // A failed step leaves no token without a stored user behind.
                    UserLocalData.clear()
                    AppConfig.instance.token = null
                    // The exception is rethrown after cleanup, so the failure still ends the
                    // coroutine.
                    throw e
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.code_check_activity
    override fun isImmersionBarEnabled(): Boolean = true

}
