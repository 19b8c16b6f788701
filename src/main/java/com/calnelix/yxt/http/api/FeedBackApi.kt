package com.calnelix.yxt.http.api

import param.ParamName
import request.RequestApi

class FeedBackApi : RequestApi {
    override val path: String
        get() = "member/feedback/create"

    private var content: String? = null

    /**
     * Sent under the parameter name "shotCut".
     */
    @ParamName("shotCut")
    private var img: String? = null

    fun setContent(content: String?): FeedBackApi {
        this.content = content
        return this
    }

    fun setImg(img: String?): FeedBackApi {
        this.img = img
        return this
    }

}
