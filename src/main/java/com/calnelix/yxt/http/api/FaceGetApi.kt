package com.calnelix.yxt.http.api

import na.c_2

class FaceGetApi : c_2 {
    override fun c(): String {
        return "user/info"
    }

    class Bean {
        /**
         * Bean keeps only img from this response.
         */
        var img: String? = null
    }
}
