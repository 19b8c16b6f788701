/*
 * Builds the password login request and holds its response. The phone and password set by the
 * chained setters are sent, with the phone renamed to "mobile". Bean keeps the user id, token and
 * tenant id read from the reply.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi


class LogigPwdApi : IRequestApi {
    override fun getApi(): String = "member/auth/login"

    private var password: String? = null

    /**
     * Sent under the parameter name "mobile".
     */
    @HttpRename("mobile")
    private var phone: String? = null

    fun setPassword(password: String?): LogigPwdApi {
        this.password = password
        return this
    }

    fun setPhone(phone: String?): LogigPwdApi {
        this.phone = phone
        return this
    }

    class Bean {
        var userId: String? = null
            private set

        /**
         * Read from the JSON key "accessToken".
         */
        @SerializedName("accessToken")
        var token: String? = null
            private set

        @SerializedName("tenantId")
        var tenantId: String? = null
            private set
    }

}
