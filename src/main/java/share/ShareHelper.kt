/*
 * Passes the enum constant's name to the share service as the platform and starts the share. The
 * service reports back with string platform names, which are turned back into the enum before
 * reaching the optional callback.
 */
package share

import android.app.Activity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener

/**
 * desc   : 分享: hands a prepared share to the share service for one platform; its outcome reaches the callback
 */
object ShareHelper {

    @Suppress("UNUSED_PARAMETER")
    fun share(activity: Activity?, platform: SharePlatform, action: ShareAction, callback: ShareCallbacks.ShareCallback?) {
        // Constant names are sent as they are, so WECHAT and CIRCLE must be names the share
        // library accepts.
        action.setPlatform(platform.name)
            .setCallback(object : UMShareListener {
                override fun onResult(platform: String?) {
                    // valueOf throws for any name that is not a constant, and the !! throws on
                    // null. The service must therefore report one of the enum's names.
                    callback?.onResult(SharePlatform.valueOf(platform!!))
                }

                override fun onError(platform: String?, t: Throwable) {
                    callback?.onError(SharePlatform.valueOf(platform!!), t)
                }

                override fun onCancel(platform: String?) {
                    callback?.onCancel(SharePlatform.valueOf(platform!!))
                }
            })
            .share()
    }
}
