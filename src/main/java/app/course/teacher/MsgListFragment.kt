/*
 * Shows a paged list of messages inside a MsgActivity, with pull-to-refresh and load-more driven
 * by a SmartRefreshLayout. initView builds the adapter, attaches it and the refresh listener, then
 * calls refresh, whose autoRefresh leads to onRefresh. onRefresh clears the adapter, requests a
 * page, replaces the items and switches the status layout between empty and content, or shows the
 * error state on failure. onLoadMore has the adapter advance its page, requests it and appends the
 * results. The adapter holds the paging state that both paths read and change.
 */
package app.course.teacher

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hjq.widget.layout.WrapRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.MsgListApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.widget.StatusLayout
import app.adapter.MsgListAdapter
import com.calnelix.yxt.ui.activity.MsgActivity
import app.base.BaseAdapter
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import app.school.DividerDecoration
import action.StatusAction
import app.ui.AppPresenter

class MsgListFragment : AppPresenter<MsgActivity>(),
    OnRefreshLoadMoreListener,
    BaseAdapter.OnItemClickListener,
    StatusAction {

    companion object {
        /**
         * Attaches an empty Bundle, so arguments is non-null but carries no values.
         */
        fun newInstance(): MsgListFragment {
            val fragment = MsgListFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Handed to StatusAction, whose showEmpty, showContent and showError are called from
     * onRefresh.
     */
    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }


    /**
     * Each view is looked up lazily on first access, so none may be touched before the fragment's
     * view exists; initView is the first user.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById(R.id.srl_msg_list_refresh)
    }

    private val hintLayout: StatusLayout? by lazy {
        findViewById(R.id.sl_msg_list_hint)
    }

    private val recyclerView: WrapRecyclerView? by lazy {
        findViewById(R.id.rv_msg_list)
    }

    private var adapter: MsgListAdapter? = null


    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // When the adapter already reports its last page, no request is sent; the load-more
        // animation is ended and the footer is marked as having no more data.
        if (adapter?.isLastPage() == true) {
            refreshLayout.finishLoadMore()
            refreshLayout.setNoMoreData(adapter?.isLastPage()!!)
            return
        }
        EasyHttp.get(this).api(MsgListApi().apply {
            // updatePage runs while the request is being built, before getPage, so the request
            // carries the advanced page; it runs even if the request later fails.
            adapter?.updatePage()
            this.withPageNum(adapter?.getPage())
        }).request(object : HttpCallback<HttpData<MsgListApi.Bean>>(this) {
            override fun onSucceed(data: HttpData<MsgListApi.Bean>?) {
                refreshLayout.finishLoadMore()
                adapter?.apply {
                    appendItems(data?.data?.list)
                    // Set after appending so the no-more-data flag reflects the page just added.
                    refreshLayout.setNoMoreData(isLastPage())
                }
            }

            override fun onFail(e: Exception?) {
                super.onFail(e)
                refreshLayout.finishLoadMore()
            }
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        EasyHttp.get(this).api(MsgListApi().apply {
            // clear runs before getPage, so the page number is read after clearing.
            adapter?.clear()
            this.withPageNum(adapter?.getPage())
        }).request(object : HttpCallback<HttpData<MsgListApi.Bean>>(this) {
            override fun onSucceed(data: HttpData<MsgListApi.Bean>?) {
                adapter?.apply {
                    clear()
                    setItems(data?.data?.list)
                    refreshLayout.finishRefresh()
                    // A null list gives null == true, which is false, so it falls to showContent;
                    // only a non-null empty list shows the empty state.
                    if (data?.data?.list?.isEmpty() == true) {
                        showEmpty()
                    } else {
                        showContent()
                    }
                }
            }

            override fun onFail(e: java.lang.Exception?) {
                refreshLayout.finishRefresh()
                showError(null)
            }

        })
    }


    fun refresh() {
        refreshLayout?.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.msg_list_fragment;
    }


    override fun initView() {
        // Throws if the fragment is not attached to an activity.
        adapter = MsgListAdapter(getAttachActivity()!!).apply {
            onItemClickListener = this@MsgListFragment
        }
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(
            DividerDecoration.Builder(getAttachActivity()!!)
                .setColor(
                    resources.getColor(R.color.transparent)
                )
                .setSize(resources.getDimensionPixelOffset(R.dimen.dp_10))
                .build()
        )
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        // The listener is set first so that the autoRefresh inside refresh reaches onRefresh.
        refresh()
    }

    override fun onItemClick(recyclerView: RecyclerView?, view: View?, position: Int) {
    }
}
