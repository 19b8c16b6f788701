/*
 * Shows a full-screen splash screen that, until consent is stored, asks the user to accept the
 * user agreement and privacy policy in a dialog whose two highlighted phrases open those pages in
 * BrowserActivity. Accepting saves the consent flag in AppConfig, runs AppApplication.setup and
 * schedules navigation. Refusing moves the task to the background and then closes every activity.
 * Navigation waits 2000 ms, picks the guide, login or home screen from an MMKV flag and the stored
 * token, and then finishes the splash.
 */
package com.calnelix.yxt.ui.activity

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import app.dialogs.HintDialog
import app.school.AppConfig
import app.school.SpanBuilder
import app.ui.AppActivity
import com.tencent.mmkv.MMKV
import com.calnelix.yxt.R
import com.calnelix.yxt.app.AppApplication
import com.calnelix.yxt.widget.SpanTouchFixTextView
import app.base.BaseDialog
import manager.ActivityManager

class SplashActivity : AppActivity() {

    override fun getLayoutId(): Int {
        return R.layout.splash_activity
    }

    override fun createImmersionBar(): ImmersionBar {
        // FLAG_HIDE_BAR hides both the status bar and the navigation bar, so the splash fills the
        // screen.
        return super.createImmersionBar().hideBar(BarHide.FLAG_HIDE_BAR)
    }

    // 不调用父类实现
    override fun applyDomainMode() {
    }

    /**
     * The body is empty and super is not called, so the back key cannot dismiss the splash while
     * the dialog or the delay is pending.
     */
    override fun onBackPressed() {
        // 不做任何操作
    }

    override fun checkLaunchIntent() {
        // A splash that is not the task root but was started by a MAIN/LAUNCHER intent has
        // activities below it, so finishing shows those instead of running the startup flow again.
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                finish()
                return
            }
        }
        super.checkLaunchIntent()
    }

    override fun initView() {
        super.initView()
        checkLaunchIntent()
        // The dialog is shown only while consent has not been recorded; otherwise navigation is
        // scheduled at once.
        if (!AppConfig.instance.isAgreementAllowed) {
            HintDialog.Builder(this)
                    .setTitle(resources.getString(R.string.common_hint))
                    .setMessage(SpanBuilder()
                            .append("感谢您使用艺校通！艺校通非常重视对您的个人信息保护，在使用艺校通提供的服务之前，您可阅读" +
                                    "")
                            .append("《用户协议》")
                            .color(ContextCompat.getColor(this, R.color.common_accent_color))
                            .clickable(object : SpanTouchFixTextView.SpanClickListener() {
                                override fun onClick(widget: View?) {
                                    super.onClick(widget)
                                    BrowserActivity.start(this@SplashActivity, AppConfig.instance.userAgreementUrl)
                                }
                            })
                            .append("和")
                            .append("《隐私协议》")
                            .color(ContextCompat.getColor(this, R.color.common_accent_color))
                            .clickable(object : SpanTouchFixTextView.SpanClickListener() {
                                override fun onClick(widget: View?) {
                                    super.onClick(widget)
                                    BrowserActivity.start(this@SplashActivity, AppConfig.instance.privacyPolicyUrl)
                                }
                            })
                            .append("了解详细信息。如您同意，请点击\"同意\"开始接受我们的服务。")
                            .build())
                    .setConfirmText(getString(R.string.common_agree))
                    .setCancelText(getString(R.string.common_exit))
                    .setListener(object : HintDialog.Listener {

                        /**
                         * 点击取消
                         */
                        override fun onCancel(dialog: BaseDialog?) {
                            super.onCancel(dialog)
                            // 将任务移到后台
                            moveTaskToBack(false)

                            // 延迟 300 毫秒
                            postDelayed({
                                // The 300 ms delay lets the task move to the background before all
                                // activities are finished.
                                ActivityManager.getInstance().finishAllActivities()
                            }, 300)
                        }

                        /**
                         * 点击确定
                         */
                        override fun onConfirm(dialog: BaseDialog?) {
                            // The consent flag is saved before setup and navigation, so later
                            // launches take the else branch and skip the dialog.
                            AppConfig.instance.isAgreementAllowed = true
                            AppApplication.setup(application)
                            scheduleNavigation()
                        }
                    })
                    .create()
                    .show();
        } else {
            scheduleNavigation()
        }
    }

    fun scheduleNavigation() {
        // Both consent branches call this, so the next screen always opens 2000 ms after the
        // consent decision or, when consent is already stored, after initView.
        postDelayed({ navigateNext(this) }, 2000)
    }

    private fun navigateNext(activity: SplashActivity) {
        val mmkv = MMKV.defaultMMKV()
        // A missing "is_first" key reads as true, so a fresh install opens GuideActivity. For
        // example, with is_first false and an empty token, LoginActivity opens. This code never
        // writes the flag.
        if (mmkv.decodeBool("is_first", true)) {
            activity.startActivity(Intent(activity, GuideActivity::class.java))
        } else {
            if (AppConfig.instance.token.isNullOrEmpty()) {
                activity.startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                activity.startActivity(Intent(activity, HomeActivity::class.java))
            }
        }
        // The splash finishes after any of the three targets starts, so it does not stay in the
        // back stack.
        activity.finish()
    }
}
