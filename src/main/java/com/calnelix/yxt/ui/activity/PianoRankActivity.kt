/*
 * Shows a ranked list of practice time for a grade and term, along with the user's own total and
 * rank, and lets the user share that summary. Grade and term start as the stored user values and
 * are replaced by launch extras when those are present. Picking a grade or switching between the
 * two tabs updates the shared grade, term and filter fields, then calls autoRefresh, which runs
 * onRefresh. onRefresh reloads the list and the header figures. onLoadMore adds the next page to
 * the adapter, and rank keeps the last refreshed body so the share dialog can read it.
 */
package com.calnelix.yxt.ui.activity

import action.StatusAction
import app.adapter.PianoRankAdapter
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import aop.SingleClick
import app.ui.AppActivity
import com.hjq.widget.layout.WrapRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.PianoRankApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.MajorBean
import com.calnelix.yxt.http.model.UserLocalData
import com.calnelix.yxt.widget.StatusLayout
import app.school.DividerDecoration
import app.dialogs.OptionsPicker
import app.dialogs.PianoRankShare
import com.calnelix.yxt.http.glide.GlideApp
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import okhttp3.Call
import java.util.ArrayList

class PianoRankActivity : AppActivity(), OnRefreshLoadMoreListener, StatusAction {

    companion object Launcher {
        /**
         * Packs the grade label, ids and list position as extras; this screen reads gradeStr,
         * gradeId and termId back in initData.
         */
        fun start(context: Context, gradeStr: String?, gradeId: Int, termId: Int, gradePosition: Int) {
            val intent = Intent(context, PianoRankActivity::class.java)
                .apply {
                    putExtra("gradeStr", gradeStr)
                    putExtra("gradeId", gradeId)
                    putExtra("termId", termId)
                    putExtra("gradPosition", gradePosition)
                }
            context.startActivity(intent)
        }
    }

    private val ivAvatar: ImageView? by lazy { findViewById(R.id.iv_piano_chart_avatar) }
    private val tvName: TextView? by lazy { findViewById(R.id.tv_piano_chart_name) }
    private val tvPianoCount: TextView? by lazy { findViewById(R.id.tv_piano_chart_count) }
    private val tvRank: TextView? by lazy { findViewById(R.id.tv_piano_chart_rank) }

    private val tvGrade: TextView? by lazy { findViewById(R.id.tv_piano_chart_grade) }
    private val tvGradeNow: TextView? by lazy { findViewById(R.id.tv_piano_chart_grade_now) }
    private val tvAll: TextView? by lazy { findViewById(R.id.tv_piano_chart_all) }

