/*
 * Uploads a face image path to member/user/faceGet, with the img field going out under the key
 * path.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi


class FaceUpdateApi : IRequestApi {

    @HttpRename("path")
    private var img: String? = null

    fun setImg(img: String?): FaceUpdateApi {
        this.img = img
        return this
    }

    override fun getApi(): String {
        return "member/user/faceGet"
    }


}
