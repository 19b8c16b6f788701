package com.calnelix.yxt.http.api

import push.PushManager

import na.c_2

class PushRegisterApi: c_2 {

    /**
     * Read once at construction, so build a new instance after the registration id changes.
     */
    @ka.c_2("regId")
    val registrationID: String? = PushManager.instance.registrationId()

    override fun c() = "member/auth/upload-regId"
}
