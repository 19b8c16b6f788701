package exceptions

/**
 * desc   : 登录已失效 (the server answered 401)
 */
class LoginExpiredException(message: String?) : Exception(message)
