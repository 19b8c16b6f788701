/*
 * Loads one booking by its id and renders it according to its state, then drives sign-in, ending
 * and cancelling from that screen. onStart() calls loadDetail(), whose success handler clears the
 * views, fills the room, date and time labels, loads the rule HTML and shows one layout per state.
 * An in-progress booking starts a one-second countdown through this Runnable that reloads at zero.
 * Tapping the option group asks for a location, the location callbacks check distance and hand off
 * to KeySubscribeController, and its listener callbacks reload the detail. Every handler reads the
 * shared detail field, which stays null until a load succeeds, so the handlers that force it with
 * !! rely on that order.
 */
package com.calnelix.yxt.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.SubscribeCancelApi
import com.calnelix.yxt.http.api.SubscribeDetailApi
import com.calnelix.yxt.http.api.SubscribeEndApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.PianoRoomLocalData
import com.calnelix.yxt.widget.BrowserView
import com.calnelix.yxt.widget.StatusLayout
import action.StatusAction
import aop.SingleClick
import app.ui.AppLocationActivity
import app.base.BaseDialog
import com.hjq.http.listener.HttpCallback
import app.dialogs.HintDialog
import app.dialogs.PianoMessageDialog
import com.hjq.http.EasyHttp
import app.keysub.KeySubscribeController
import app.school.SpanBuilder
import app.date.DateUtils
import okhttp3.Call

/**
 * 预约详情界面。展示预约的房间、日期、时间、签到时间、签到/取消操作等。
 */
class SubscribeDetailActivity : AppLocationActivity(), StatusAction, Runnable, AppLocationActivity.LocationListener, KeySubscribeController.SubscribeListener {

    companion object {

        /**
         * The id is stored under the "subscribeId" extra, which initData() reads back. A null id
         * is stored unchanged.
         */
        fun start(context: Context, subscribeId: String?) {
            val intent = Intent(context, SubscribeDetailActivity::class.java)
            intent.putExtra("subscribeId", subscribeId)
            context.startActivity(intent)
        }
    }

    /**
     * Set once in initData() and sent with the detail, end and cancel requests.
     */
    private var subscribeId: String? = null
    /**
     * Replaced on every successful load, and it becomes null if the response carries no data.
     * State checks use ?. with == true, so a null detail matches no state branch.
     */
    private var detail: SubscribeDetailApi.Bean? = null

    /**
     * Built in initData() with this activity as both context and listener, and released in
     * onDestroy().
     */
    private var keySubscribeController: KeySubscribeController? = null

    /** 剩余秒数 */
    private var countdownSeconds = 0

    /**
     * Each view is looked up on first access and then cached by lazy, and a null lookup result is
     * cached the same way.
     */
    private val hintText: TextView? by lazy { findViewById<TextView>(R.id.tv_subscribe_detail_hint) }

    private val countText: TextView? by lazy { findViewById<TextView>(R.id.tv_subscribe_detail_count) }

    private val pianoText: TextView? by lazy { findViewById<TextView>(R.id.tv_subscribe_detail_piano) }

    private val dateText: TextView? by lazy { findViewById<TextView>(R.id.tv_subscribe_detail_date) }

    private val timeText: TextView? by lazy { findViewById<TextView>(R.id.tv_subscribe_detail_time) }

    private val signGroup: ViewGroup? by lazy { findViewById<ViewGroup>(R.id.scl_subscribe_detail_sign) }

    private val signText: TextView? by lazy { findViewById<TextView>(R.id.tv_subscribe_detail_sign) }

    private val practiceView: View? by lazy { findViewById<View>(R.id.view_subscribe_detail_practice) }

    private val practiceText: TextView? by lazy { findViewById<TextView>(R.id.tv_subscribe_detail_practice) }

    private val practiceTitleText: TextView? by lazy { findViewById<TextView>(R.id.tv_subscribe_detail_practicet) }

    private val cancelGroup: ViewGroup? by lazy { findViewById<ViewGroup>(R.id.scl_subscribe_detail_cancel) }

