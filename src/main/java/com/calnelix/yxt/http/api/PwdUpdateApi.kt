/*
 * Carries the old and new password to the password-update path; both start null and are set
 * through setters that return the same request.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class PwdUpdateApi : IRequestApi {

    private var oldPassword: String? = null

    private var password: String? = null

    fun setOldPassword(oldPassword: String?): PwdUpdateApi {
        this.oldPassword = oldPassword
        return this
    }

    fun setPassword(password: String?): PwdUpdateApi {
        this.password = password
        return this
    }

    override fun getApi(): String {
        return "member/user/update-password"
    }
}
