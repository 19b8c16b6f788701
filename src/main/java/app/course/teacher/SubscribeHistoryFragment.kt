/*
 * Shows subscribe records filtered by a status string, pages them in from SubscribeRecordApi
 * through a pull-to-refresh layout, and runs sign-in for a tapped record. A refresh clears the
 * adapter and loads from its current page, while load-more advances the adapter's page counter and
 * appends the results. Tapping the sign button stores the record in selectedItem, shows loading
 * and asks the host activity for a location. The location callbacks check the distance against the
 * record's allowed range, then either show a range dialog or hand off to KeySubscribeController,
 * whose callbacks hide loading, toast and refresh. selectedItem is the state that links the tap to
 * these later callbacks.
 */
package app.course.teacher

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import action.StatusAction
import app.adapter.SubscribeRecordAdapter
import app.base.BaseAdapter
import app.base.BaseDialog
import app.dialogs.HintDialog
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import app.keysub.KeySubscribeController
import app.school.DividerDecoration
import app.ui.AppLocationActivity
import app.ui.AppPresenter
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import com.hjq.widget.layout.WrapRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.SubscribeRecordApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.ui.activity.SubscribeDetailActivity
import com.calnelix.yxt.ui.activity.SubscribeHistoryActivity
import com.calnelix.yxt.widget.StatusLayout
import okhttp3.Call