    private val cancelText: TextView? by lazy { findViewById<TextView>(R.id.tv_subscribe_detail_cancel) }

    private val ruleGroup: ViewGroup? by lazy { findViewById<ViewGroup>(R.id.scl_subscribe_detail_rule) }

    private val detailGroup: ViewGroup? by lazy { findViewById<ViewGroup>(R.id.ll_subscribe_detail) }

    private val optionIcon: ImageView? by lazy { findViewById<ImageView>(R.id.iv_subscribe_detail_option) }

    private val optionText: TextView? by lazy { findViewById<TextView>(R.id.tv_subscribe_detail_option) }

    private val browserView: BrowserView? by lazy { findViewById<BrowserView>(R.id.wv_subscribe_detail) }

    private val cancelButton: Button? by lazy { findViewById<Button>(R.id.btn_subscribe_detail_cancel) }

    private val hintLayout: StatusLayout? by lazy { findViewById<StatusLayout>(R.id.hl_subscribe_detail) }

    /**
     * Supplies the StatusLayout that the StatusAction loading, error and complete states are drawn
     * into.
     */
    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun getLayoutId(): Int {
        return R.layout.subscribe_detail_activity
    }

    /**
     * Closes the loading dialog that onClick() opened before requesting a location.
     */
    override fun onBeforeScan() { hideLoading() }

    override fun onKeyUnavailable() {
        hideLoading()
        toast(R.string.subscribe_key_sign_fail)
        // Only a booking still in status two is refreshed, so its sign-in state can be shown again
        // after a key result.
        if (detail?.isAwaitingSignIn() == true) {
            loadDetail()
        }
    }

    /**
     * Follows the same refresh rule as onKeyUnavailable(); only the toast differs.
     */
    override fun onKeyVerified() {
        hideLoading()
        toast(R.string.subscribe_key_sign_success)
        if (detail?.isAwaitingSignIn() == true) {
            loadDetail()
        }
    }

    override fun onLocationSuccess(point: DPoint?) {
        // Both coordinates are forced with !!, so a location result that arrives before the first
        // detail load, or with no room coordinates, throws. The straight-line distance from the
        // device to the room is compared with getOpenDoorDistance() as the allowed radius.
        val distance = CoordinateConverter.calculateLineDistance(point, DPoint(detail?.getLatitude()!!, detail?.getLongitude()!!))
        if (distance <= detail?.getOpenDoorDistance()!!) {
            // Branch order decides the flags passed to subscribe(). Awaiting sign-in with both
            // scan and key allowed gives (true, true), and scan only gives (true, false). Key
            // allowed while awaiting or in progress gives (false, true). An in-progress booking
            // that allows only scan falls through to hideLoading().
            when {
                detail?.isAwaitingSignIn() == true && detail?.allowsScanSignIn() == true && detail?.allowsKeySignIn() == true ->
                    keySubscribeController?.subscribe(detail?.id!!, true, true)

                detail?.isAwaitingSignIn() == true && detail?.allowsScanSignIn() == true ->
                    keySubscribeController?.subscribe(detail?.id!!, true, false)

                (detail?.isAwaitingSignIn() == true || detail?.isInProgress() == true) && detail?.allowsKeySignIn() == true ->
                    keySubscribeController?.subscribe(detail?.id!!, false, true)

                else -> hideLoading()
            }
        } else {
            // Being out of range is handled like a disabled location, so the same out-of-range
            // dialogs appear.
            onLocationDisabled()
        }
    }

    /**
     * The scan dialog takes priority. The key dialog is shown only for status two or in-progress
     * bookings that allow access type two; any other state just closes the loading dialog.
     */
    override fun onLocationDisabled() {
        // Loading is closed first because onClick() opened it before startLocation(), and every
        // path through here returns without reopening it.
        hideLoading()
        if (detail?.isAwaitingSignIn() == true && detail?.allowsScanSignIn() == true) {
            showScanSignOutOfRange()
            return
        }
        if (detail?.isAwaitingSignIn() != true && detail?.isInProgress() != true) {
            return
        }
        if (detail?.allowsKeySignIn() == true) {
            showKeySignOutOfRange()
        }
    }

