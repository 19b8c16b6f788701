/*
 * Finishes a course by sending its id, a summary text and a picture URL, each set through a
 * chained setter.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi


class CourseSummarizeApi : IRequestApi {

    private var courseId: String? = null

    /**
     * content goes out as summary and imageUrl as picture, the keys that the detail beans read
     * back.
     */
    @HttpRename("summary")
    private var content: String? = null

    @HttpRename("picture")
    private var imageUrl: String? = null

    fun setContent(content: String?): CourseSummarizeApi {
        this.content = content
        return this
    }

    fun setCourseId(courseId: String?): CourseSummarizeApi {
        this.courseId = courseId
        return this
    }

    fun setImageUrl(image: String?): CourseSummarizeApi {
        imageUrl = image
        return this
    }

    override fun getApi(): String {
        return "app/course/courseFinish"
    }


}
