package com.calnelix.yxt.http.api

import na.c_2

class FaceUpdateApi : c_2 {

    @ka.c_2("path")
    private var img: String? = null

    /**
     * Returns this so the image can be set within the request chain.
     */
    fun setImg(img: String?): FaceUpdateApi {
        this.img = img
        return this
    }

    override fun c(): String {
        return "member/user/faceGet"
    }


}
