package com.calnelix.yxt.http.api

import app.school.AppConfig
import request.ApiRequest

/**
 * 版本更新
 */
class VersionUpdateApi : ApiRequest {

    /**
     * 系统
     */
    private val model:String = "1"

    /**
     * 当前版本号
     */
    private val version:String = AppConfig.instance.versionName

    override fun getUrl(): String {
        return "member/user/update-version"
    }


    /**
     * Private setters keep both fields read-only to callers; needUpdate starts false.
     */
    class Bean {
        /**
         * 更新地址
         */
        var link: String? = null
            private set

        /**
         * 是否需要更新
         */
        var needUpdate =false
            private set
    }
}
