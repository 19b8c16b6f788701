package share

/**
 * desc   : 分享平台: WeChat chats and WeChat Moments
 */
enum class SharePlatform {
    WECHAT,
    CIRCLE
}
