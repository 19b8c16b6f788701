package com.calnelix.yxt.http.model

import com.tencent.mmkv.MMKV

/**
 * desc   : 本地用户数据
 */
class UserLocalData {

    companion object {
        private const val KEY = "UserLocalData"

        fun clear() {
            MMKV.defaultMMKV().removeValueForKey(KEY)
        }
    }
}