    /**
     * A location error ends in the same dialogs as a disabled location.
     */
    override fun onLocationError() { onLocationDisabled() }

    /**
     * Builds a hint dialog with only a message and confirm text; the cancel text is passed as
     * null.
     */
    private fun showKeySignOutOfRange() {
        HintDialog.Builder(this)
            .setMessage(resources.getString(R.string.subscribe_key_sign_not_range))
            .setConfirmText(getString(R.string.common_define))
            .setCancelText(null).create().show()
    }

    /**
     * Identical to showKeySignOutOfRange() apart from the message string.
     */
    private fun showScanSignOutOfRange() {
        HintDialog.Builder(this)
            .setMessage(resources.getString(R.string.subscribe_scan_sign_not_range))
            .setConfirmText(getString(R.string.common_define))
            .setCancelText(null).create().show()
    }

    /** 预约成功状态 */
    private fun showOrderSuccess() {
        // Used both for finished or expired bookings and for in-progress ones with no seconds
        // left. The count field shows the total duration text instead of a countdown.
        setTitle(R.string.subscribe_order_success_title)
        hintText?.visibility = View.VISIBLE
        countText?.visibility = View.VISIBLE
        signGroup?.visibility = View.VISIBLE
        practiceView?.visibility = View.VISIBLE
        practiceText?.visibility = View.VISIBLE
        practiceTitleText?.visibility = View.VISIBLE

        hintText?.text = resources.getString(R.string.subscribe_order_success_hint)
        countText?.text = detail?.getPianoTotalDurationText()
        signText?.text = detail?.getSignTimeText()
        practiceText?.text = "${detail?.actualTime}${resources.getString(R.string.common_minutes)}"
    }

    /**
     * Also called directly from the dialog listeners as a refresh entry point. A load is issued
     * when detail is null or in one of the three states checked here. Finished, missed and
     * cancelled bookings keep their rendered view until the screen is recreated.
     */
    public override fun onStart() {
        super.onStart()
        if (detail != null) {
            if (detail?.isAwaitingSignIn() == true) {
                loadDetail()
            } else if (detail?.isInProgress() == true) {
                loadDetail()
            } else if (detail?.isNotStarted() == true) {
                loadDetail()
            }
        }
        if (detail == null) {
            loadDetail()
        }
    }

    /**
     * The controller is released after super.onDestroy(); it is not used again afterwards.
     */
    public override fun onDestroy() {
        super.onDestroy()
        keySubscribeController?.release()
    }

    public override fun onStop() {
        super.onStop()
        // The countdown tick (this Runnable) stops when the screen stops; onStart() reloads as
        // needed.
        removeCallbacks(this)
    }

    /**
     * Each tick shows one second less and reschedules itself 1000 ms later, and a tick that finds
     * zero reloads instead. Starting from 2, the first tick shows 1 and the second shows 0. The
     * third tick sees 0 and calls loadDetail(), about 2 s after the countdown began.
     */
    override fun run() {
        if (countdownSeconds == 0) {
            loadDetail()
            // Drops any tick still queued, so the reload does not run alongside a stale chain.
            removeCallbacks(this)
            return
        }
        countdownSeconds--
        countText?.text = DateUtils.formatSecondsAsClock(countdownSeconds)
        postDelayed(this, 1000)
    }

    /** 启动倒计时 */
    private fun startCountdown() {
        // Forced non-null. The only caller is the in-progress branch, which already returned when
        // this value was not above zero, so the countdown always starts positive.
        countdownSeconds = detail?.getResidueSeconds()!!
        // post() runs the first tick right away, so the first value shown is one below the
        // remaining seconds.
        post(this)
    }

