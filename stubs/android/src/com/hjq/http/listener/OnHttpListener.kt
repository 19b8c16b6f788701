// Stand-in for EasyHttp (com.hjq.http, not served): what a request reports to its owner.
package com.hjq.http.listener

import okhttp3.Call

interface OnHttpListener<T> {
    fun onHttpStart(call: Call) {}
    fun onHttpSuccess(result: T)
    fun onError(e: Exception)
    fun onHttpEnd(call: Call) {}
}
