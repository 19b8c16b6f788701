/*
 * Shows a scanning screen whose decoded codes, whether from the camera callback or from a picked
 * gallery image, go through onScanResult and are sent to one of two endpoints chosen by scanType.
 * start packs the type and an id into a Bundle and launches this activity through a configured
 * builder chain, and applyArguments reads both values back. A busy flag lets only one request run
 * at a time, and a successful reply shows a one-button dialog whose confirmation closes the
 * activity.
 */
package com.calnelix.yxt.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseScanApi
import com.calnelix.yxt.http.api.ScanApi
import com.calnelix.yxt.http.api.SubscribeScanApi
import com.calnelix.yxt.http.model.HttpData
import app.base.BaseDialog
import app.dialogs.HintDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import okhttp3.Call
import unnamed.FileHelper
import aop.Log
import aop.SingleClick
import wc.BaseActivity
import java.io.File

class ScanActivity : BaseActivity(), View.OnClickListener {
    val flashView by lazy { findViewById<TextView>(R.id.tv_scan_card_flush) }
    val albumView by lazy { findViewById<TextView>(R.id.tv_scan_card_alum) }
    val hintView by lazy { findViewById<TextView>(R.id.tv_scan_card_hint) }

    /**
     * Holds the torch state locally, so the icon and the updateFlushOpen call are both driven by
     * this toggle rather than read back from the camera.
     */
    private var flashOn = false

    // 扫码类型，2 为课程扫码，其余为预约签到扫码
    private var scanType = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }

    /**
     * Reads the values that start put in the Bundle; a missing id stays 0, and the hint text is
     * picked by whether the type is the course type.
     */
    override fun applyArguments() {
        super.applyArguments()
        scanType = getInt(ARG_SCAN_TYPE)
        id = getInt(ARG_ID)
        hintView?.text = if (scanType == ScanApi.TYPE_COURSE) resources.getString(R.string.scan_hint_course) else resources.getString(R.string.scan_hint_piano)
    }

    override fun bindViews() {
        setOnClickListener(flashView, albumView)
    }

    @SingleClick
    override fun onClick(view: View) {
        when (view) {
            flashView -> {
                flashOn = !flashOn
                updateFlushOpen(flashOn)
                val drawable = getDrawable(if (flashOn) R.drawable.scan_flush_open_ic else R.drawable.scan_flush_ic)
                // setCompoundDrawables draws with the drawable's existing bounds, so they are set
                // to its minimum size first or the icon would not show.
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                flashView?.setCompoundDrawables(null, drawable, null, null)
            }
            albumView -> {
                ImageSelectActivity.start(this, object : ImageSelectActivity.OnPhotoSelectListener {
                    override fun onSelected(data: MutableList<String>) {
                        // Expects at least one selected path and uses only the first; the decoded
                        // text is wrapped in a QR_CODE Result with no raw bytes or points so it
                        // follows the same path as a camera scan.
                        val uri = xc.e_2.m(this@ScanActivity,
                            FileHelper.load(File(data[0]), this@ScanActivity, File(data[0])))
                        val result = Result(uri, null, null, BarcodeFormat.QR_CODE)
                        this@ScanActivity.onScanResult(result)
                    }

                })
            }
        }

    }

    /**
     * Set on the first result and cleared only in onFail, so after a success later scans are
     * ignored while the dialog is up and until the activity finishes.
     */
    var busy = false
    override fun onScanResult(result: Result) {
        if (!busy) {
            busy = true
            if (scanType == ScanApi.TYPE_COURSE) {
                EasyHttp.get(this).api(CourseScanApi().apply {
                    setCode(result.text)
                }).request(object : HttpCallback<HttpData<ScanApi.Bean>>(null) {
                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        busy = false
                    }

                    override fun onSucceed(t: HttpData<ScanApi.Bean>?) {
                        // A missing reply or body makes isStartCourse null, which is not false, so
                        // for example a null data field shows the repeat message rather than the
                        // success one.
                        val hint = if (scanType == ScanApi.TYPE_COURSE) {
                            if (t?.data?.isStartCourse == false) resources.getString(R.string.scan_course_success) else resources.getString(R.string.scan_course_repeat)
                        } else "";

                        HintDialog.Builder(this@ScanActivity)
                                .setMessage(hint)
                                .setConfirmText(getString(R.string.common_define))
                                .setCancelText(null)
                                .setListener(object : HintDialog.Listener {
                                    override fun onConfirm(dialog: BaseDialog?) {
                                        finish()
                                    }
                                }).create().show()
                    }

                    override fun onEnd(call: Call?) {
                        super.onEnd(call)
                    }

                    // Overridden with an empty body so super.onStart is not called.
                    override fun onStart(call: Call?) {

                    }
                })

            } else {
                // 提交格式：id|扫码内容
                EasyHttp.get(this)
                        .api(SubscribeScanApi().apply {
                            // With id 12 and scanned text ABC, the code sent is 12|ABC.
                            setCode("${id}|${result.text}")
                        }).request(object : HttpCallback<HttpData<Boolean>>(null){
                            override fun onFail(e: Exception?) {
                                super.onFail(e)
                                busy = false
                            }

                            override fun onSucceed(t: HttpData<Boolean>?) {
                                // Only a body of exactly true counts as signed in; false or a null
                                // body both show the failure message.
                                val hint = if (t?.data==true) resources.getString(R.string.subscribe_scan_sign_success) else resources.getString(R.string.subscribe_scan_sign_fail)
                                HintDialog.Builder(this@ScanActivity)
                                        .setMessage(hint)
                                        .setConfirmText(getString(R.string.common_define))
                                        .setCancelText(null)
                                        .setListener(object : HintDialog.Listener {
                                            override fun onConfirm(dialog: BaseDialog?) {
                                                finish()
                                            }
                                        }).create().show()
                            }

                            override fun onEnd(call: Call?) {
                                super.onEnd(call)
                            }

                            // Left empty so super.onStart is not called, matching the course
                            // request.
                            override fun onStart(call: Call?) {

                            }
                        })
            }
        }
    }

    /**
     * Filled from ARG_ID in applyArguments and used only in the subscribe request code.
     */
    private var id = 0

    companion object {
        const val ARG_SCAN_TYPE = "scanType"
        const val ARG_ID = "id"

        @Log
        fun start(activity: Activity, fragment: Fragment?, type: Int, id: Int) {
            val bundle = Bundle()
            bundle.putInt(ARG_SCAN_TYPE,type)
            bundle.putInt(ARG_ID,id)
            // 配置扫码界面参数并启动
            xc.e_2.b(activity, fragment)
                    .j0(1003)
                    .U(true)
                    .L(R.raw.scan_end_sound)
                    .R(true)
                    .e0(activity.resources?.getDimensionPixelOffset(R.dimen.dp_260)!!, 0, 0)
                    .g0(false)
                    .M(R.color.white)
                    .O(30)
                    .P(4)
                    .N(20)
                    .h0(false)
                    .f0(R.color.black_tran30)
                    .b0(1)
                    .a0(3000)
                    .Z(R.drawable.scan_yxt)
                    .V(0f)
                    .b()
                    .p(ScanActivity::class.java, bundle)
        }
    }
}
