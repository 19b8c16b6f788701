package com.calnelix.yxt.http.api

import app.date.DateUtils
import json.JsonName

/**
 * Inherits the pageNo and pageSize parameters from PageRequestApi.
 */
class MsgListApi : PageRequestApi() {
    override val path: String
        get() = "message/list"

    class Bean {
        var list: ArrayList<ListBean>? = null
            private set

        class ListBean {
            var context: String? = null
                private set

            /**
             * Filled from "pushTime" as epoch milliseconds and shown as "yyyy-MM-dd HH:mm".
             */
            @JsonName("pushTime")
            private var createTime: Long = 0
            var id: String? = null
                private set
            private var readFlag = false

            /**
             * Filled from the "msgTitle" key.
             */
            @JsonName("msgTitle")
            var title: String? = null
                private set

            fun isReadFlag(): Boolean {
                return readFlag
            }

            fun getCreateTimeText(): String? {
                return DateUtils.formatMillis(createTime, "yyyy-MM-dd HH:mm")
            }

        }
    }
}
