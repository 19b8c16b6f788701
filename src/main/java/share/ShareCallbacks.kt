/*
 * Groups the callback that reports a share's success, failure or cancellation.
 */
package share

/**
 * desc   : 分享回调
 */
object ShareCallbacks {

    interface ShareCallback {
        fun onResult(platform: SharePlatform?)

        fun onError(platform: SharePlatform?, t: Throwable)

        fun onCancel(platform: SharePlatform?)
    }
}
