/*
 * Shows a dialog for choosing between the public domain and a private domain address, and stores
 * the choice in AppConfig. On creation it reads AppConfig to decide which tab starts selected and
 * fills the input with the saved private domain. Tab clicks only flip the two tabs' selected
 * flags. Confirm reads those flags: it validates the typed address and saves it, or clears the
 * saved value, then dismisses and notifies the listener. The keyboard Done action is routed
 * through the same confirm branch.
 */
package app.dialogs

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import aop.SingleClick
import app.school.AppConfig
import app.base.BaseDialog
import com.calnelix.yxt.R
import com.hjq.toast.ToastUtils

/**
 *    desc   : 域名地址相关对话框
 */
class DomainDialogs {

    /**
     * onCancel has an empty default body, so implementers only have to supply onConfirm.
     */
    interface DomainDialogListener {

        /**
         * 点击确定时回调
         *
         * @param dialog            对话框对象
         * @param inputText         输入的文本
         */
        fun onConfirm(dialog: BaseDialog?, inputText: String)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    /**
     * Which mode is chosen is not kept in a field; it lives only in the two tabs' isSelected
     * flags, and confirm reads privateTab's flag.
     */
    internal class DomainDialog(context: Context) : CommonDialog.Builder<DomainDialog>(context),
        TextView.OnEditorActionListener {

        /**
         * These lazy lookups are first read in init after addCustomLayout has run.
         */
        private val publicTab: TextView? by lazy { findViewById(R.id.tv_domain_public) }
        private val privateTab: TextView? by lazy { findViewById(R.id.tv_domain_private) }
        private val domainInput: EditText? by lazy { findViewById(R.id.et_domain_private) }

        private var dialogListener: DomainDialogListener? = null

        init {
            addCustomLayout(R.layout.domain_dialog)
            setTitle(R.string.login_domain_title)

            val appConfig = AppConfig.instance
            // A saved private domain opens the dialog on the private tab with that address filled
            // in. Otherwise the public tab is selected and the input is left as it is.
            if (appConfig.hasPrivateDomain()) {
                publicTab?.isSelected = false
                privateTab?.isSelected = true
                domainInput?.setText(appConfig.privateDomain)
            } else {
                publicTab?.isSelected =true
                privateTab?.isSelected = false
            }

            // 设置点击事件
            setOnClickListener(publicTab, privateTab)
            // Registering this object lets the keyboard's Done key submit the dialog through
            // onEditorAction.
            domainInput?.setOnEditorActionListener(this)
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_domain_public -> {
                    publicTab?.isSelected = true
                    privateTab?.isSelected = false
                }

                R.id.tv_domain_private -> {
                    publicTab?.isSelected = false
                    privateTab?.isSelected = true
                }

                // The dialog is dismissed before onCancel is called.
                R.id.tv_ui_cancel -> {
                    dismissIfNeeded()
                    dialogListener?.onCancel(getDialog())
                }

                R.id.tv_ui_confirm -> {
                    if (privateTab?.isSelected == true) {
                        if ("${domainInput?.text}".isEmpty()) {
                            ToastUtils.show(R.string.login_domain_private_input_error)
                            return
                        } else if (!"${domainInput?.text}".startsWith("http://") && !"${domainInput?.text}".startsWith("https://")) {
                            ToastUtils.show(R.string.login_domain_private_input_error)
                            return
                        } else if ("${domainInput?.text}"["${domainInput?.text}".length - 1] != '/') {
                            ToastUtils.show(R.string.login_domain_private_input_error)
                            return
                        } else {
                            AppConfig.instance.privateDomain = "${domainInput?.text}"
                        }
                    } else {
                        // Choosing the public tab clears any saved private domain to an empty
                        // string.
                        AppConfig.instance.privateDomain = ""
                    }
                    dismissIfNeeded()
                    // The listener always receives an empty inputText. The chosen address is read
                    // back from AppConfig.instance.privateDomain.
                    dialogListener?.onConfirm(getDialog(), "")
                }

                else -> {}
            }
        }

        /**
         * This reuses onClick with the confirm view, so Done gets exactly the same validation. It
         * returns true only for IME_ACTION_DONE, and any other action is left to default handling.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // 模拟点击确定按钮
                findViewById<View>(R.id.tv_ui_confirm)?.let { onClick(it) }
                return true
            }
            return false
        }

        /**
         * 设置点击监听器
         */
        fun setDialogListener(listener: DomainDialogListener?): DomainDialog {
            // Returning this allows the setter to be chained after construction.
            dialogListener = listener
            return this
        }
    }
}
