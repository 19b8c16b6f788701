/*
 * Builds the paged ranking request from rank type, grade and term, and reads the reply into Bean.
 * Bean holds the caller's own entry in memberRank and everyone else's rows under
 * memberRankList.list. The public getters read through those two nested Beans, so averageDuration,
 * rank and totalDuration matter only on the nested objects. When memberRank is absent, each
 * own-rank getter returns "0", and rankList returns a new empty list instead of null.
 */
package com.calnelix.yxt.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.annotation.HttpRename


/**
 * Holds the ranking query; gradeId and termId start at 1 and rankType at 0 until a setter changes
 * them.
 */
class PianoRankApi : PageRequestApi() {

    /**
     * Sent under the key all rather than rankType; in the same way gradeId goes out as grade and
     * termId as term.
     */
    @HttpRename("all")
    private var rankType = 0

    @HttpRename("grade")
    private var gradeId = 1

    @HttpRename("term")
    private var termId = 1

    override fun getApi() = "app/subscribe/getSubRanking"

    /**
     * Each setter returns this so calls chain, e.g. PianoRankApi().setGradeId(2).setTermId(1).
     */
    fun setGradeId(gradeId: Int): PianoRankApi {
        this.gradeId = gradeId
        return this
    }

    fun setRankType(rankTypeId: Int): PianoRankApi {
        rankType = rankTypeId
        return this
    }

    fun setTermId(termId: Int): PianoRankApi {
        this.termId = termId
        return this
    }


    class Bean {

        /**
         * 自己的排行信息
         */
        private val memberRank: Bean? = null

        /**
         * 其他人的排行信息
         */
        private val memberRankList: Bean? = null

        /**
         * Falls back to "0" when memberRank is absent, as formattedTotalDuration and memberRankText
         * also do.
         */
        val memberAverageDuration: String?
            get() = if (memberRank == null) "0" else memberRank.averageDuration

        /**
         * 平均时长
         */
        @SerializedName("averageDuration") private val averageDuration: String? = null // 每天弹钢琴时间

        /**
         * 自己的总时长
         */
        @SerializedName("totalDuration") private val totalDuration: Long = 0

        /**
         * Reads totalDuration from memberRank, narrows the Long with toInt(), which keeps only its
         * low 32 bits, and formats it through UserCountApi.formatHours.
         */
        val formattedTotalDuration: String?
            get() = if (memberRank == null) "0" else UserCountApi.formatHours(memberRank.totalDuration.toInt())


        /**
         * 自己的排名
         */
        @SerializedName("score") private val rank: String? = null

        val memberRankText: String?
            get() = if (memberRank == null) "0" else memberRank.rank

        /**
         * Callers can iterate this without a null check; the list returned is the nested Bean's
         * own list, not a copy.
         */
        val rankList: ArrayList<ListBean>
            get() = memberRankList?.list ?: ArrayList()

        private val list = ArrayList<ListBean>()

        /**
         * One other member's row; formattedTotalDuration formats its totalDuration the same way
         * the outer Bean does.
         */
        class ListBean {
            val avatar: String? = null

            val name: String? = null

            @SerializedName("totalDuration") private val totalDuration: Long = 0

            val formattedTotalDuration: String?
                get() = UserCountApi.formatHours(totalDuration.toInt())
        }
    }
}
