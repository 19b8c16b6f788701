/*
 * Uploads the push registration id under the key regId; the id is read from PushManager when the
 * object is built.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

import push.PushManager


class PushRegisterApi: IRequestApi {

    @HttpRename("regId")
    val registrationID: String? = PushManager.instance.registrationId()

    override fun getApi() = "member/auth/upload-regId"
}
