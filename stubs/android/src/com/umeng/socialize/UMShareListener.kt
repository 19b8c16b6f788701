// Stand-in for Umeng's share SDK (com.umeng.socialize, not served): the outcome of a share, by
// platform name.
package com.umeng.socialize

interface UMShareListener {
    fun onResult(platform: String?)

    fun onError(platform: String?, t: Throwable)

    fun onCancel(platform: String?)
}
