/*
 * Shows a dialog that asks the user to type an image captcha before a code is sent to a phone
 * number. When the dialog shows, it reuses the refresh click to fetch a captcha through
 * GetImgCodeApi. That fetch stores the returned id in imgCodeId and loads the image with Glide.
 * Confirm, by button or by the keyboard's Done key, needs at least four typed characters. It then
 * posts SendCodeApi with the phone from setPhone, the stored id and the typed value. Only a
 * successful response dismisses the dialog and calls onConfirm, so setPhone should be called
 * before the user confirms.
 */
package app.dialogs

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import aop.SingleClick
import app.ui.AppActivity
import app.base.BaseDialog
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.GetImgCodeApi
import com.calnelix.yxt.http.api.SendCodeApi
import com.calnelix.yxt.http.model.HttpData
import com.hjq.http.listener.HttpCallback
import com.calnelix.yxt.http.glide.GlideApp
import com.hjq.http.EasyHttp
import manager.ActivityManager
import com.hjq.toast.ToastUtils

/**
 * 图片验证码
 */
class ImgCheckDialog {

    /**
     * Callbacks for the dialog's outcome; onCancel has an empty default body, so implementers only
     * need to supply onConfirm.
     */
    interface ImgCheckListener {
        fun onCancel(dialog: BaseDialog?) {}
        abstract fun onConfirm(dialog: BaseDialog?)
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context),
        BaseDialog.OnShowListener, TextView.OnEditorActionListener {

        /**
         * These lookups are lazy, so the first access must come after addCustomLayout in init, as
         * the order there ensures.
         */
        private val inputView: EditText? by lazy { findViewById(R.id.et_img_check) }
        private val imageView: ImageView? by lazy { findViewById(R.id.iv_img_check) }
        private val tipView: TextView? by lazy { findViewById(R.id.tv_img_check) }

        private var listener: ImgCheckListener? = null
        private var phone: String? = null
        /**
         * Captcha id from the latest successful image fetch, sent with the typed value so the
         * server can pair them; it stays null until a fetch succeeds.
         */
        private var imgCodeId: String? = null

        init {
            addCustomLayout(R.layout.img_check_dialog)
            setTitle(R.string.common_img_check_title)
            // Tapping the tip view fetches a fresh captcha image, letting the user replace one
            // they cannot read.
            setOnClickListener(tipView)
            // Back and outside taps cannot close it, so the dialog ends only through cancel or a
            // successful send.
            setCancelable(false)
            inputView?.setOnEditorActionListener(this)
            setOnShowListener(this)
        }

        fun setListener(listener: ImgCheckListener?): Builder {
            this.listener = listener
            return this
        }

        fun setPhone(phone: String?): Builder {
            this.phone = phone
            return this
        }

        @SingleClick
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_ui_confirm -> {
                    // Input shorter than four characters only shows a toast and sends nothing; for
                    // example "ab1" has length 3 and is rejected.
                    if (inputView?.text.toString().length < 4) {
                        ToastUtils.show(R.string.common_img_check_input_error)
                        return
                    }
                    EasyHttp.post(getDialog())
                        .api(SendCodeApi().apply {
                            setMobile(phone)
                            setCaptchaId(imgCodeId)
                            setCaptchaValue(inputView?.text.toString())
                        })
                        .request(object : HttpCallback<HttpData<Boolean>>(ActivityManager.getInstance().getTopActivity() as AppActivity) {
                            override fun onSucceed(data: HttpData<Boolean>?) {
                                // The dialog closes and onConfirm fires only after the request
                                // succeeds; otherwise it stays open so the user can retry.
                                dismissIfNeeded()
                                listener?.onConfirm(getDialog())
                            }
                        })
                }
                R.id.tv_ui_cancel -> {
                    dismissIfNeeded()
                    listener?.onCancel(getDialog())
                }
                R.id.tv_img_check -> {

                    EasyHttp.post(getDialog())
                        .api(GetImgCodeApi())
                        .request(object : HttpCallback<HttpData<GetImgCodeApi.Bean?>>(ActivityManager.getInstance().getTopActivity() as AppActivity) {
                            override fun onFail(e: Exception?) {
                                super.onFail(e)
                            }

                            override fun onSucceed(data: HttpData<GetImgCodeApi.Bean?>?) {
                                // Overwritten on every fetch, so confirm always sends the id of
                                // the image currently shown.
                                imgCodeId = data?.data?.captchaId
                                imageView?.let {
                                    // The captchaValue field is handed to Glide as the image
                                    // source for the captcha view.
                                    GlideApp.with(context).load(data?.data?.captchaValue).into(it)
                                }
                            }
                        })
                }
            }
        }

        override fun onShow(dialog: BaseDialog?) {
            // The first captcha is fetched on show by replaying the refresh click.
            val view = findViewById<View>(R.id.tv_img_check)
            if (null != view) {
                onClick(view)
            }
            // Focus and the keyboard wait 1000 ms after the dialog shows.
            postDelayed({
                inputView?.requestFocus()
                showKeyboard(inputView)
            }, 1000)
        }

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

            // Done goes through the same path as the confirm button, length check included, and
            // returning true consumes the key event.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val view = findViewById<View>(R.id.tv_ui_confirm)
                if (null != view) {
                    onClick(view)
                }
                return true
            }
            return false
        }
    }
}
