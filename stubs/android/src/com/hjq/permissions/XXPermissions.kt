// Stand-in for the XXPermissions library (not served): asks Android for the given runtime
// permissions and tells the callback which were granted and whether all were.
package com.hjq.permissions

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class XXPermissions private constructor(private val activity: ComponentActivity) {

    private val permissions = ArrayList<String>()

    fun permission(vararg permissions: String): XXPermissions = apply { this.permissions += permissions }

    fun request(callback: OnPermissionCallback) {
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register("permissions#" + System.nanoTime(),
            ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            val granted = result.filterValues { it }.keys.toMutableList()
            callback.onGranted(granted, granted.size == permissions.size)
        }
        launcher.launch(permissions.toTypedArray())
    }

    companion object {
        @JvmStatic
        fun with(activity: ComponentActivity): XXPermissions = XXPermissions(activity)
    }
}
