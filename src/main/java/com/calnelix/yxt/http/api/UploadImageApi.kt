/*
 * Describes an image upload request, holding the file given through the chained setter, which may
 * be null.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi

import java.io.File

/**
 * 图片上传
 */
class UploadImageApi : IRequestApi {
    private var imageFile: File? = null
    fun setImageFile(image: File?): UploadImageApi {
        imageFile = image
        return this
    }

    override fun getApi(): String {
        return "file/upload/image"
    }
}
