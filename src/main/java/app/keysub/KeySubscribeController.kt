package app.keysub

import android.content.res.Resources
import app.date.RxUtil
import app.dialogs.OptionsPicker
import app.ui.AppActivity
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.PianoKeyApi
import com.calnelix.yxt.http.api.PianoKeyResultApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.ui.activity.ScanHwActivity
import java.util.concurrent.TimeUnit
import okhttp3.Call

internal class KeySubscribeController(
    private var activity: AppActivity?,
    private val listener: SubscribeListener?,
) {
    interface SubscribeListener {
        fun onBeforeScan()
        fun onKeyUnavailable()
        fun onKeyVerified()
    }

    companion object {
        const val DELAY_MS = 10_000L
        const val NO_ATTEMPTS = -1
    }

    private var disposable: ne.c_2? = null
    private var subscribeId: String = ""
    private var attempts: Int = 0

    fun release() {
        disposable?.dispose()
        activity = null
    }

    private fun getResource(): Resources {
        return activity!!.resources
    }

    private fun queryPianoKey() {
        ja.b_2.f(activity).d(PianoKeyApi().apply { setId(subscribeId) })
            .s(
                object : qa.a_2<HttpData<PianoKeyApi.Bean?>?>(activity) {
                    override fun j0(call: Call?) {}
                    override fun c1(call: Call?) {}

                    override fun N0(e: Exception?) {
                        listener?.onKeyUnavailable()
                    }

                    override fun I(responseHttpData: HttpData<PianoKeyApi.Bean?>?) {
                        val data = responseHttpData?.getData()
                        if (responseHttpData != null && data != null && !data.isCallDevice) {
                            listener?.onKeyUnavailable()
                        } else {
                            val hardwareId: String? = data?.hardwareId
                            if (responseHttpData != null && data != null && hardwareId != null && hardwareId.isNotEmpty()) {
                                listener?.onKeyVerified()
                            } else {
                                listener?.onKeyVerified()
                            }
                        }
                    }
                }
            )
    }

    // Waits, then asks once whether the key operation on the given hardware has succeeded
    private fun startQuery(hardwareId: String, operationId: String) {
        disposable = RxUtil.delayed(DELAY_MS, TimeUnit.MILLISECONDS)
            .subscribe { time: Long ->
                ja.b_2.f(activity).d(PianoKeyResultApi().apply {
                    setHardwareId(hardwareId)
                    setOperationId(operationId)
                })
                    .s(
                        object : qa.a_2<HttpData<PianoKeyResultApi.Bean?>?>(activity) {
                            override fun j0(call: Call?) {}
                            override fun c1(call: Call?) {}

                            override fun N0(e: Exception?) {
                                scheduleCheck()
                            }

                            override fun I(responseHttpData: HttpData<PianoKeyResultApi.Bean?>?) {
                                val success = responseHttpData?.data?.isSuccess() ?: false
                                if (success) {
                                    listener?.onKeyVerified()
                                } else {
                                    scheduleCheck()
                                }
                            }
                        }
                    )
            }
    }

    private fun scheduleCheck() {
        if (attempts <= NO_ATTEMPTS) {
            val delay: Long = (4000..10000).random().toLong()
            disposable = RxUtil.delayed(delay, TimeUnit.MILLISECONDS)
                .subscribe { time: Long -> queryPianoKey() }
        } else {
            listener?.onKeyUnavailable()
        }
        attempts++
    }

    fun subscribe(subscribeId: String, hasScanSign: Boolean, hasKeySign: Boolean) {
        val activity = activity ?: return
        this.subscribeId = subscribeId

        if (hasScanSign && hasKeySign) {
            activity.hideLoading()
            val options: MutableList<String> = ArrayList()
            options.add(getResource().getString(R.string.subscribe_scan_sign))
            options.add(getResource().getString(R.string.subscribe_key_sign))
            OptionsPicker<String>(this.activity!!)
                .setTitle(getResource().getString(R.string.subscribe_sign_type))
                .setOptions(options)
                .setCurrentItem(0)
                .setOptionListener(object : OptionsPicker.OptionListener {
                    override fun onOptionSelected(s: String?, vararg choosePositions: Int) {
                        if (choosePositions[0] == 0) {
                            openScanActivity()
                        } else {
                            attempts = 0
                            this@KeySubscribeController.activity?.showLoading()
                            queryPianoKey()
                        }
                    }
                })
                .show()
        } else if (hasScanSign) {
            openScanActivity()
        } else {
            attempts = 0
            queryPianoKey()
        }
    }

    private fun openScanActivity() {
        listener?.onBeforeScan()
        activity?.let {
            ScanHwActivity.start(it, 1, subscribeId.toInt())
        }
    }
}
