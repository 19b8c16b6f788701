/*
 * Runs a subscription sign-in, either by scanning or by a key request, plus a room sign-in through
 * a Bluetooth lock. subscribe stores the id and, depending on its two flags, opens the scan
 * screen, starts the key check, or first lets the user pick one. The key path asks the server for
 * the key's device, then polls for the operation's result on a timer and retries a bounded number
 * of times. Every outcome reaches the caller only through the listener. release cancels the
 * pending timer and drops the activity, after which subscribe does nothing.
 */
package app.keysub

import android.content.res.Resources
import app.date.RxUtil
import app.dialogs.OptionsPicker
import app.ui.AppActivity
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.OpenDoorApi
import com.calnelix.yxt.http.api.OpenDoorCallBackApi
import com.calnelix.yxt.http.api.PianoKeyApi
import com.calnelix.yxt.http.api.PianoKeyResultApi
import com.calnelix.yxt.http.api.ScanApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.ui.activity.ScanHwActivity
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import okhttp3.Call
import user.DoorLock

internal class KeySubscribeController(
    private var activity: AppActivity?,
    private val listener: SubscribeListener?,
) {
    /**
     * These are the outcome callbacks. onBluetoothSignFail has an empty default, so only users of
     * signByRoom need to override it.
     */
    interface SubscribeListener {
        fun onBeforeScan()
        fun onKeyUnavailable()
        fun onKeyVerified()
        fun onBluetoothSignFail() {}
    }

    companion object {
        /**
         * This is the wait before the first result query; retries instead wait a random 4000 to
         * 10000 ms.
         */
        const val DELAY_MS = 10_000L
        /**
         * This counts retries after the first result query, so with 3 up to four queries run
         * before onKeyUnavailable.
         */
        const val MAX_ATTEMPTS = 3
    }

    /**
     * Holds only the latest delayed wait, since each startQuery replaces it.
     */
    private var disposable: Disposable? = null
    private var subscribeId: String = ""
    /**
     * Counts retries; it is reset at the start of each key flow so earlier runs don't use them up.
     */
    private var attempts: Int = 0

    /**
     * Cancels the pending wait, so no further result query starts.
     */
    fun release() {
        disposable?.dispose()
        activity = null
    }

    /**
     * Needs a live activity; after release this throws.
     */
    private fun getResource(): Resources {
        return activity!!.resources
    }

    private fun queryPianoKey() {
        EasyHttp.get(activity).api(PianoKeyApi().apply { setId(subscribeId) })
            .request(
                object : HttpCallback<HttpData<PianoKeyApi.Bean?>?>(activity) {
                    override fun onStart(call: Call?) {}
                    override fun onEnd(call: Call?) {}

                    override fun onFail(e: Exception?) {
                        listener?.onKeyUnavailable()
                    }

                    override fun onSucceed(responseHttpData: HttpData<PianoKeyApi.Bean?>?) {
                        val data = responseHttpData?.getData()
                        // A device that isn't called means the key is reported unavailable and no
                        // polling starts.
                        if (responseHttpData != null && data != null && !data.isCallDevice) {
                            listener?.onKeyUnavailable()
                        } else {
                            val hardwareId: String? = data?.hardwareId
                            // With a hardware id, the result is polled; a missing operation is
                            // sent as an empty id.
                            if (responseHttpData != null && data != null && hardwareId != null && hardwareId.isNotEmpty()) {
                                startQuery(hardwareId, data.operation?.operationId ?: "")
                            } else {
                                // Any other case, including an empty body, counts as verified
                                // without polling.
                                listener?.onKeyVerified()
                            }
                        }
                    }
                }
            )
    }

    // Waits, then asks once whether the key operation on the given hardware has succeeded
    private fun startQuery(hardwareId: String, operationId: String, delay: Long = DELAY_MS) {
        disposable = RxUtil.delayed(delay, TimeUnit.MILLISECONDS)
            .subscribe { time: Long ->
                EasyHttp.get(activity).api(PianoKeyResultApi().apply {
                    setHardwareId(hardwareId)
                    setOperationId(operationId)
                })
                    .request(
                        object : HttpCallback<HttpData<PianoKeyResultApi.Bean?>?>(activity) {
                            override fun onStart(call: Call?) {}
                            override fun onEnd(call: Call?) {}

                            override fun onFail(e: Exception?) {
                                // A failed request is retried the same way as an unsuccessful
                                // result.
                                scheduleCheck(hardwareId, operationId)
                            }

                            override fun onSucceed(responseHttpData: HttpData<PianoKeyResultApi.Bean?>?) {
                                val success = responseHttpData?.data?.isSuccess ?: false
                                if (success) {
                                    listener?.onKeyVerified()
                                } else {
                                    scheduleCheck(hardwareId, operationId)
                                }
                            }
                        }
                    )
            }
    }

    private fun scheduleCheck(hardwareId: String, operationId: String) {
        // For example, attempts 0, 1 and 2 each schedule a retry; once it reaches 3, the next
        // failure reports unavailable.
        if (attempts < MAX_ATTEMPTS) {
            val delay: Long = (4000..10000).random().toLong()
            startQuery(hardwareId, operationId, delay)
        } else {
            listener?.onKeyUnavailable()
        }
        // The increment comes after the check, so the comparison sees how many retries were
        // already made.
        attempts++
    }

    fun subscribe(subscribeId: String, hasScanSign: Boolean, hasKeySign: Boolean) {
        // Once released, subscribe is ignored.
        val activity = activity ?: return
        this.subscribeId = subscribeId

        // When both ways are allowed, the user picks: position 0 is scan, anything else is the
        // key.
        if (hasScanSign && hasKeySign) {
            activity.hideLoading()
            val options: MutableList<String> = ArrayList()
            options.add(getResource().getString(R.string.subscribe_scan_sign))
            options.add(getResource().getString(R.string.subscribe_key_sign))
            OptionsPicker<String>(this.activity!!)
                .setTitle(getResource().getString(R.string.subscribe_sign_type))
                .setOptions(options)
                .setCurrentItem(0)
                .setOptionListener(object : OptionsPicker.OnSelectListener {
                    override fun onSelect(options: String?, vararg positions: Int) {
                        if (positions[0] == 0) {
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
            // Neither flag set also lands here and takes the key path.
            attempts = 0
            queryPianoKey()
        }
    }

    /**
     * Signs in to the caller's exclusive room: the server answers its lock's Bluetooth details, the
     * lock opens, then the opening is recorded. A room has neither the door's code nor a key request,
     * so whichever of the two ways is set it opens by its Bluetooth lock.
     */
    fun signByRoom(roomId: String, hasScanSign: Boolean, hasKeySign: Boolean) {
        EasyHttp.post(activity).api(OpenDoorApi().setRoomId(roomId))
            .request(object : HttpCallback<HttpData<OpenDoorApi.Bean?>?>(activity) {
                override fun onStart(call: Call?) {}
                override fun onEnd(call: Call?) {}
                override fun onFail(e: Exception?) {
                    listener?.onBluetoothSignFail()
                }

                override fun onSucceed(result: HttpData<OpenDoorApi.Bean?>?) {
                    // A missing body goes down the same failure path as a failed request.
                    val door = result?.getData() ?: return onFail(null)
                    DoorLock.open(door.bluetoothName, door.bluetoothMac, door.bluetoothPassword) { opened ->
                        if (opened) recordOpening(roomId) else onFail(null)
                    }
                }
            })
    }

    // Tells the server the room's door was opened; once it is recorded, sign-in has succeeded
    private fun recordOpening(roomId: String) {
        EasyHttp.post(activity).api(OpenDoorCallBackApi().setRoomId(roomId))
            .request(object : HttpCallback<HttpData<Boolean?>?>(activity) {
                override fun onStart(call: Call?) {}
                override fun onEnd(call: Call?) {}
                override fun onFail(e: Exception?) {
                    listener?.onBluetoothSignFail()
                }

                override fun onSucceed(result: HttpData<Boolean?>?) {
                    listener?.onKeyVerified()
                }
            })
    }

    private fun openScanActivity() {
        // Lets the caller prepare before the scan screen opens.
        listener?.onBeforeScan()
        activity?.let {
            // subscribeId must be numeric, or toInt throws.
            ScanHwActivity.start(it, ScanApi.TYPE_SUBSCRIBE, subscribeId.toInt())
        }
    }
}