    private val smartRefreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.srl_piano_chart_list_refresh) }
    @get:JvmName("statusLayoutView") // getStatusLayout() is StatusAction's
    private val statusLayout: StatusLayout? by lazy { findViewById(R.id.sl_piano_chart_list_hint) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_piano_chart_list) }
    private val adapter: PianoRankAdapter? by lazy { PianoRankAdapter(this) }

    private var gradeStr: String? = null
    private var gradeId = 0
    private var termId = 0

    /**
     * 排行榜类型，0：当前年级；1：全部
     */
    private var currFilterType = 0
    /**
     * Body of the last successful refresh. It stays null until one succeeds, so the share action
     * does nothing before then.
     */
    private var rank: PianoRankApi.Bean? = null

    /**
     * -1 means the picker index has not been resolved yet; the grade click then finds it by
     * matching the label text.
     */
    private var gradeIndex = -1

    override fun getLayoutId(): Int = R.layout.piano_rank_activity

    override fun initView() {
        super.initView()
        recyclerView?.adapter = adapter
        // A transparent divider gives a 30dp gap between rows without drawing a line.
        recyclerView?.addItemDecoration(
            DividerDecoration.Builder(this)
                .setColor(resources.getColor(R.color.transparent))
                .setSize(resources.getDimensionPixelOffset(R.dimen.dp_30))
                .build()
        )
        smartRefreshLayout?.setOnRefreshLoadMoreListener(this)

        setOnClickListener(getTitleBar()?.getRightView(), tvGrade, tvGradeNow, tvAll)
        // Selects the all tab and requests the first load, so the screen opens on the full
        // ranking.
        selectTab(tvAll)
    }

    override fun initData() {
        // Resetting to -1 makes the next grade click look up its position again from the label.
        gradeIndex = -1
        gradeId = UserLocalData.getInstance().gradeId
        termId = UserLocalData.getInstance().termId
        gradeStr = getString("gradeStr")
        // The grade chosen on the history screen is the one shown here.
        gradeId = intent.getIntExtra("gradeId", gradeId)
        termId = intent.getIntExtra("termId", termId)
        ivAvatar?.let {
            GlideApp.with(this)
                .load(UserLocalData.getInstance().avatar)
                .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                .into(it)
        }
        tvName?.text = UserLocalData.getInstance().name
        tvGrade?.text = gradeStr
        // Shows a zero total as a placeholder until the first refresh replaces it with the server
        // figure.
        tvPianoCount?.text = resources.getString(R.string.piano_chart_count) + "0" + resources.getString(R.string.common_hours)
    }

    /**
     * Clears both tabs before marking the given view, so at most one of them stays selected. The
     * filter comes from the tab state: for example, selectTab(tvGradeNow) leaves tvAll unselected,
     * which gives 0. Each call starts a refresh.
     */
    fun selectTab(view: View?) {
        tvAll?.isSelected = false
        tvGradeNow?.isSelected = false
        view?.isSelected = true

        currFilterType = if (tvAll?.isSelected == true) {
            1
        } else {
            0
        }
        smartRefreshLayout?.autoRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {

        val api = PianoRankApi()
        // The page number is read from the adapter after it is cleared, so the request asks for
        // whatever page the adapter reports once it has been emptied.
        adapter?.clear()
        api.withPageNum(adapter?.getPage())
        api.setGradeId(gradeId)
        api.setTermId(termId)
        api.setRankType(currFilterType)

        EasyHttp.post(this)
            .api(api)
            .request(object : HttpCallback<HttpData<PianoRankApi.Bean>>(this) {

                override fun onSucceed(data: HttpData<PianoRankApi.Bean>?) {
                    // Kept for the share dialog; the header texts below come from the same body.
                    rank = data?.data
                    tvPianoCount?.text = resources.getString(R.string.piano_chart_count) + data?.data?.formattedTotalDuration +
                        resources.getString(R.string.common_hours)
                    tvRank?.text = data?.data?.memberRankText
                    adapter?.let {
                        // The list is cleared again here so rows added between the request and the
                        // response cannot stay ahead of the fresh list.
                        it.clear()
                        it.setItems(data?.data?.rankList)
                        refreshLayout.finishRefresh()
                        // 仅当返回的列表存在且为空时视为空数据
                        val isEmpty = data?.data?.rankList?.size == 0
                        // A missing body also counts as empty, and so does a body without its
                        // list, which rankList reads as an empty one.
                        if (isEmpty || data?.data == null) {
                            showEmpty()
                        } else {
                            showContent()
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    refreshLayout.finishRefresh()
                    // The list was already cleared before the request, so a failure leaves an
                    // empty list behind the error state.
                    showError(null)
                }

                // An empty override replaces whatever the base callback does when the request
                // starts.
                override fun onStart(call: Call?) {}
            })

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {

        val api = PianoRankApi()
        // The page is advanced before it is read, so each load-more asks for the page after the
        // current one.
        adapter?.updatePage()
        api.withPageNum(adapter?.getPage())
        api.setGradeId(gradeId)
        api.setTermId(termId)
        api.setRankType(currFilterType)


        EasyHttp.post(this)
            .api(api)
            .request(object : HttpCallback<HttpData<PianoRankApi.Bean>>(this) {

                override fun onSucceed(data: HttpData<PianoRankApi.Bean>?) {
                    // This path only appends rows; it leaves the header totals, the rank text and
                    // rank unchanged.
                    refreshLayout.finishLoadMore()
                    adapter?.let {
                        it.appendItems(data?.data?.rankList)
                        // Once the adapter reports its last page, further load-more gestures are
                        // turned off until the layout is told otherwise.
                        refreshLayout.setNoMoreData(it.isLastPage())
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    refreshLayout.finishLoadMore()
                }

                override fun onStart(call: Call?) {}
            })
    }

    @SingleClick
    override fun onClick(view: View) {
        super.onClick(view)
        when (view) {
            getTitleBar()?.getRightView() -> {
                // Runs only when a refresh has succeeded; it passes the stored duration, average
                // and rank text with the user's name into the share summary.
                rank?.apply {
                    PianoRankShare.ShareDialog(this@PianoRankActivity)
                        .setSummary(UserLocalData.getInstance().name, formattedTotalDuration, memberAverageDuration, memberRankText)
                        .show()
                }
            }
            tvGrade -> {
                val tagList = UserLocalData.getInstance().gradeList
                // The lookup compares the shown label with each gradeName and keeps the first
                // match. If nothing matches, the index stays -1 and is passed to the picker as it
                // is.
                if (gradeIndex == -1) {
                    for (i in tagList.indices) {
                        if (tvGrade?.text == tagList[i].gradeName) {
                            gradeIndex = i
                            break
                        }
                    }
                }
                OptionsPicker<MajorBean>(this@PianoRankActivity)
                    .setTitle(resources.getString(R.string.common_grade_select))
                    .setOptions(tagList)
                    .setCurrentItem(gradeIndex)
                    .setOptionListener(GradeSelectListener(this,tagList))
                    .show()
            }
            tvAll -> {
                // Clicking the tab that is already selected is ignored, which avoids a second,
                // redundant refresh.
                if (tvAll?.isSelected == false) {
                    selectTab(tvAll)
                }
            }
            tvGradeNow -> {
                if (tvGradeNow?.isSelected == false) {
                    selectTab(tvGradeNow)
                }
            }
        }
    }

    /**
     * Holds the activity and the list shown in the picker, so the chosen position indexes that
     * same list.
     */
    private class GradeSelectListener(private val context: PianoRankActivity, private val list: ArrayList<MajorBean>?): OptionsPicker.OnSelectListener{
        /**
         * Uses only the first chosen position, since the picker is given a single list. It updates
         * the label, ids and index, then refreshes with the new grade and term.
         */
        override fun onSelect(text: String?, vararg choosePositions: Int) {
            context.tvGrade?.text = text
            context.gradeId = list?.get(choosePositions[0])?.gradId!!
            context.termId = list?.get(choosePositions[0])?.termId!!
            context.gradeIndex = choosePositions[0]
            context.smartRefreshLayout?.autoRefresh()
        }
    }

    /**
     * Returns the view read by the renamed property getter; this is the layout the showEmpty,
     * showContent and showError calls above act on.
     */
    override fun getStatusLayout(): StatusLayout? = statusLayout

}
