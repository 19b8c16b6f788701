package app.session

/**
 * desc   : 登录会话: the id of the user whose session started with the last successful login
 */
class SessionManager private constructor() {

    var userId: String? = null
        private set

    fun onUserLogin(userId: String?) {
        this.userId = userId
    }

    companion object {
        val instance = SessionManager()
    }
}
