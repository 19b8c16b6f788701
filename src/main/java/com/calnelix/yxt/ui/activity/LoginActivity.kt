/*
 * Runs the login screen, which works in one of two modes depending on whether AppConfig has a
 * private domain. With a private domain it logs in by phone and password; otherwise it logs in by
 * phone and a verification code. applyDomainMode sets up the form for the current mode, and
 * onClick checks the input before taking the path for that mode. The password path runs three
 * blocking requests in a fixed order: login, user info, then the instrument room config. They
 * share state through AppConfig.instance (token, tenantId) and UserLocalData. If any step fails,
 * both are reset. The title bar's right view reopens the domain choice.
 */
package com.calnelix.yxt.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.core.content.ContextCompat
import aop.Log
import aop.SingleClick
import app.course.teacher.HomeFragment
import app.dialogs.DomainDialogs
import app.dialogs.ImgCheckDialog
import app.manager.InputTextManager
import app.school.AppConfig
import app.school.SpanBuilder
import app.session.SessionManager
import app.ui.AppActivity
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.LogigPwdApi
import com.calnelix.yxt.http.api.PianoConfigApi
import com.calnelix.yxt.http.api.UserInfoApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.PianoRoomLocalData
import com.calnelix.yxt.http.model.UserLocalData
import com.calnelix.yxt.widget.SpanTouchFixTextView
import app.base.BaseDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.hjq.http.model.ResponseClass
import com.hjq.http.EasyHttp
import java.util.ArrayList

/**
 * 登录入口 Activity：手机号+密码（私网）或手机号+验证码（公网），登录成功拉取用户与乐器房配置后进入首页。
 */
class LoginActivity : AppActivity(), TextView.OnEditorActionListener {

