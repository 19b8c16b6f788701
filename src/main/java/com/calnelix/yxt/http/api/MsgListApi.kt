/*
 * Requests a page of messages, taking pageNo and pageSize from PageRequestApi. Bean wraps the
 * list, and each ListBean formats its push time in millis for display.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName

import app.date.DateUtils

class MsgListApi : PageRequestApi() {
    override fun getApi(): String = "message/list"

    class Bean {
        var list: ArrayList<ListBean>? = null
            private set

        class ListBean {
            var context: String? = null
                private set

            /**
             * Read from the JSON key "pushTime".
             */
            @SerializedName("pushTime")
            private var createTime: Long = 0
            var id: String? = null
                private set
            private var readFlag = false

            @SerializedName("msgTitle")
            var title: String? = null
                private set

            /**
             * Written as a plain function because readFlag is private. It reports the flag as the
             * server sent it.
             */
            fun isReadFlag(): Boolean {
                return readFlag
            }

            /**
             * Formats the push millis to minute precision.
             */
            fun getCreateTimeText(): String? {
                return DateUtils.formatMillisWithPattern(createTime, "yyyy-MM-dd HH:mm")
            }

        }
    }
}