    /**
     * Resets the screen to a blank state before each render and stops the countdown, so a reload
     * never leaves two tick chains running. The title, optionIcon visibility and the ruleGroup
     * margin are not reset here.
     */
    private fun hideAllViews() {
        hintText?.visibility = View.GONE
        countText?.visibility = View.GONE
        signGroup?.visibility = View.GONE
        practiceView?.visibility = View.GONE
        practiceText?.visibility = View.GONE
        practiceTitleText?.visibility = View.GONE
        cancelGroup?.visibility = View.GONE
        detailGroup?.visibility = View.GONE
        cancelButton?.visibility = View.GONE
        removeCallbacks(this)
    }

    /** 加载预约详情 */
    private fun loadDetail() {
        // Shows the loading state. On success it is replaced by the complete state, either
        // directly or after the rule page finishes; on failure it is replaced by the error state.
        showLoading(null)
        val api = SubscribeDetailApi()
        api.setSubscribeId(subscribeId)
        EasyHttp.post(this).api(api).request(object : HttpCallback<HttpData<SubscribeDetailApi.Bean?>?>(this) {

            // On failure the status layout shows an error whose retry runs the same request again.
            override fun onFail(e: Exception?) {
                showError(object : StatusLayout.OnRetryListener {
                    override fun onRetry(layout: StatusLayout) {
                        loadDetail()
                    }
                })
            }

            override fun onSucceed(data: HttpData<SubscribeDetailApi.Bean?>?) {
                // Views are cleared before detail is replaced, so no state branch inherits
                // visibility from the previous render.
                hideAllViews()
                // May be null when the response has no data; the labels below then become null and
                // no state branch is taken.
                detail = data?.getData()

                /** 加载琴房 */
                pianoText?.text = detail?.getRoomLabel()?.let {
                    // Renders the label, two spaces, then the room label in the accent colour and
                    // bold. When getRoomLabel() is null, let is skipped and the text is set to
                    // null.
                    SpanBuilder().append(resources?.getString(R.string.subscribe_det_piano_room).toString()).append("  ")
                        .append(it).color(ContextCompat.getColor(this@SubscribeDetailActivity, R.color.common_accent_color)).bold().build()
                }
                /** 加载日期 */
                dateText?.text = detail?.getStartDateLabel()?.let {
                    SpanBuilder().append(resources?.getString(R.string.subscribe_det_date).toString()).append("  ")
                        .append(it).color(ContextCompat.getColor(this@SubscribeDetailActivity, R.color.common_title_color)).bold().build()
                }
                /** 加载时间 */
                timeText?.text = detail?.getStartClock()?.let {
                    // Builds "label  start~end（keepTime minutes）" with every appended part in the
                    // title colour and bold. getEndTime() is forced non-null here.
                    SpanBuilder().append(resources?.getString(R.string.subscribe_det_time).toString()).append("  ")
                        .append(it).color(ContextCompat.getColor(this@SubscribeDetailActivity, R.color.common_title_color)).bold()
                        .append("~").color(ContextCompat.getColor(this@SubscribeDetailActivity, R.color.common_title_color)).bold()
                        .append(detail?.getEndTime()!!).color(ContextCompat.getColor(this@SubscribeDetailActivity, R.color.common_title_color)).bold()
                        .append("（").color(ContextCompat.getColor(this@SubscribeDetailActivity, R.color.common_title_color)).bold()
                        .append(detail?.keepTime.toString())
                        .color(ContextCompat.getColor(this@SubscribeDetailActivity, R.color.common_title_color)).bold()
                        .append(resources.getString(R.string.common_minutes))
                        .color(ContextCompat.getColor(this@SubscribeDetailActivity, R.color.common_title_color)).bold()
                        .append("）").color(ContextCompat.getColor(this@SubscribeDetailActivity, R.color.common_title_color)).bold().build()
                }
                // Rule HTML is loaded only when non-empty, and the complete state then comes from
                // BrowserClient.onPageFinished(). Without rules the complete state is shown at
                // once.
                if (PianoRoomLocalData.load()?.subscribeRule?.isNotEmpty() == true) {
                    PianoRoomLocalData.load()?.subscribeRule?.let {
                        browserView?.loadDataWithBaseURL(
                            null, BrowserActivity.formatHtml(it)!!, "text/html", "UTF-8", null
                        )
                    }
                } else {
                    showComplete()
                }

                // Exactly one branch applies, tested in this order: not started, awaiting sign-in,
                // in progress, finished or expired, missed, cancelled.
                if (detail?.isNotStarted() == true) {
                    setTitle(R.string.subscribe_order_not_start_title)
                    /** 显示签到 */
                    detailGroup?.visibility = View.VISIBLE
                    optionIcon?.visibility = View.VISIBLE
                    cancelButton?.visibility = View.VISIBLE
                    // When both sign-in types are allowed, the scan icon and text win. When
                    // neither is allowed, the option group is hidden again. Only this branch also
                    // shows the cancel button with its layout text.
                    if (detail?.allowsScanSignIn() == true && detail?.allowsKeySignIn() == true) {
                        optionIcon?.setImageResource(R.drawable.subscribe_scan_sign_ic)
                        optionText?.text = resources.getString(R.string.subscribe_scan_sign)
                    } else if (detail?.allowsScanSignIn() == true) {
                        optionIcon?.setImageResource(R.drawable.subscribe_scan_sign_ic)
                        optionText?.text = resources.getString(R.string.subscribe_scan_sign)
                    } else if (detail?.allowsKeySignIn() == true) {
                        optionIcon?.setImageResource(R.drawable.subscribe_key_sign_ic)
                        optionText?.text = resources.getString(R.string.subscribe_key_sign)
                    } else {
                        detailGroup?.visibility = View.GONE
                        optionIcon?.visibility = View.GONE
                    }
                } else if (detail?.isAwaitingSignIn() == true) {
                    // Same option logic as the not-started branch, but the cancel button stays
                    // hidden.
                    setTitle(R.string.subscribe_order_no_sign_title)
                    detailGroup?.visibility = View.VISIBLE
                    optionIcon?.visibility = View.VISIBLE
                    if (detail?.allowsScanSignIn() == true && detail?.allowsKeySignIn() == true) {
                        optionIcon?.setImageResource(R.drawable.subscribe_scan_sign_ic)
                        optionText?.text = resources.getString(R.string.subscribe_scan_sign)
                    } else if (detail?.allowsScanSignIn() == true) {
                        optionIcon?.setImageResource(R.drawable.subscribe_scan_sign_ic)
                        optionText?.text = resources.getString(R.string.subscribe_scan_sign)
                    } else if (detail?.allowsKeySignIn() == true) {
                        optionIcon?.setImageResource(R.drawable.subscribe_key_sign_ic)
                        optionText?.text = resources.getString(R.string.subscribe_key_sign)
                    } else {
                        detailGroup?.visibility = View.GONE
                        optionIcon?.visibility = View.GONE
                    }
                } else if (detail?.isInProgress() == true) {
                    // Forced non-null. A value of zero or below renders the success layout and
                    // returns before any countdown starts.
                    if (detail?.getResidueSeconds()!! <= 0) {
                        /** 超时 */
                        showOrderSuccess()
                        return
                    }
                    setTitle(R.string.subscribe_order_doing_title)
                    hintText?.visibility = View.VISIBLE
                    countText?.visibility = View.VISIBLE
                    hintText?.text = resources.getString(R.string.subscribe_order_doing_hint)
                    signGroup?.visibility = View.VISIBLE
                    signText?.text = detail?.getSignTimeText()
                    // Runs after the sign text is set, so the first tick overwrites the count
                    // field set up just above.
                    startCountdown()
                    if (detail?.allowsKeySignIn() == true) {
                        /** 显示 钥匙签到 */
                        detailGroup?.visibility = View.VISIBLE
                        optionIcon?.visibility = View.VISIBLE
                        optionIcon?.setImageResource(R.drawable.subscribe_key_sign_ic)
                        optionText?.text = resources.getString(R.string.subscribe_key_sign)
                    }
                    // The cancel button is relabelled here, and onClick() checks isInProgress()
                    // first, so a tap asks to end the booking instead of cancelling it.
                    cancelButton?.visibility = View.VISIBLE
                    cancelButton?.text = resources.getString(R.string.subscribe_order_end)
                } else if (detail?.isFinishedOrExpired() == true) {
                    showOrderSuccess()
                } else if (detail?.isMissed() == true) {
                    setTitle(R.string.subscribe_order_promise_title)
                    hintText?.visibility = View.VISIBLE
                    countText?.visibility = View.VISIBLE
                    hintText?.text = resources.getString(R.string.subscribe_order_promise_hint)
                    // Shows promiseTotalCount followed by the count suffix.
                    countText?.text = "${detail?.promiseTotalCount}${resources.getString(R.string.common_number)}"
                } else if (detail?.isCancelled() == true) {
                    /** 已取消 */
                    setTitle(R.string.subscribe_order_cancel_title)
                    /** 显示取消条 */
                    cancelGroup?.visibility = View.VISIBLE
                    /** 修改rulegroup */
                    val lp = ruleGroup?.layoutParams as ViewGroup.MarginLayoutParams
                    // The cast is non-nullable, so it throws if ruleGroup is null. The larger top
                    // margin makes room for the cancel bar, and it persists across reloads because
                    // hideAllViews() does not restore it.
                    lp.topMargin = resources.getDimensionPixelOffset(R.dimen.dp_70)
                    ruleGroup?.layoutParams = lp
                    cancelText?.text = detail?.getCancelTimeText()
                    detailGroup?.visibility = View.VISIBLE
                    optionIcon?.visibility = View.GONE
                    // The option text is relabelled here, and onClick() sends a cancelled booking
                    // to PianoChooseActivity with its original date, time, length and room type.
                    optionText?.text = resources.getString(R.string.subscribe_det_retry)
                }
            }

            override fun onStart(call: Call?) {
                super.onStart(call)
            }
        })
    }

