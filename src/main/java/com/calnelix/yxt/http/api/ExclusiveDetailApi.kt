package com.calnelix.yxt.http.api

import ma.b_2
import pa.c_2

class ExclusiveDetailApi : c_2 {

    @b_2
    private var id: String? = ""

    fun setId(id: String?) {
        this.id = id
    }

    /**
     * The path ends with whatever id was last passed to setId.
     */
    override fun c(): String = "room/getExclusiveDetail/" + id
}
