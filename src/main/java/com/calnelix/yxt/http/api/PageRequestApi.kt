/*
 * Base for paged list requests. Every subclass sends pageNo and pageSize next to its own fields.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi


abstract class PageRequestApi : IRequestApi {
    /**
     * Sent as "pageNo". It stays null until set.
     */
    @HttpRename("pageNo")
    private var pageNum: Int? = null
    /**
     * Defaults to 20 items per page.
     */
    private var pageSize: Int? = 20

    /**
     * Open, so response beans can inherit the total count.
     */
    open class Bean {
        val total: Int? = 0
    }

    fun getPageNum(): Int? = pageNum

    fun getPageSize(): Int? = pageSize

    fun setPageNum(value: Int?) {
        pageNum = value
    }

    fun setPageSize(value: Int?) {
        pageSize = value
    }

    /**
     * Returns the base type, so subclass setters cannot be chained after it without a cast.
     */
    fun withPageNum(value: Int?): PageRequestApi {
        pageNum = value
        return this
    }

    fun withPageSize(value: Int?): PageRequestApi {
        pageSize = value
        return this
    }
}
