// Stand-in for the smart-lock SDK's user manager (a lock device service, not served): there is no
// lock SDK to set up here, so its one manager is always prepared and preparing does nothing.
package user

import android.app.Activity

class UserManager private constructor() {

    fun isPrepared(): Boolean = true

    fun prepare(activity: Activity) {}

    companion object {
        private val instance = UserManager()

        @JvmStatic
        fun getInstance(): UserManager? = instance
    }
}