    companion object {

        const val EXTRA_PHONE = "phone"
        const val EXTRA_PASSWORD = "password"

        @Log
        fun start(context: Context, phone: String?, password: String?) {
            // Starting an activity from a non-Activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK. Activity callers keep the current task.
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(EXTRA_PHONE, phone)
            intent.putExtra(EXTRA_PASSWORD, password)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Each view is looked up once, on first use. They are nullable, so every later access goes
     * through a null check or a safe call.
     */
    private val logoView: ImageView? by lazy {
        findViewById(R.id.iv_login_logo)
    }
    private val bodyLayout: ViewGroup? by lazy {
        findViewById(R.id.ll_login_body)
    }
    private val phoneInput: EditText? by lazy {
        findViewById(R.id.et_login_phone)
    }
    private val passwordInput: EditText? by lazy {
        findViewById(R.id.et_login_password)
    }
    private val agreementBox: CheckBox? by lazy {
        findViewById(R.id.tv_login_checkbox)
    }
    private val agreementText: SpanTouchFixTextView? by lazy {
        findViewById(R.id.tv_login_agr)
    }
    private val commitButton: Button? by lazy {
        findViewById(R.id.btn_login_commit)
    }

    private val bodyAlpha = 0.8f
    private val animDuration = 300

    override fun getLayoutId(): Int {
        // Asks for a 32-bit window format with dithering, which reduces colour banding in
        // gradients on this screen.
        window.setFormat(PixelFormat.RGBA_8888)
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER)
        return R.layout.login_activity
    }

    override fun initView() {
        super.initView()
        applyDomainMode()
        // Prefills the fields from the values passed to start, reading them under the same keys it
        // wrote them with.
        phoneInput?.setText(getString(EXTRA_PHONE))
        passwordInput?.setText(getString(EXTRA_PASSWORD))
        // Builds the agreement sentence with two tappable spans. Each span opens BrowserActivity
        // on its own URL from AppConfig: the first on the user agreement, the second on the
        // privacy policy.
        agreementText?.setText(
            SpanBuilder()
                .append("登录即表明您已阅读并同意")
                .append("《用户协议》")
                .color(ContextCompat.getColor(this, R.color.common_accent_color))
                .clickable(object : SpanTouchFixTextView.SpanClickListener() {
                    override fun onClick(widget: View?) {
                        super.onClick(widget)
                        BrowserActivity.start(this@LoginActivity, AppConfig.instance.userAgreementUrl)
                    }
                })
                .append("和")
                .append("《隐私协议》")
                .color(ContextCompat.getColor(this, R.color.common_accent_color))
                .clickable(object : SpanTouchFixTextView.SpanClickListener() {
                    override fun onClick(widget: View?) {
                        super.onClick(widget)
                        BrowserActivity.start(this@LoginActivity, AppConfig.instance.privacyPolicyUrl)
                    }
                })
                .build())
    }

    /**
     * Runs from initView and again after every domain change, so all listeners and the
     * InputTextManager binding are rebuilt to match the current mode. Private mode: the phone IME
     * goes Next to the visible password field, whose editor action submits. Both fields drive the
     * button. Public mode: the password field is hidden, Done on the phone field submits, and the
     * button reads as "send code".
     */
    override fun applyDomainMode() {
        setOnClickListener(commitButton)
        if (AppConfig.instance.hasPrivateDomain()) {
            getTitleBar()?.getRightView()?.text = getString(R.string.login_domain_private)
            phoneInput?.imeOptions = EditorInfo.IME_ACTION_NEXT
            passwordInput?.visibility = View.VISIBLE
            passwordInput?.setOnEditorActionListener(this)
            commitButton?.let {
                InputTextManager.with(this).addView(phoneInput).addView(passwordInput).setMain(it).build()
            }
            commitButton?.text = getString(R.string.login_text)
        } else {
            getTitleBar()?.getRightView()?.text = getString(R.string.login_domain_public)
            phoneInput?.imeOptions = EditorInfo.IME_ACTION_DONE
            phoneInput?.setOnEditorActionListener(this)
            passwordInput?.visibility = View.GONE
            commitButton?.let {
                InputTextManager.with(this).addView(phoneInput).setMain(it).build()
            }
            commitButton?.text = getString(R.string.common_code_send)
        }
        // Makes the clickable spans in the agreement text respond to touches.
        agreementText?.enableSpanTouch()
    }

    /**
     * Checks run in a fixed order and stop at the first failure: agreement ticked, phone exactly
     * 11 characters, then the password length. For example, "1380013800" has 10 characters and
     * gets the phone error before the password is looked at.
     */
    @SingleClick
    override fun onClick(view: View) {
        if (view !== commitButton) {
            return
        }
        if (agreementBox != null && !agreementBox!!.isChecked) {
            toast(R.string.common_agreement_error)
            return
        }
        if (phoneInput?.text.toString().length != 11) {
            toast(R.string.common_phone_input_error)
            return
        }
        // The password length is checked only when the field is visible. Visibility is the mode
        // flag set by applyDomainMode. The minimum comes from the pwd_length_min integer resource.
        if (passwordInput != null && passwordInput!!.visibility == View.VISIBLE) {
            if (passwordInput?.text.toString().length < resources.getInteger(R.integer.pwd_length_min)) {
                toast(R.string.common_password_input_error)
                return
            }
        }
        hideKeyboard(currentFocus)
        // A hidden or missing password field means code login. Here the image check dialog must be
        // confirmed before CodeCheckActivity opens for the entered phone.
        if (passwordInput == null || passwordInput!!.visibility != View.VISIBLE) {
            // 公网：验证码登录
            ImgCheckDialog.Builder(this@LoginActivity)
                .setPhone(phoneInput?.text.toString())
                .setListener(object : ImgCheckDialog.ImgCheckListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        CodeCheckActivity.start(this@LoginActivity, phoneInput?.text.toString())
                    }
                })
                .show()
        } else {
            // 私网：密码登录并拉取用户与乐器房配置
            lifecycleScope.launchWithLoading {
                try {
                // Each blocking request runs on the IO dispatcher, one after another. login goes
                // first because it writes the token and tenant id into AppConfig before the other
                // two requests start.
                val bean = withContext(Dispatchers.IO) { login() }
                withContext(Dispatchers.IO) { fetchUserInfo() }
                withContext(Dispatchers.IO) { fetchPianoConfig() }
                // The user id comes from the login response, not from the user info response. It
                // is stored only after both fetches have succeeded.
                UserLocalData.getInstance().setUserId(bean?.userId)
                SessionManager.instance.onUserLogin(UserLocalData.getInstance().getUserId())
                // The home screen opens one second after the session starts, not at once.
                postDelayed({ openHomeAndFinish() }, 1000)
                } catch (e: Exception) {
                    // A failed step leaves no token without a stored user behind.
                    UserLocalData.clear()
                    AppConfig.instance.token = null
                    // Rethrows after the cleanup, so the launching block still sees the failure.
                    throw e
                }
            }
        }
    }

    /**
     * finish removes the login screen, so Back from home does not return to it.
     */
    private fun openHomeAndFinish() {
        HomeActivity.startWithFragment(this, HomeFragment::class.java)
        finish()
    }

    /**
     * Only the Done action submits, and only while the button is enabled. Returning true consumes
     * the action. Returning false lets the default IME handling run, for example Next moving
     * focus.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (commitButton != null && commitButton!!.isEnabled) {
                onClick(commitButton!!)
                return true
            }
        }
        return false
    }

    /**
     * The content entered in the domain dialog is not read here. Confirming simply rebuilds the
     * form for whatever mode AppConfig reports afterwards.
     */
    override fun onRightClick(view: View) {
        DomainDialogs.DomainDialog(this)
            .setDialogListener(object : DomainDialogs.DomainDialogListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    applyDomainMode()
                }
            })
            .show()
    }

    /**
     * Blocking call, so it must run off the main thread. onClick calls it inside Dispatchers.IO. A
     * failed response throws with the server message. On success, the token and tenantId are
     * overwritten only when the response carries them.
     */
    private fun login(): LogigPwdApi.Bean? {
        val api = LogigPwdApi()
        api.setPhone(phoneInput?.text.toString())
        api.setPassword(passwordInput?.text.toString())
        val login = EasyHttp.post(this)
            .api(api)
            .execute(object : ResponseClass<HttpData<LogigPwdApi.Bean>>() {})
        if (!login.isSuccess) {
            throw Exception(login.msg)
        }
        login.data?.token?.let { AppConfig.instance.token = it }
        login.data?.tenantId?.let { AppConfig.instance.tenantId = it }
        return login.data
    }

    /**
     * A failed response throws with the server message, and nothing is saved. Otherwise the
     * returned user data is saved, if present, and the method returns true.
     */
    private fun fetchUserInfo(): Boolean {
        val data = EasyHttp.get(this)
            .api(UserInfoApi())
            .execute(object : ResponseClass<HttpData<UserLocalData>>() {})
        if (!data.isSuccess) {
            throw Exception(data.msg)
        }
        data.data?.save()
        return true
    }

    /**
     * On success, the returned config list is applied to the stored instrument room data, which
     * PianoRoomLocalData.load reads. Any failure throws, so the method never returns false.
     */
    private fun fetchPianoConfig(): Boolean {
        val data = EasyHttp.get(this)
            .api(PianoConfigApi())
            .execute(object : ResponseClass<HttpData<ArrayList<PianoConfigApi.Bean>>>() {})
        if (!data.isSuccess) {
            // User data saved by fetchUserInfo is cleared when the config request fails, so a
            // failed login leaves no stored user. The token and tenantId written by login stay
            // set here; onClick then clears the token.
            UserLocalData.clear()
            throw Exception(data.msg)
        }
        PianoRoomLocalData.load().applyConfigList(data.data)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Draws status bar icons and text in a dark colour.
     */
    override fun isStatusBarDarkFont(): Boolean = true

}
