/*
 * Builds the feedback request for "member/feedback/create", carrying text content and an optional
 * image string.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi


class FeedBackApi : IRequestApi {
    override fun getApi(): String = "member/feedback/create"

    private var content: String? = null

    /**
     * Sent under the parameter name "shotCut", not "img".
     */
    @HttpRename("shotCut")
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