class SubscribeHistoryFragment : AppPresenter<SubscribeHistoryActivity>(),
    OnRefreshLoadMoreListener,
    BaseAdapter.OnItemChildClickListener,
    BaseAdapter.OnItemClickListener,
    StatusAction,
    AppLocationActivity.LocationListener,
    KeySubscribeController.SubscribeListener {

    companion object {
        /**
         * The status is stored under the "status" key that initData reads back; a null status is
         * kept as null and passed to setStatus unchanged.
         */
        fun newInstance(status: String?): SubscribeHistoryFragment {
            val fragment = SubscribeHistoryFragment()
            fragment.arguments = Bundle().apply {
                putString("status", status)
            }
            return fragment
        }
    }

    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.srl_subscribe_history_refresh) }
    private val recyclerView by lazy { findViewById<WrapRecyclerView>(R.id.rv_subscribe_history) }
    @get:JvmName("statusLayoutView") // getStatusLayout() is StatusAction's
    private val statusLayout: StatusLayout? by lazy { findViewById<StatusLayout>(R.id.sl_subscribe_history_hint) }

    private var status: String? = null
    private var adapter: SubscribeRecordAdapter? = null
    private var signController: KeySubscribeController? = null
    /**
     * Set only when a tap can lead to signing, and read by the location and controller callbacks;
     * it is never cleared, so late callbacks see the last tapped record.
     */
    private var selectedItem: SubscribeRecordApi.Bean.ListBean? = null

    /**
     * status is read before autoRefresh because onRefresh passes it into the request.
     */
    override fun initData() {
        status = arguments?.getString("status")
        refreshLayout?.autoRefresh()
        // The controller reports back through this fragment's SubscribeListener methods and is
        // released in onDestroy.
        signController = KeySubscribeController(attachActivity, this)
    }

    override fun initView() {
        statusLayout?.setLayoutBackground(ColorDrawable(Color.TRANSPARENT))
        adapter = SubscribeRecordAdapter(attachActivity!!)
        adapter?.onItemClickListener = this
        adapter?.addOnChildClickListener(R.id.btn_subscribe_record_sign, this)
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(
            DividerDecoration.Builder(attachActivity!!)
                .setColor(resources.getColor(R.color.transparent))
                .setSize(resources.getDimensionPixelOffset(R.dimen.dp_10)).build()
        )
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        signController?.release()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Once the adapter reports its last page, no request is sent; the footer is just closed
        // and marked as having no more data.
        if (adapter?.isLastPage == true) {
            refreshLayout.finishLoadMore()
            refreshLayout.setNoMoreData(adapter?.isLastPage!!)
            return
        }
        EasyHttp.post(this)
            .api(SubscribeRecordApi().apply {
                // The page counter advances before withPageNum reads it, so this request asks for
                // the next page.
                adapter?.updatePage()
                withPageNum(adapter?.getPage())
                setStatus(status)
            })
            .request(object : HttpCallback<HttpData<SubscribeRecordApi.Bean>>(this) {
                override fun onSucceed(data: HttpData<SubscribeRecordApi.Bean>?) {
                    refreshLayout.finishLoadMore()
                    adapter?.let {
                        // Items are appended first, so setNoMoreData reflects the adapter's
                        // isLastPage after this page is counted.
                        it.appendItems(data?.data?.list)
                        refreshLayout.setNoMoreData(it.isLastPage)
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    refreshLayout.finishLoadMore()
                }

                // The refresh footer shows progress instead of the default start handling
                override fun onStart(call: Call?) {}
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        EasyHttp.post(this)
            .api(SubscribeRecordApi().apply {
                // clear runs before getPage, so the page number sent comes from the adapter's
                // cleared state.
                adapter?.clear()
                withPageNum(adapter?.getPage())
                setStatus(status)
            })
            .request(object : HttpCallback<HttpData<SubscribeRecordApi.Bean>>(this) {
                override fun onSucceed(result: HttpData<SubscribeRecordApi.Bean>) {
                    adapter?.apply {
                        // Clearing again on success makes the response replace whatever the
                        // adapter holds at that moment rather than add to it.
                        clear()
                        setItems(result.data?.list)
                        refreshLayout.finishRefresh()
                        // The empty view is shown only for null data or a zero-size list. For
                        // example, data with a null list gives null == 0, which is false, so
                        // showContent runs.
                        if (result.data?.list?.size == 0 || result.data == null) showEmpty()
                        else showContent()
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    refreshLayout.finishRefresh()
                    // The list was already cleared when the request was built, so a failure leaves
                    // the error view over an empty list.
                    showError(null)
                }

                // The refresh header shows progress instead of the default start handling
                override fun onStart(call: Call?) {}
            })
    }

    override fun onItemChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        val item = adapter?.getItem(position)
        // Records that are not started get a hint whose confirm refreshes the list. Records
        // awaiting sign-in or practising go on to locating, and any other state is ignored.
        val canSign = item?.isAwaitingSignIn == true || item?.isPractising == true
        if (item?.isNotStarted == true) {
            HintDialog.Builder(attachActivity!!)
                .setTitle(resources.getString(R.string.common_hint))
                .setMessage(resources.getString(R.string.subscribe_sign_time_not_hint))
                .setConfirmText(getString(R.string.common_define))
                .setCancelText(null)
                .setListener(object : HintDialog.Listener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        refreshLayout?.autoRefresh()
                    }
                }).create().show()
        } else if (canSign) {
            selectedItem = item
            showActivityLoading()
            // The loading view stays up until a location callback or a controller callback hides
            // it.
            attachActivity?.startLocation(this)
        }
    }

    /**
     * Only records that were awaiting sign-in trigger a refresh, whether the key fails or is
     * verified.
     */
    override fun onKeyUnavailable() {
        hideActivityLoading()
        toast(R.string.subscribe_key_sign_fail)
        if (selectedItem?.isAwaitingSignIn == true) {
            refreshLayout?.autoRefresh()
        }
    }

    override fun onKeyVerified() {
        hideActivityLoading()
        toast(R.string.subscribe_key_sign_success)
        if (selectedItem?.isAwaitingSignIn == true) {
            refreshLayout?.autoRefresh()
        }
    }

    /**
     * Loading is hidden before the scan screen takes over.
     */
    override fun onBeforeScan() {
        hideActivityLoading()
    }

    override fun onLocationSuccess(location: DPoint?) {
        // The distance is measured from the device to the record's coordinates. The !! throws if
        // no record was selected.
        val distance = CoordinateConverter.calculateLineDistance(
            location, DPoint(selectedItem?.getLatitude()!!, selectedItem?.getLongitude()!!)
        )

        // Signing is only possible within the allowed distance of the item's location
        if (distance > selectedItem?.getOpenDoorDistance()!!) {
            // Being out of range takes the same path as disabled location, so the matching range
            // dialog appears.
            onLocationDisabled()
        } else {
            // A record awaiting sign-in that allows scanning gets scan sign-in, with key sign-in
            // added if allowed. Otherwise an awaiting or practising record that allows keys gets
            // key-only sign-in. For example, a practising record that allows both gets key-only,
            // because the first branch needs awaiting.
            if (selectedItem?.isAwaitingSignIn() == true && selectedItem?.allowsScanSignIn() == true) {
                if (selectedItem?.allowsKeySignIn() == true) {
                    signController?.subscribe(selectedItem?.id!!, hasScanSign = true, hasKeySign = true)
                } else {
                    signController?.subscribe(selectedItem?.id!!, hasScanSign = true, hasKeySign = false)
                }
            } else if ((selectedItem?.isAwaitingSignIn == true || selectedItem?.isPractising == true)
                && selectedItem?.allowsKeySignIn() == true
            ) {
                signController?.subscribe(selectedItem?.id!!, hasScanSign = false, hasKeySign = true)
            } else {
                // With no sign-in method allowed, nothing is started, so loading is only dismissed
                // here.
                hideActivityLoading()
            }
        }
    }

    override fun onLocationError() {
        onLocationDisabled()
    }

    /**
     * The same checks as the in-range branch choose the scan or key range message. A record
     * allowing neither gets no dialog, only the hidden loading.
     */
    override fun onLocationDisabled() {
        hideActivityLoading()

        if (selectedItem?.isAwaitingSignIn() == true && selectedItem?.allowsScanSignIn() == true) {
            showScanRangeDialog()
        } else if (selectedItem?.isAwaitingSignIn == true || selectedItem?.isPractising == true) {
            if (selectedItem?.allowsKeySignIn() == true) {
                showSignRangeDialog()
            }
        }
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val item = adapter?.getItem(position)
        // A null item passes a null id to the detail screen.
        SubscribeDetailActivity.start(getAttachActivity()!!, item?.id)
    }

    /**
     * A null cancel text leaves the dialog with only the confirm button.
     */
    private fun showSignRangeDialog() {
        HintDialog.Builder(attachActivity!!)
            .setMessage(resources.getString(R.string.subscribe_key_sign_not_range))
            .setConfirmText(getString(R.string.common_define))
            .setCancelText(null).create().show()
    }

    private fun showScanRangeDialog() {
        HintDialog.Builder(attachActivity!!)
            .setMessage(resources.getString(R.string.subscribe_scan_sign_not_range))
            .setConfirmText(getString(R.string.common_define))
            .setCancelText(null).create().show()
    }

    override fun getLayoutId() = R.layout.subscribe_history_fragment
    /**
     * Supplies the lazily found view that StatusAction's showEmpty, showContent and showError act
     * on.
     */
    override fun getStatusLayout() = statusLayout
}
