package com.calnelix.yxt.http.api

import request.ApiRequest
import java.io.File

/**
 * 头像更换
 */
class UpdateAvatarApi : ApiRequest {
    private var avatarFile: File? = null
    /**
     * Accepts null and returns this for chaining.
     */
    fun setAvatarFile(avatarFile: File?): UpdateAvatarApi {
        this.avatarFile = avatarFile
        return this
    }

    override fun getUrl(): String {
        return "member/user/update-avatar"
    }
}
