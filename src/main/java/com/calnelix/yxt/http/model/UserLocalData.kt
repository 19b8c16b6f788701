package com.calnelix.yxt.http.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.tencent.mmkv.MMKV

/**
 * desc   : 本地用户数据: the user info the server returns (user/info), kept in MMKV as JSON
 */
class UserLocalData {
    var userId: String? = null
    var name: String? = null
    @SerializedName("mobile")
    var phone: String? = null
    var avatar: String? = null
    /** "1" student, "2" teacher */
    private var identity: String? = null
    var school: String? = null
    var grade: String? = null
    var gradeId: Int = 0
    var termId: Int = 0
    var gradeName: String? = null
    var major: String? = null
    var majors: ArrayList<MajorBean> = ArrayList()
    var gradeList: ArrayList<MajorBean> = ArrayList()
    var musical: String? = null
    var studentNumber: String? = null
    var jobNumber: String? = null
    @SerializedName("graduate")
    var isGraduate: Boolean = false
    @SerializedName("anonymous")
    var isAnonymous: Boolean = false
    @SerializedName("statisticsVisible")
    var isStatisticsVisible: Boolean = false
    private var faceOpen: Boolean = false

    fun isStudent(): Boolean = identity == "1"

    fun isTeacher(): Boolean = identity == "2"

    fun isFaceOpen(): Boolean = faceOpen

    fun save() {
        MMKV.defaultMMKV().encode(KEY, GSON.toJson(this))
        current = this
    }

    companion object {
        private const val KEY = "UserLocalData"
        private val GSON = Gson()
        private var current: UserLocalData? = null

        fun getInstance(): UserLocalData {
            current?.let { return it }
            val text = MMKV.defaultMMKV().decodeString(KEY, null)
            val loaded = if (text == null) UserLocalData() else GSON.fromJson(text, UserLocalData::class.java)
            current = loaded
            return loaded
        }

        fun clear() {
            MMKV.defaultMMKV().removeValueForKey(KEY)
            current = null
        }
    }
}
