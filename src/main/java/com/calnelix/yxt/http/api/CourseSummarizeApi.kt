package com.calnelix.yxt.http.api

import na.c_2

class CourseSummarizeApi : c_2 {

    private var courseId: String? = null

    @ka.c_2("summary")
    private var content: String? = null

    @ka.c_2("picture")
    private var imageUrl: String? = null

    /**
     * Each setter returns this, so the id, text and image can be set in one chain.
     */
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

    override fun c(): String {
        return "app/course/courseFinish"
    }


}
