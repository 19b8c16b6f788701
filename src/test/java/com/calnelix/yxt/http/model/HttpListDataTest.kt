/*
 * Parses one page of list data from JSON with Gson and checks when that page reports itself as the
 * last one. With 25 items at 10 per page, page 2 is not last and page 3 is. With 20 items, page 2
 * is last. With no items, page 1 is already last.
 */
package com.calnelix.yxt.http.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HttpListDataTest {

    private fun page(total: Int, index: Int, size: Int): HttpListData.ListBean<String> {
        val json = """{"code":0,"data":{"items":[],"totalNumber":$total,"pageIndex":$index,"pageSize":$size}}"""
        // The TypeToken keeps the String type argument, which a plain class literal would lose to
        // erasure.
        val type = object : TypeToken<HttpListData<String>>() {}.type
        return Gson().fromJson<HttpListData<String>>(json, type).data!!
    }

    @Test
    fun lastPageIsWhenTheIndexReachesThePageCount() {
        assertFalse(page(25, 2, 10).isLastPage)
        assertTrue(page(25, 3, 10).isLastPage)
        assertFalse(page(20, 1, 10).isLastPage)
        assertTrue(page(20, 2, 10).isLastPage)
        assertTrue(page(0, 1, 10).isLastPage)
    }
}
