/*
 * Requests the home banner list. Each Bean is one banner with its picture, its redirect and a type
 * code.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class HomeBannerApi : IRequestApi {
    override fun getApi(): String = "app/banner/list"

    class Bean {
        var id = 0
            private set
        var name: String? = null
            private set
        var picture: String? = null
            private set
        var redirect: String? = null
            private set
        private var type: String? = null

        /**
         * The type is compared as text. A null type, or any code other than "1" or "2", makes both
         * flags false.
         */
        val isTypeOne: Boolean
            get() = "1" == type

        val isTypeTwo: Boolean
            get() = "2" == type
    }

}
