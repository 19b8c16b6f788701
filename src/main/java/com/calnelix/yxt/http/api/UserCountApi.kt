/*
 * Builds the per-grade statistics request, with grade and term values sent under renamed keys, and
 * its nested Bean parses the reply. On read, Bean turns missing counts into "0". It also turns the
 * total minutes into an hours text rounded down to half hours, through the shared formatHours
 * helper.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

import com.google.gson.annotations.SerializedName

/**
 * 统计
 */
class UserCountApi : IRequestApi {
    @HttpRename("grade")
    private var gradId:Int = 0

    @HttpRename("term")
    private var termId:Int = 0

    override fun getApi(): String {
       return "app/subscribe/getRankInfoByGrade"
    }

    fun setGradId(gradId: Int): UserCountApi {
        this.gradId = gradId
        return this
    }

    fun setTermId(termId: Int): UserCountApi {
        this.termId = termId
        return this
    }

    class Bean {
        @SerializedName("cancelSubCount")
        var cancelCount: String? = null
            get() {
                // A missing count in the reply is stored as "0" on first read, so callers never
                // see null.
                if (field == null)
                    field = "0"
                return field
            }
            private set

        @SerializedName("missSubCount")
        var promiseCount: String? = null
            get() {
                if (field == null)
                    field = "0"
                return field
            }
            private set

        @SerializedName("totalDuration")
        private var totalDurationMinutes:Long = 0

        /**
         * The total is in minutes, e.g. 150 gives "2.5小时".
         */
        fun getTotalDurationText(): String? {
            return formatHours(totalDurationMinutes.toInt()) + "小时"
        }

    }

    companion object {
        /**
         * Rounds down to whole or half hours: 125 minutes gives "2", since the 5 left over is
         * under 30, and 30 minutes gives "0.5".
         */
        fun formatHours(minutes: Int): String {
            // 整小时数，余数满 30 分钟时加半小时
            var hours = (minutes / 60).toDouble()

            val remainderMinutes = minutes % 60
            if (remainderMinutes >= 30) {
                hours += 0.5
            }

            // Whole values print without a trailing ".0", so 120 minutes gives "2" rather than
            // "2.0".
            return if (hours % 1 == 0.0) {
                hours.toInt().toString() // 整数化
            } else {
                hours.toString() // 保留一位小数
            }
        }
    }
}
