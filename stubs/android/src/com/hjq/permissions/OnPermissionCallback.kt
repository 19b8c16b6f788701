// Stand-in for the XXPermissions library (not served): the answer to a permission request.
package com.hjq.permissions

fun interface OnPermissionCallback {
    fun onGranted(permissions: MutableList<String>, all: Boolean)
}
