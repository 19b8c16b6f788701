/*
 * Wraps a paged list reply. Its data holds one page of items along with the total count, page
 * index and page size, and the last-page check is derived from these.
 */
package com.calnelix.yxt.http.model

import kotlin.math.ceil

class HttpListData<T> : HttpData<HttpListData.ListBean<T>>() {
    class ListBean<T> {
        var items: List<T>? = null
            private set

        var totalNumber:Int = 0
            private set

        var pageIndex:Int = 0
            private set

        var pageSize:Int = 0
            private set

        val isLastPage: Boolean
            get() {
                // Pages are counted by rounding up, so 21 items at size 10 give 3 pages, and an
                // index of 3 or more counts as the last page. With a page size of 0, the division
                // gives infinity or NaN, and the result is false.
                val totalPage: Float = ceil((totalNumber.toFloat() /pageSize).toDouble()).toFloat()
                return totalPage <= pageIndex
            }
    }
}
