/*
 * Requests a page of notices. ListBean formats the creation millis two ways and lets the client
 * mark an item read locally.
 */
package com.calnelix.yxt.http.api

import app.date.DateUtils

class NotifyListApi : PageRequestApi() {
    override fun getApi(): String = "app/notify/list"

    class Bean {
        var list: ArrayList<ListBean>? = null
            private set

        class ListBean {
            var content: String? = null
                private set
            private var createTime: Long = 0
            var desc: String? = null
                private set
            var id = 0
                private set
            private var readFlag = false
            var title: String? = null
                private set
            var updateTime: String? = null
                private set
            /**
             * Another name for title, with the same value.
             */
            val heading: String?
                get() = title

            fun isReadFlag(): Boolean {
                return readFlag
            }

            /**
             * The JvmName keeps this property's getter from clashing on the JVM with the
             * isReadFlag() function above.
             */
            @get:JvmName("readFlagValue") val isReadFlag: Boolean get() = isReadFlag()

            /**
             * Second precision, whereas getCreateDate below keeps only the day.
             */
            fun getCreateTimeText(): String? {
                return DateUtils.formatMillisWithPattern(createTime, "yyyy-MM-dd HH:mm:ss")
            }

            fun getCreateDate(): String? {
                return DateUtils.formatMillisWithPattern(createTime, "yyyy-MM-dd")
            }

            /**
             * Changes only this object. No request is sent, so the server state is unchanged.
             */
            fun markRead() {
                readFlag = true
            }
        }
    }
}
