package com.calnelix.yxt.http.model

/**
 * 服务器请求结果
 */
open class HttpData<T> {
    var code:Int = 0
        private set

    @get:JvmName("data")
    var data: T? = null

    /** The same data, for callers that read it as getData(). */
    fun getData(): T? = data

    var responseText: String? = null
    var msg: String? = null
        private set

    /**
     * Only code 0 counts as success; 401 is reported separately as unauthorized.
     */
    val isSuccess:Boolean
        get() {
            return code == 0
        }

    val isUnauthorized:Boolean
    get() {
        return code == 401
    }
}
