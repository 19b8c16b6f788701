/*
 * Shows a paged list of notifications inside a MsgActivity, with pull-to-refresh and load-more
 * through a SmartRefreshLayout. initView creates the adapter, attaches it and the refresh
 * listener, then calls refresh, whose autoRefresh leads to onRefresh. onRefresh clears the
 * adapter, fetches a page and either replaces the items with an empty or content state, or shows
 * the error state. onLoadMore advances the adapter's page, fetches it and appends the result,
 * stopping when the adapter reports its last page. Tapping an item marks it read, redraws that row
 * and opens NotifyDetailActivity with the item's id.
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
import com.calnelix.yxt.http.api.NotifyListApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.ui.activity.NotifyDetailActivity
import com.calnelix.yxt.widget.StatusLayout
import app.adapter.NotifyListAdapter
import com.calnelix.yxt.ui.activity.MsgActivity
import app.base.BaseAdapter
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import app.school.DividerDecoration
import action.StatusAction
import app.ui.AppPresenter

class NotifyListFragment : AppPresenter<MsgActivity>(),
    OnRefreshLoadMoreListener,
    BaseAdapter.OnItemClickListener,
    StatusAction {

    companion object {
        /**
         * The Bundle is empty, so the fragment takes no arguments.
         */
        fun newInstance(): NotifyListFragment {
            val fragment = NotifyListFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }


    /**
     * Views are resolved lazily on first use, which is only valid once the fragment's view has
     * been created.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById(R.id.srl_notify_list_refresh)
    }

    private val hintLayout: StatusLayout? by lazy {
        findViewById(R.id.sl_notify_list_hint)
    }

    private val recyclerView: WrapRecyclerView? by lazy {
        findViewById(R.id.rv_notify_list)
    }

    private var adapter: NotifyListAdapter? = null

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With the last page already reached, only the footer state is updated and no request goes
        // out.
        if (adapter?.isLastPage() == true) {
            refreshLayout.finishLoadMore()
            refreshLayout.setNoMoreData(adapter?.isLastPage()!!)
            return
        }
        EasyHttp.get(this).api(NotifyListApi().apply {
            // The page is advanced while building the request, so getPage on the next line returns
            // the new page number whether or not the request succeeds.
            adapter?.updatePage()
            this.withPageNum(adapter?.getPage())
        }).request(object : HttpCallback<HttpData<NotifyListApi.Bean>>(this) {
            override fun onSucceed(data: HttpData<NotifyListApi.Bean>?) {
                refreshLayout.finishLoadMore()
                adapter?.apply {
                    // Appends to the existing rows, then updates the no-more-data footer from the
                    // adapter's new last-page state.
                    appendItems(data?.data?.list)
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
        EasyHttp.get(this).api(NotifyListApi().apply {
            // Cleared before reading getPage, so the refresh request uses whatever page the
            // adapter holds after clearing.
            adapter?.clear()
            this.withPageNum(adapter?.getPage())
        }).request(object : HttpCallback<HttpData<NotifyListApi.Bean>>(this) {
            override fun onSucceed(data: HttpData<NotifyListApi.Bean>?) {
                adapter?.apply {
                    clear()
                    setItems(data?.data?.list)
                    refreshLayout.finishRefresh()
                    // An empty list shows the empty state; a null list compares as null == true,
                    // which is false, and shows content.
                    if (data?.data?.list?.isEmpty() == true) {
                        showEmpty()
                    } else {
                        showContent()
                    }
                }
            }

            // Unlike onLoadMore, this does not call super.onFail; it ends the refresh and shows
            // the error state.
            override fun onFail(e: java.lang.Exception?) {
                refreshLayout.finishRefresh()
                showError(null)
            }

        })
    }


    fun refresh() {
        startRefresh()
    }

    /**
     * Starts the header refresh programmatically, which calls onRefresh through the listener set
     * in initView.
     */
    private fun startRefresh(){
        refreshLayout?.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.notify_list_fragment;
    }


    override fun initView() {
        adapter = NotifyListAdapter(getAttachActivity()!!).apply {
            onItemClickListener = this@NotifyListFragment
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
        // Registered before refresh, so the first automatic refresh is delivered to onRefresh.
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        refresh()
    }

    override fun onItemClick(recyclerView: RecyclerView?, view: View?, position: Int) {
        var item = adapter?.getItem(position)
        // The item is marked read and its row redrawn before the detail screen opens, so the list
        // shows the new state on return.
        item?.markRead()
        adapter?.notifyItemChanged(position)
        // The !! throws if there is no item at this position or its id is null.
        NotifyDetailActivity.start(requireContext(), item?.id!!)
    }
}
