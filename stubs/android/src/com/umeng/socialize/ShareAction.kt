// Stand-in for Umeng's share SDK (com.umeng.socialize, not served): one share of an image to a
// platform. No share service runs here: share() hands the image over and reports the result to the
// callback, an error when no image was given.
package com.umeng.socialize

import android.app.Activity
import com.umeng.socialize.media.UMImage

class ShareAction(val activity: Activity) {
    private var media: UMImage? = null
    private var platform: String? = null
    private var callback: UMShareListener? = null

    fun withMedia(image: UMImage): ShareAction {
        media = image
        return this
    }

    fun setPlatform(platform: String): ShareAction {
        this.platform = platform
        return this
    }

    fun setCallback(listener: UMShareListener?): ShareAction {
        callback = listener
        return this
    }

    fun share() {
        if (media?.bitmap == null) callback?.onError(platform, IllegalStateException("没有可分享的图片"))
        else callback?.onResult(platform)
    }
}
