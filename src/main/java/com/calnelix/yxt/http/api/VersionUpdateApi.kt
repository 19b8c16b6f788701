/*
 * Describes the version update request, which sends a fixed system marker and the app's current
 * version name. The version name is read once, when the object is built, and the nested Bean holds
 * the reply's update link and flag.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi

import app.school.AppConfig

/**
 * 版本更新
 */
class VersionUpdateApi : IRequestApi {

    /**
     * 系统
     */
    private val model:String = "1"

    /**
     * 当前版本号
     */
    private val version:String = AppConfig.instance.versionName

    override fun getApi(): String {
        return "member/user/update-version"
    }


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
