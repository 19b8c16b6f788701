package com.calnelix.yxt.http.api

import request.ApiRequest
import java.io.File

/**
 * 图片上传
 */
class UploadImageApi : ApiRequest {
    private var imageFile: File? = null
    /**
     * Accepts null and returns this for chaining.
     */
    fun setImageFile(image: File?): UploadImageApi {
        imageFile = image
        return this
    }

    override fun getUrl(): String {
        return "file/upload/image"
    }
}