    // ==================== 签到/取消操作 ====================

    @SingleClick
    override fun onClick(view: View) {
        // Branches on identity with the two views registered in initView().
        super.onClick(view)
        if (view == detailGroup) {
            if (detail?.isCancelled() == true) {
                // keepTime and the room type id are passed through toString(), so a null value
                // arrives as the text "null".
                PianoChooseActivity.start(
                    this, detail?.getStartDate(), detail?.getStartClock(),
                    detail?.keepTime.toString(), detail?.getRoomTypeId().toString(), detail?.roomTypeName
                )
            } else if (detail?.isNotStarted() == true) {
                /** 未到预约时间 */
                HintDialog.Builder(this).setTitle(resources.getString(R.string.common_hint))
                    .setMessage(resources.getString(R.string.subscribe_sign_time_not_hint))
                    .setConfirmText(getString(R.string.common_define))
                    .setCancelText(null)
                    .setListener(object : HintDialog.Listener {
                        // onStart() reloads here because a not-started booking is one of the
                        // states it refreshes.
                        override fun onConfirm(dialog: BaseDialog?) {
                            /** 重新请求进行判定 */
                            onStart()
                        }
                    }).create().show()
            } else {
                /** 已到签到时间 */
                showLoading()
                // The outcome arrives through the LocationListener callbacks, each of which closes
                // the loading dialog opened just above.
                startLocation(this)
            }
        } else if (view == cancelButton) {
            // Ending is offered only while in progress; any other state takes the cancel path
            // below.
            if (detail?.isInProgress() == true) {
                /** 预约中 */
                HintDialog.Builder(this).setTitle(resources.getString(R.string.common_hint))
                    .setMessage(resources.getString(R.string.subscribe_order_end_hint))
                    .setConfirmText(getString(R.string.common_define))
                    .setListener(object : HintDialog.Listener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            /** 确定结束 */
                            EasyHttp.post(this@SubscribeDetailActivity)
                                .api(SubscribeEndApi().also { it.setSubscribeId(subscribeId) })
                                .request(object : HttpCallback<HttpData<Boolean?>?>(this@SubscribeDetailActivity) {
                                    // Treated as success whatever the returned Boolean is, then
                                    // the screen refreshes through onStart().
                                    override fun onSucceed(data: HttpData<Boolean?>?) {
                                        toast(R.string.subscribe_det_end_hint_success)
                                        onStart()
                                    }
                                })
                        }
                    }).create().show()
            } else {
                // getRemainCancelCount() must be non-null here. Only a count above zero opens the
                // confirm dialog, and the count is shown in the accent colour.
                val countTotal = detail?.getRemainCancelCount()!!
                /** 可取消预约 */
                if (countTotal > 0) {
                    // The dialog repeats the remaining count in the accent colour, together with
                    // the room, the start~end time and the length in minutes.
                    PianoMessageDialog.Builder(this).setTitle(resources.getString(R.string.subscribe_det_cancel_title))
                        .setMessage(SpanBuilder().append(resources.getString(R.string.subscribe_det_cancel_hint_start))
                            .append(detail?.getRemainCancelCount().toString()).color(resources.getColor(R.color.common_accent_color))
                            .append(resources.getString(R.string.common_number)).append(resources.getString(R.string.subscribe_det_cancel_hint_end))
                            .build())
                        .setPosition(detail?.getRoomLabel())
                        .setSubscribeTime("${detail?.getStartClock()}~${detail?.getEndTime()}")
                        .setPracticeTime("${detail?.keepTime}${resources.getString(R.string.common_minutes)}")
                        .setConfirmText(getString(R.string.common_confirm))
                        .setListener(object : PianoMessageDialog.OnButtonClickListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                EasyHttp.post(this@SubscribeDetailActivity)
                                    .api(SubscribeCancelApi().also { it.setSubscribeId(subscribeId) })
                                    .request(object : HttpCallback<HttpData<Boolean?>?>(this@SubscribeDetailActivity) {
                                        override fun onSucceed(data: HttpData<Boolean?>?) {
                                            // Only an explicit true counts as cancelled; false or
                                            // null shows the cannot-cancel toast, and the screen
                                            // is not refreshed.
                                            if (data?.getData() == true) {
                                                toast(R.string.subscribe_det_cancel_hint_success)
                                                onStart()
                                            } else {
                                                toast(R.string.subscribe_det_cancel_not)
                                            }
                                        }
                                    })
                            }
                        }).create().show()
                } else {
                    toast(R.string.subscribe_det_cancel_not)
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // Read before any load, because loadDetail() and the end and cancel requests all send this
        // id.
        subscribeId = intent.getStringExtra("subscribeId")
        keySubscribeController = KeySubscribeController(this, this)
    }

    override fun initView() {
        super.initView()
        // Binds the web view to this activity's lifecycle before the clients are attached.
        browserView?.setLifecycleOwner(this)
        browserView?.let {
            it.setWebClient(BrowserClient())
            it.setChromeClient(ChromeClient(it))
        }
        /** 禁止长按 */
        browserView?.isLongClickable = false
        // Returning true consumes every long press, so the web view's default long-press handling
        // never runs.
        browserView?.setOnLongClickListener { true }
        // Both views route to onClick(), which tells them apart by identity.
        setOnClickListener(detailGroup, cancelButton)
    }

    /**
     * Maps web page events onto the status layout: a finished page shows the complete state, and
     * an error shows a retry that reloads the whole detail.
     */
    inner class BrowserClient : BrowserView.BrowserViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {}

        override fun onPageFinished(view: WebView, url: String) {
            showComplete()
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // The error state is shown through post(), so it runs on the UI thread after the
            // current callback returns.
            post {
                showError(object : StatusLayout.OnRetryListener {
                    override fun onRetry(layout: StatusLayout) {
                        loadDetail()
                    }
                })
            }
        }
    }

    /**
     * Progress, icon and title callbacks are overridden with empty bodies, so page events of these
     * kinds cause nothing here.
     */
    inner class ChromeClient(view: BrowserView) : BrowserView.BrowserChromeClient(view) {

        override fun onProgressChanged(view: WebView, newProgress: Int) {}

        override fun onReceivedIcon(view: WebView, icon: Bitmap?) {}

        override fun onReceivedTitle(view: WebView, title: String?) {}
    }
}
