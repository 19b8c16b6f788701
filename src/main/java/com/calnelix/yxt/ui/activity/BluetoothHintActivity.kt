/*
 * Shows a Bluetooth hint screen from which the user starts a key sign-in through a
 * KeySubscribeController. initData reads the id extras and builds the controller, or finishes at
 * once when both ids are empty. Tapping the hint area may first prepare the current user, then
 * runs startSignIn, which shows a loading state and sends the request by subscribeId or, failing
 * that, by roomId. The controller answers through the listener callbacks: the failure callbacks
 * hide loading and toast, and only onKeyVerified also closes the screen. The open button
 * separately requests runtime permissions chosen by Android version.
 */
package com.calnelix.yxt.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import aop.SingleClick
import app.keysub.KeySubscribeController
import app.ui.AppActivity
import com.calnelix.yxt.R
import com.hjq.permissions.XXPermissions
import com.hjq.toast.ToastUtils
import user.UserManager

/**
 * Sign-in hint screen opened with either a subscribeId or a roomId; sign-in results come back
 * through KeySubscribeController.SubscribeListener.
 */
class BluetoothHintActivity : AppActivity(), KeySubscribeController.SubscribeListener {

    companion object {

        /**
         * Puts only roomId in the extras, so subscribeId reads back as null and startSignIn takes
         * the signByRoom path.
         */
        fun startWithRoomId(context: Context, roomId: String?) {
            val intent = Intent(context, BluetoothHintActivity::class.java)
            intent.putExtra("roomId", roomId)
            context.startActivity(intent)
        }

        /**
         * A non-empty subscribeId wins in startSignIn, even if a roomId were also present.
         */
        fun startWithSubscribeId(context: Context, subscribeId: String?) {
            val intent = Intent(context, BluetoothHintActivity::class.java)
            intent.putExtra("subscribeId", subscribeId)
            context.startActivity(intent)
        }
    }

    private var subscribeId: String? = null
    private var roomId: String? = null

    /**
     * Created in initData only after the id check passes; every use goes through ?. so calls are
     * skipped when it was never built.
     */
    private var keySubscribeController: KeySubscribeController? = null

    override fun getLayoutId(): Int {
        return R.layout.bluetooth_hint_activity
    }

    override fun initData() {
        super.initData()
        subscribeId = intent.getStringExtra("subscribeId")
        roomId = intent.getStringExtra("roomId")
        // With neither id there is nothing to sign in with, so the screen closes before a
        // controller is made and keySubscribeController stays null.
        if (subscribeId.isNullOrEmpty() && roomId.isNullOrEmpty()) {
            finish()
            return
        }
        keySubscribeController = KeySubscribeController(this, this)
    }

    override fun initView() {
        setOnClickListener(findViewById(R.id.tv_bluetooth_open),findViewById(R.id.ll_bluetooth_hint))
    }

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null-safe because initData can finish without creating a controller.
        keySubscribeController?.release()
    }

    // 获取蓝牙打开权限
    fun requestBluetoothPermission() {
        // From Android 12 (API 31, S) Bluetooth scanning and connecting need their own runtime
        // permissions, so they are added to the location pair; older versions request location
        // only. Either branch just shows a toast chosen by the all flag and does not start a
        // sign-in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            XXPermissions.with(this)
                .permission(
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.BLUETOOTH_ADVERTISE"
                )
                .request { permissions, all ->
                    if (all) {
                        ToastUtils.show(R.string.common_permission_bluetooth_success)
                    } else {
                        ToastUtils.show(R.string.common_permission_fail_1)
                    }
                }
        } else {
            XXPermissions.with(this)
                .permission(
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
                )
                .request { permissions, all ->
                    if (all) {
                        ToastUtils.show(R.string.common_permission_bluetooth_success)
                    } else {
                        ToastUtils.show(R.string.common_permission_fail_1)
                    }
                }
        }
    }

    fun openBluetoothSettings() {
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        startActivity(intent)
    }

    /**
     * The !! calls rest on initData, because the screen only stays open when at least one id is
     * non-empty. Example: subscribeId "" and roomId "r1" skip the first branch and call
     * signByRoom("r1", true, true).
     */
    fun startSignIn() {
        showLoading()
        if (!subscribeId.isNullOrEmpty()) {
            keySubscribeController?.subscribe(subscribeId!!,false,true)
        } else {
            keySubscribeController?.signByRoom(roomId!!,true,true)
        }
    }

    @SingleClick
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.ll_bluetooth_hint ->{
                // When a user exists but is not yet prepared, this tap only prepares it and
                // returns, so a second tap is needed to sign in; a null user goes straight to
                // startSignIn.
                val currentUser = UserManager.getInstance()
                if (currentUser != null && !currentUser.isPrepared()) {
                    UserManager.getInstance()?.prepare(this)
                    return
                }
                startSignIn()
            }
            R.id.tv_bluetooth_open -> {
                requestBluetoothPermission()
            }
        }
    }


    /**
     * Leaves the loading state shown by startSignIn in place; a later callback hides it.
     */
    override fun onBeforeScan() {}

    override fun onKeyUnavailable() {
        hideLoading()
        toast(R.string.subscribe_key_sign_fail)
    }

    override fun onBluetoothSignFail() {
        hideLoading()
        toast(R.string.subscribe_bluetooth_sign_fail)
    }

    /**
     * Failures keep the screen open so the user can tap again, while success closes it.
     */
    override fun onKeyVerified() {
        hideLoading()
        toast(R.string.subscribe_key_sign_success)
        finish()
    }
}
