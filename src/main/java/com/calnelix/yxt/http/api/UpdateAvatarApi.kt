/*
 * Describes the avatar update request, holding the file given through the chained setter, which
 * may be null.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi

import java.io.File

/**
 * 头像更换
 */
class UpdateAvatarApi : IRequestApi {
    private var avatarFile: File? = null
    fun setAvatarFile(avatarFile: File?): UpdateAvatarApi {
        this.avatarFile = avatarFile
        return this
    }

    override fun getApi(): String {
        return "member/user/update-avatar"
    }
}
