/*
 * Lets a user book a practice room and lists the bookings that are in progress, where each booking
 * can be signed in. Booking runs as a chain: the date, start time and length pickers fill the
 * fields; the go button checks them, then loadPianoTypes picks a room type and passes to
 * checkDeepSubscribe. That step either opens PianoChooseActivity or shows a suggested room, and
 * confirming the suggestion calls submitPianoSubscribe. Signing in runs from a list tap: the
 * record is stored in selectedRecord and a location request starts. onLocationSuccess compares the
 * distance with the record's radius and hands the record id to KeySubscribeController, whose
 * callbacks refresh the list through finishLoading.
 */
package app.course.teacher

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SubscribeRecordAdapter
import aop.SingleClick
import app.base.BaseAdapter
import app.base.BaseDialog
import app.date.DateUtils
import app.dialogs.OptionsPicker
import app.dialogs.HintDialog
import app.dialogs.PianoDateDialog
import app.dialogs.PianoMessageDialog
import app.dialogs.PracticeTimeDialog
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import app.json.GsonHelper
import app.keysub.KeySubscribeController
import app.school.DividerDecoration
import app.ui.AppLocationActivity
import app.ui.AppPresenter
import action.StatusAction
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import com.hjq.widget.layout.WrapRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.FastSubscribeOneApi
import com.calnelix.yxt.http.api.PianoTypeApi
import com.calnelix.yxt.http.api.SubscribeDeepApi
import com.calnelix.yxt.http.api.SubscribePianoApi
import com.calnelix.yxt.http.api.SubscribeRecordApi
import com.calnelix.yxt.http.api.SubscribeRecordDoingApi
import com.calnelix.yxt.http.api.SubscriberCheckApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.PianoRoomLocalData
import com.calnelix.yxt.http.model.UserLocalData
import com.calnelix.yxt.ui.activity.HomeActivity
import com.calnelix.yxt.ui.activity.PianoChooseActivity
import com.calnelix.yxt.ui.activity.SubscribeDetailActivity
import com.calnelix.yxt.ui.activity.SubscribeHistoryActivity
import com.calnelix.yxt.widget.StatusLayout
import okhttp3.Call
import java.text.SimpleDateFormat

/**
 *    desc   : 钢琴预约
 */
class SubscribeFragment : AppPresenter<HomeActivity>(), OnRefreshLoadMoreListener,
    BaseAdapter.OnItemClickListener,
    BaseAdapter.OnItemChildClickListener, StatusAction,
    AppLocationActivity.LocationListener, KeySubscribeController.SubscribeListener {

    companion object {
        fun newInstance(): SubscribeFragment {
            return SubscribeFragment()
        }
    }

    /**
     * Each view is looked up on first access and may be null, so every use goes through a safe
     * call.
     */
    private val dateView: TextView? by lazy { findViewById(R.id.tv_subscribe_date) }
    private val startTimeView: TextView? by lazy { findViewById(R.id.tv_subscribe_start_time) }
    private val practiceTimeView: AppCompatTextView? by lazy { findViewById(R.id.tv_subscribe_practice_time) }
    private val goButton: Button? by lazy { findViewById(R.id.btn_subscribe_go) }
    private val historyView: TextView? by lazy { findViewById(R.id.tv_subscribe_history) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.srl_subscribe_refresh) }
    /**
     * Gives this getter its own JVM name so it does not share the signature of the
     * getStatusLayout() override further down.
     */
    @get:JvmName("hintLayout")
    private val statusLayout: StatusLayout? by lazy { findViewById(R.id.sl_subscribe_hint) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_subscribe) }

    /**
     * Held as "yyyy-MM-dd" text; updateDateText, the go-button checks and the request start times
     * all build on this format.
     */
    private var subscribeDate: String? = null
    /**
     * Holds "HH:mm" once picked and stays empty until then; the length picker and the go button
     * both refuse to go on while it is empty.
     */
    private var startTime: String? = null
    /**
     * Picker indexes from the last start-time choice; they are passed back to the picker so it
     * reopens on the same hour and minute.
     */
    private var hourPosition: Int = 0
    private var minutePosition: Int = 0
    /**
     * Minutes as a decimal string, parsed with Integer.parseInt before it goes into any request.
     */
    private var practiceTime: String? = null
    private var practiceTimePosition: Int = 0
    /**
     * Set from the chosen room type's id and later parsed as an Int for SubscribeDeepApi, so it
     * has to hold digits by the time checkDeepSubscribe runs.
     */
    private var pianoTypeId: String? = ""
    private var pianoTypeName: String? = ""

    private var adapter: SubscribeRecordAdapter? = null
    /**
     * Room returned by the server as a match or a suggestion; submitPianoSubscribe books using
     * this object's duration, start time and room id, not the user's own picks.
     */
    private var pianoRoom: FastSubscribeOneApi.PianoRoomBean? = null

    override fun getLayoutId(): Int {
        return R.layout.subscribe_fragment
    }

    fun isLoadingEnabled(): Boolean {
        return true
    }

    /**
     * Creates the sign-in controller with this fragment as its listener, sets the date to today
     * and clears the start-time choice and its picker indexes.
     */
    override fun initView() {
        signController = KeySubscribeController(attachActivity, this)
        subscribeDate = DateUtils.getNowFormatted("yyyy-MM-dd")
        updateDateText()
        startTime = ""
        hourPosition = 0
        minutePosition = 0
        startTimeView?.text = startTime
        // practiceTime is still null on first load, so the length field starts out blank.
        practiceTimeView?.text = practiceTime
    }

    /**
     * Sets up the record list: tapping a row starts sign-in or shows a hint, and only the sign
     * button inside a row opens the detail screen.
     */
    override fun initData() {
        adapter = SubscribeRecordAdapter(attachActivity!!)
        adapter!!.onItemClickListener = this
        adapter?.addOnChildClickListener(R.id.btn_subscribe_record_sign, this)
        recyclerView?.adapter = adapter
        // Adds a transparent divider, which leaves a 10dp gap between cards without drawing a
        // line.
        recyclerView?.addItemDecoration(
            DividerDecoration.Builder(attachActivity!!)
                .setColor(resources.getColor(R.color.transparent))
                .setSize(resources.getDimensionPixelOffset(R.dimen.dp_10)).build()
        )

        // Pull-down runs onRefresh and scrolling to the end runs onLoadMore.
        refreshLayout?.setOnRefreshLoadMoreListener(this)

        // All of these clicks go through onClick and reach onViewClicked.
        setOnClickListener(dateView, startTimeView, practiceTimeView, goButton, historyView)
    }

    /**
     * Works from the label updateDateText shows, so it is true only while the chosen date equals
     * the device's current date.
     */
    private fun isTodaySelected(): Boolean {
        return dateView?.text == "今天"
    }

    private var signController: KeySubscribeController? = null
    /**
     * The record being signed in; the location callbacks and the key callbacks read its flags and
     * coordinates after the location answer comes back.
     */
    private var selectedRecord: SubscribeRecordApi.Bean.ListBean? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the controller when the view goes, so it does not keep working for a view that
        // no longer exists.
        signController?.release()
    }

    /**
     * Hides the loading overlay before the controller begins its scan, so the overlay does not
     * cover the scan step.
     */
    override fun onBeforeScan() {
        hideActivityLoading()
    }


    override fun onKeyVerified() {
        hideActivityLoading()
        toast(R.string.subscribe_key_sign_success)
        // A refresh runs only when the record was waiting for sign-in, so the list shows its new
        // state; a record that was already practising is left as it is.
        if (selectedRecord?.isAwaitingSignIn == true) {
            finishLoading()
        }
    }

    override fun onKeyUnavailable() {
        hideActivityLoading()
        toast(R.string.subscribe_key_sign_fail)
        if (selectedRecord?.isAwaitingSignIn == true) {
            finishLoading()
        }
    }

    /**
     * Gets the distance from the device's position to the room's coordinates and compares it with
     * the record's open-door distance, using the same unit for both.
     */
    override fun onLocationSuccess(point: DPoint?) {
        val distance = CoordinateConverter.calculateLineDistance(
            point,
            DPoint(selectedRecord?.getLatitude()!!, selectedRecord?.getLongitude()!!)
        )
        // For example, a distance of 120 against a radius of 100 goes to showStatus, while 80
        // against 100 picks one of the sign-in modes below.
        val radius = selectedRecord?.getOpenDoorDistance()!!
        if (distance <= radius) {
            // The first match wins. Waiting for sign-in with both scan and key allowed calls
            // subscribe(id, true, true); scan only calls (true, false); key allowed while waiting
            // or practising calls (false, true).
            if (selectedRecord?.isAwaitingSignIn == true && selectedRecord?.allowsScanSignIn == true && selectedRecord?.allowsKeySignIn == true) {
                signController?.subscribe(selectedRecord?.id!!, true, true)
            } else if ((selectedRecord?.isAwaitingSignIn == true && selectedRecord?.allowsScanSignIn == true)) {
                signController?.subscribe(selectedRecord?.id!!, true, false)
            } else if ((selectedRecord?.isAwaitingSignIn == true || selectedRecord?.isPractising == true) && selectedRecord?.allowsKeySignIn == true) {
                signController?.subscribe(selectedRecord?.id!!, false, true)
            } else {
                // None of the modes applies, so only the overlay shown at item click is taken
                // down.
                hideActivityLoading()
            }
        } else {
            // Out of range: showStatus picks the scan or key out-of-range message from the same
            // record flags.
            showStatus()
        }
    }

    /**
     * 定位失败
     */
    override fun onLocationError() {
        // A failed location goes to the same out-of-range handling, which also clears the loading
        // overlay.
        showStatus()
    }

    /**
     * Location turned off is handled like being out of range.
     */
    override fun onLocationDisabled() {
        showStatus()
    }

    /**
     * autoRefresh fires the refresh listener set in initData, so this reloads the list through
     * onRefresh.
     */
    fun finishLoading() {
        hideActivityLoading()
        refreshLayout?.autoRefresh()
    }

    /**
     * Writes the picked date back into the fragment and redraws the date label; the dialog's
     * position argument is not used.
     */
    class SubscribeDateListener(private val fragment: SubscribeFragment) : PianoDateDialog.Listener {
        override fun onConfirm(dialog: BaseDialog?, subscribeDate: String, position: Int) {
            fragment.subscribeDate = subscribeDate
            fragment.updateDateText()
        }
    }

    /**
     * Keeps the same hour and minute lists the picker was built with, so the chosen indexes map
     * back to the right text.
     */
    class PianoTimeListener(
        private val fragment: SubscribeFragment,
        private val hours: List<String>,
        private val minutes: List<List<String>>
    ) : OptionsPicker.OnSelectListener {

        override fun onSelect(
            options: String?,
            vararg choosePositions: Int
        ) {

            // The picker is cascaded, so index 0 is the hour and index 1 is the minute inside that
            // hour's own list.
            fragment.hourPosition = choosePositions[0]
            fragment.minutePosition = choosePositions[1]

            // Drops the unit markers from the labels, so hour "10时" and minute "30分" give
            // startTime "10:30".
            val hour = hours[fragment.hourPosition].replace("时", "")
            val minute = minutes[fragment.hourPosition][fragment.minutePosition].replace("分", "")

            fragment.startTime = "$hour:$minute"
            fragment.startTimeView?.text = fragment.startTime
        }
    }

    /**
     * Keeps the dialog position so the dialog reopens on it, shows the minutes with a unit suffix
     * and stores the bare number for the requests.
     */
    class PracticeTimeListener(private val fragment: SubscribeFragment) : PracticeTimeDialog.Listener {
        override fun onConfirm(dialog: BaseDialog?, practiceTimeMinute: String, position: Int) {
            fragment.practiceTimePosition = position
            fragment.practiceTimeView?.text =
                practiceTimeMinute + fragment.resources.getString(R.string.common_minutes)
            fragment.practiceTime = practiceTimeMinute
        }
    }

    /**
     * Type picker opened from a list that was already parsed; picking a type records its id and
     * name, then starts the availability check.
     */
    class PianoTypeListener(
        private val fragment: SubscribeFragment,
        private val list: ArrayList<FastSubscribeOneApi.PianoTypeBuildingBean.PianoTypeBean>
    ) : OptionsPicker.OnSelectListener {
        override fun onSelect(
            options: String?,
            vararg choosePositions: Int
        ) {
            // id is turned into text with toString, so a numeric id gives the digit string that
            // checkDeepSubscribe parses back.
            fragment.pianoTypeId = list[choosePositions[0]].id.toString()
            fragment.pianoTypeName = list[choosePositions[0]].safeName
            fragment.checkDeepSubscribe()
        }
    }

    /**
     * Same as PianoTypeListener but reads the choice from the whole response wrapper used in
     * loadPianoTypes.
     */
    class PianoTypeChooseListener(
        private val fragment: SubscribeFragment,
        private val data: HttpData<ArrayList<FastSubscribeOneApi.PianoTypeBuildingBean.PianoTypeBean>>?
    ) : OptionsPicker.OnSelectListener {
        override fun onSelect(options: String?, vararg choosePositions: Int) {
            // If the wrapper or its list is null, toString gives the text "null", which is what
            // pianoTypeId then holds.
            fragment.pianoTypeId = data?.data?.get(choosePositions[0])?.id.toString()
            fragment.pianoTypeName = data?.data?.get(choosePositions[0])?.safeName
            fragment.checkDeepSubscribe()
        }
    }

    /**
     * Shows "今天" when the chosen date is today; otherwise it shows the date as "MM.dd" followed by
     * a space and the weekday name from DateUtils.
     */
    private fun updateDateText() {
        if (DateUtils.getNowFormatted("yyyy-MM-dd") == subscribeDate) {
            dateView?.text = "今天"
        } else {
            dateView?.text = DateUtils.reformatDate(
                subscribeDate!!,
                "MM.dd"
            ) + " " + DateUtils.getWeekdayFromTime(subscribeDate!!)
        }
    }

    /**
     * Sends each tap on a form view to its own step; each step checks what it needs and shows a
     * toast then returns if something is missing.
     */
    private fun onViewClicked(view: View) {
        if (view == dateView) {
            val dialog =
                PianoDateDialog.Builder(attachActivity!!).selectDate(subscribeDate)
                    .setListener(SubscribeDateListener(this))
            dialog.show()
        } else if (view == startTimeView) {
            // Gets every hour the room data lists; with none stored nothing can be booked, so the
            // picker is not opened.
            var availableHours = PianoRoomLocalData.load().listHours()
            if (availableHours.isEmpty()) {
                toast(resources.getString(R.string.subscribe_piano_time_hint))
                return
            }
            var availableMinutes = PianoRoomLocalData.load().getAllSlots()
            // For today the lists shrink to hours and slots still open; an empty result gets a
            // different toast from the no-hours case.
            if (isTodaySelected()) {
                availableHours = PianoRoomLocalData.load().listAvailableHours()
                if (availableHours.isEmpty()) {
                    toast(resources.getString(R.string.subscribe_piano_time_not_hint))
                    return
                }
                availableMinutes = PianoRoomLocalData.load().getAvailableSlots()
            }
            // Reopens at the last chosen indexes; PianoTimeListener gets the same two lists so its
            // indexes line up with what was shown.
            OptionsPicker<String>(attachActivity!!).setTitle(resources.getString(R.string.dialog_subscribe_piano_start_time_title))
                .setCascadeOptions(availableHours, availableMinutes)
                .setCurrentItems(hourPosition, minutePosition)
                .setOptionListener(PianoTimeListener(this, availableHours, availableMinutes)).show()
        } else if (view == practiceTimeView) {
            // The length dialog builds its choices from the start time, so a start time must be
            // picked first.
            if (startTime.isNullOrEmpty()) {
                toast(R.string.subscribe_start_time_error)
                return
            }
            // A zero minimum or maximum length in the stored room data counts as not set, and no
            // dialog opens.
            if (PianoRoomLocalData.load().singleDurationMin == 0 || PianoRoomLocalData.load().singleDurationMax == 0) {
                toast(resources.getString(R.string.subscribe_practice_time_hint))
                return
            }
            PracticeTimeDialog.Builder(attachActivity!!).setTimeSlots(
                startTime,
                PianoRoomLocalData.load().singleDurationMin, PianoRoomLocalData.load().singleDurationMax,
                practiceTimePosition
            ).setListener(PracticeTimeListener(this)).show()
        } else if (view == goButton) {
            // Graduates get only a confirm-only notice and cannot book.
            if (UserLocalData.getInstance().isGraduate == true) {
                HintDialog.Builder(attachActivity!!)
                    .setMessage(resources.getString(R.string.mine_go_grad_hint))
                    .setConfirmText(getString(R.string.common_confirm))
                    .setCancelText(null)
                    .create().show()
                return
            }
            // The three fields are checked in order, so the user is told about the first one that
            // is missing.
            if (subscribeDate.isNullOrEmpty()) {
                toast(R.string.subscribe_date_error)
                return
            }
            if (startTime.isNullOrEmpty()) {
                toast(R.string.subscribe_start_time_error)
                return
            }
            if (practiceTime.isNullOrEmpty()) {
                toast(R.string.subscribe_practice_time_error)
                return
            }
            // Both times are parsed with the same minute-only pattern, so the current time loses
            // its seconds.
            val userChooseTime = SimpleDateFormat(
                "yyyy-MM-dd HH:mm"
            ).parse("$subscribeDate $startTime")
            val nowTime = SimpleDateFormat(
                "yyyy-MM-dd HH:mm"
            ).parse(DateUtils.getNowFormatted("yyyy-MM-dd HH:mm"))
            // Only a start strictly earlier than now is refused; a start in the current minute
            // gives compareTo 0 and goes on.
            if (nowTime.compareTo(userChooseTime) > 0) {
                showTimeoutPianoDialog()
                return
            }
            // Type selection leads on to checkDeepSubscribe, which asks the server about room
            // availability.
            loadPianoTypes()
        } else if (view == historyView) {
            startActivity(SubscribeHistoryActivity::class.java)
        }
    }

    @SingleClick
    override fun onClick(view: View) {
        onViewClicked(view)
    }

    /**
     * Asks the server about the chosen slot without a room type and branches on the type of the
     * answer.
     */
    private fun checkSubscriber() {
        val request = EasyHttp.get(this)
        val subscriberCheckApi = SubscriberCheckApi()
        subscriberCheckApi.setStartTime("$subscribeDate $startTime")
        subscriberCheckApi.setDuration(practiceTime?.let { Integer.parseInt(it) }!!)
        request.api(subscriberCheckApi).request(object : HttpCallback<HttpData<Any>>(this) {
            override fun onSucceed(data: HttpData<Any>?) {
                // A Boolean answer is a plain yes or no; true opens the room list with the fixed
                // type id set below.
                if (data?.data is Boolean) {
                    if (data.data == false) {
                        showNotPianoDialog()
                    } else {
                        pianoTypeId = "5"
                        PianoChooseActivity.start(
                            attachActivity!!,
                            subscribeDate,
                            startTime,
                            practiceTime,
                            pianoTypeId,
                            pianoTypeName
                        )
                    }
                } else if (data?.data is List<*>) {
                    // A list answer is parsed again from the raw response text into room types,
                    // and the user chooses one in a picker.
                    val responseText = data.responseText
                    if (responseText != null) {
                        val list = GsonHelper.getInstance().fromJson(
                            responseText,
                            FastSubscribeOneApi.PianoTypeBuildingBean::class.java
                        ).data
                        if (list != null) {
                            OptionsPicker<Any>(attachActivity!!).setTitle(resources.getString(R.string.dialog_subscribe_piano_type_title))
                                .setOptions(list)
                                .setCurrentItem(0)
                                .setOptionListener(PianoTypeListener(this@SubscribeFragment, list)).show()
                        }
                    }
                } else if (data?.data != null) {
                    // Any other non-null answer is parsed as a suggested room and offered for
                    // confirmation.
                    pianoRoom = GsonHelper.getInstance().fromJson(
                        data.responseText,
                        FastSubscribeOneApi.PianoRoomBean::class.java
                    ).data as FastSubscribeOneApi.PianoRoomBean
                    showPianoRecommendDialog()
                }
            }
        })
    }

    /**
     * Asks whether the chosen slot and room type can be booked; PianoTypeListener,
     * PianoTypeChooseListener and the single-type branch of loadPianoTypes all end here.
     */
    private fun checkDeepSubscribe() {
        val request = EasyHttp.get(this)
        val subscribeDeepApi = SubscribeDeepApi()
        subscribeDeepApi.setStartTime("$subscribeDate $startTime")
        subscribeDeepApi.setDuration(practiceTime?.let { Integer.parseInt(it) }!!)
        // pianoTypeId must be a digit string by now; it was set by the type picker or by the
        // single-type case.
        subscribeDeepApi.setRoomTypeId(pianoTypeId?.let { Integer.parseInt(it) }!!)
        request.api(subscribeDeepApi).request(object : HttpCallback<HttpData<Any>>(this) {
            override fun onSucceed(data: HttpData<Any>?) {
                // false shows the no-room message and true opens PianoChooseActivity with the
                // user's own date, time, length and type.
                if (data?.data is Boolean) {
                    if (data.data == false) {
                        showNotPianoDialog()
                    } else {
                        PianoChooseActivity.start(
                            attachActivity!!,
                            subscribeDate,
                            startTime,
                            practiceTime,
                            pianoTypeId,
                            pianoTypeName
                        )
                    }
                } else {
                    // Otherwise the raw response text is parsed as a room; with no data or no text
                    // nothing is shown.
                    if (data?.data != null && data?.responseText != null) {
                        pianoRoom = GsonHelper.getInstance().fromJson(
                            data.responseText!!,
                            FastSubscribeOneApi.PianoRoomBean::class.java
                        ).data as FastSubscribeOneApi.PianoRoomBean
                        // Matches only when the room's duration equals the length the user picked
                        // and its start equals the user's date and time, converted to milliseconds
                        // with the same minute pattern.
                        if (pianoRoom?.duration == (if (practiceTime != null) Integer.parseInt(
                                practiceTime!!
                            ) else null) && pianoRoom != null
                            && DateUtils.parseMillis(
                                "$subscribeDate $startTime",
                                SimpleDateFormat("yyyy-MM-dd HH:mm")
                            ) == pianoRoom!!.startTime
                        ) {
                            // An exact match asks the user to confirm the requested slot; any
                            // other room is shown as a recommendation.
                            showPianoConfirmDialog()
                        } else {
                            showPianoRecommendDialog()
                        }
                    }
                }
            }
        })
    }

    /**
     * Books the stored pianoRoom; both confirm dialogs call this, and it needs pianoRoom's
     * duration, start time and room id to be non-null.
     */
    private fun submitPianoSubscribe() {
        val request = EasyHttp.get(this)
        val subscribePianoApi = SubscribePianoApi()
        subscribePianoApi.setDuration(pianoRoom?.duration!!)
        subscribePianoApi.setStartTime(pianoRoom?.startTime!!)
        subscribePianoApi.setRoomId(pianoRoom?.roomId!!)
        request.api(subscribePianoApi).request(object : HttpCallback<HttpData<SubscribePianoApi.Bean>>(this) {
            override fun onFail(e: Exception?) {
                super.onFail(e)
            }

            override fun onSucceed(data: HttpData<SubscribePianoApi.Bean>?) {
                // Success depends only on the flag in the response body; a missing body or a false
                // flag shows the no-room dialog.
                val subscribeSuccess = data?.data?.isFlag == true
                if (subscribeSuccess == true) {
                    toast(R.string.subscribe_piano_success_hint)
                    SubscribeDetailActivity.start(attachActivity!!, data?.data?.id)
                } else {
                    showNotPianoDialog()
                }
            }
        })
    }

    /**
     * Gets the room types: with more than one the user picks in a dialog, with exactly one it is
     * used straight away, and with none or a null list nothing happens.
     */
    private fun loadPianoTypes() {
        EasyHttp.get(this).api(PianoTypeApi())
            .request(object :
                HttpCallback<HttpData<ArrayList<FastSubscribeOneApi.PianoTypeBuildingBean.PianoTypeBean>>>(
                    this
                ) {
                override fun onSucceed(data: HttpData<ArrayList<FastSubscribeOneApi.PianoTypeBuildingBean.PianoTypeBean>>?) {
                    if (data != null && (data.data?.size ?: 0) > 1) {
                        OptionsPicker<Any>(attachActivity!!).setTitle(resources.getString(R.string.dialog_subscribe_piano_type_title))
                            .setOptions(data.data!!)
                            .setCurrentItem(0).setOptionListener(
                                PianoTypeChooseListener(
                                    this@SubscribeFragment,
                                    data
                                )
                            ).show()
                    } else if (data?.data?.size == 1) {
                        // With a single type there is no picker; its id and name are stored and
                        // the availability check runs directly.
                        pianoTypeId = data.data!![0]?.id.toString()
                        pianoTypeName = data.data!![0]?.safeName
                        checkDeepSubscribe()
                    }
                }
            })
    }

    /**
     * Shared by the deep check, the Boolean check and a failed booking to say no room is free.
     */
    fun showNotPianoDialog() {
        HintDialog.Builder(
            attachActivity!!
        )
            .setTitle(resources.getString(R.string.subscribe_not_piano_title))
            .setMessage(resources.getString(R.string.subscribe_not_piano_error))
            .setConfirmText(getString(R.string.common_confirm))
            .create()
            .show()
    }


    /**
     * Appends the stored booking window start and end to the message, joined by "～".
     */
    private fun showNotTimeErrorDialog() {
        HintDialog.Builder(
            attachActivity!!
        )
            .setMessage(
                resources.getString(R.string.subscribe_not_time_error) +
                        PianoRoomLocalData.load().reservationStartTime + "～" + PianoRoomLocalData.load().reservationEndTime
            )
            .setConfirmText(getString(R.string.common_confirm))
            .setCancelText(null)
            .create()
            .show()
    }

    /**
     * Confirm-only notice for key sign-in out of range.
     */
    private fun showKeySignNotRangeDialog() {
        HintDialog.Builder(
            attachActivity!!
        )
            .setMessage(resources.getString(R.string.subscribe_key_sign_not_range))
            .setConfirmText(getString(R.string.common_define))
            .setCancelText(null)
            .create()
            .show()
    }

    private fun showScanSignNotRangeDialog() {
        HintDialog.Builder(
            attachActivity!!
        )
            .setMessage(resources.getString(R.string.subscribe_scan_sign_not_range))
            .setConfirmText(getString(R.string.common_define))
            .setCancelText(null)
            .create()
            .show()
    }

    /**
     * Shows the room's title, time range and length for a slot that matches the request;
     * confirming books it.
     */
    private fun showPianoConfirmDialog() {
        PianoMessageDialog.Builder(attachActivity!!)
            .setTitle(resources.getString(R.string.subscribe_confirm_title))
            .setMessage(resources.getString(R.string.subscribe_piano_hava_hint))
            .setPosition(pianoRoom?.getRoomTitle())
            .setSubscribeTime(pianoRoom?.getTimeRange())
            .setPracticeTime(pianoRoom?.duration.toString() + resources.getString(R.string.common_minutes))
            .setConfirmText(getString(R.string.common_confirm))
            .setListener(object : PianoMessageDialog.OnButtonClickListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    submitPianoSubscribe()
                }
            })
            .create()
            .show()
    }

    /**
     * Same layout as the confirm dialog but with the recommendation title and text, used when the
     * server offers a different room or slot.
     */
    fun showPianoRecommendDialog() {
        PianoMessageDialog.Builder(attachActivity!!)
            .setTitle(resources.getString(R.string.subscribe_piano_recommend_title))
            .setMessage(resources.getString(R.string.subscribe_piano_recommend_hint))
            .setPosition(pianoRoom?.getRoomTitle())
            .setSubscribeTime(pianoRoom?.getTimeRange())
            .setPracticeTime(pianoRoom?.duration.toString() + resources.getString(R.string.common_minutes))
            .setConfirmText(getString(R.string.common_confirm))
            .setListener(object : PianoMessageDialog.OnButtonClickListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    submitPianoSubscribe()
                }
            })
            .create()
            .show()
    }

    /**
     * Shown when the chosen start is already in the past; it only informs and has no listener.
     */
    private fun showTimeoutPianoDialog() {
        HintDialog.Builder(
            attachActivity!!
        )
            .setTitle(resources.getString(R.string.subscribe_timeout_piano_title))
            .setMessage(resources.getString(R.string.subscribe_timeout_piano_error))
            .setConfirmText(getString(R.string.common_confirm))
            .setCancelText(null)
            .setListener(null)
            .create()
            .show()
    }

    /**
     * Hides the loading overlay, then checks the scan case before the key case. A record that fits
     * neither gets no dialog.
     */
    fun showStatus() {
        hideActivityLoading()
        if (selectedRecord?.isAwaitingSignIn == true && selectedRecord?.allowsScanSignIn == true) { // 扫码到课
            showScanSignNotRangeDialog()
        } else if ((selectedRecord?.isAwaitingSignIn == true || selectedRecord?.isPractising == true) && selectedRecord?.allowsKeySignIn == true) {
            showKeySignNotRangeDialog()
        }
    }

    /**
     * Clears the list, asks for the adapter's current page, and on success clears again before
     * setting the new items.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        val request = EasyHttp.post(this)
        val api = SubscribeRecordDoingApi()
        adapter?.clear()
        api.setPageNum(adapter?.getPage())
        request.api(api).request(object : HttpCallback<HttpData<ArrayList<SubscribeRecordApi.Bean.ListBean>>>(this@SubscribeFragment) {
            override fun onFail(e: Exception?) {
                super.onFail(e)
                refreshLayout.finishRefresh()
                showError(null)
            }

            override fun onSucceed(result: HttpData<ArrayList<SubscribeRecordApi.Bean.ListBean>>?) {
                if (adapter != null) {
                    adapter?.clear()
                    adapter?.setItems(result?.data)

                    refreshLayout.finishRefresh()
                    // A null response, a null list and an empty list all show the empty state;
                    // anything else shows the loaded list.
                    if (result == null || result?.data?.size == 0 || result?.data == null) {
                        showEmpty()
                    } else {
                        showComplete()
                    }
                }
            }

            // The start hook is left empty for these list requests.
            override fun onStart(call: Call?) {}
        })
    }

    /**
     * Returns early without a request once the adapter reports its last page, and tells the layout
     * there is no more data.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (adapter?.isLastPage == true) {
            refreshLayout.finishLoadMore()
            refreshLayout.setNoMoreData(adapter?.isLastPage!!)
            return
        }
        val request = EasyHttp.post(this)
        val api = SubscribeRecordDoingApi()
        // Moves the adapter to the next page before asking for it; the request sends that new page
        // number.
        adapter?.updatePage()
        api.setPageNum(adapter?.getPage())
        request.api(api).request(object : HttpCallback<HttpData<ArrayList<SubscribeRecordApi.Bean.ListBean>>>(this@SubscribeFragment) {
            override fun onFail(e: Exception?) {
                super.onFail(e)
                refreshLayout.finishLoadMore()
            }

            override fun onSucceed(result: HttpData<ArrayList<SubscribeRecordApi.Bean.ListBean>>?) {
                refreshLayout.finishLoadMore()
                if (adapter != null) {
                    adapter?.appendItems(result?.data)
                    // The no-more-data flag follows the adapter's last-page state after the new
                    // items are appended.
                    refreshLayout.setNoMoreData(adapter!!.isLastPage)
                }
            }

            override fun onStart(call: Call?) {}
        })
    }

    /**
     * Gives StatusAction the hint layout it uses for showEmpty, showError and showComplete.
     */
    override fun getStatusLayout(): StatusLayout? {
        return statusLayout
    }

    /**
     * Both parent types declare onLoadFinish, so the StatusAction version is chosen explicitly.
     */
    override fun onLoadFinish() {
        super<StatusAction>.onLoadFinish()
    }

    /**
     * Registered only for the sign button in each row; it opens that booking's detail screen by
     * its id.
     */
    override fun onItemChildClick(recyclerView: RecyclerView?, view: View?, position: Int) {
        val bean = adapter?.getItem(position)
        SubscribeDetailActivity.start(
            attachActivity!!,
            bean?.id
        )
    }

    /**
     * Rows that have not started get a hint that refreshes the list on confirm; rows waiting for
     * sign-in or practising start the location step; other rows do nothing.
     */
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val bean = adapter?.getItem(position)

        if (bean?.isNotStarted == true) {
            HintDialog.Builder(attachActivity!!)
                .setTitle(resources.getString(R.string.common_hint))
                .setMessage(resources.getString(R.string.subscribe_sign_time_not_hint))
                .setConfirmText(getString(R.string.common_define))
                .setCancelText(null)
                .setListener(object : HintDialog.Listener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        finishLoading()
                    }
                })
                .create()
                .show()
        } else if ((bean?.isAwaitingSignIn == true) || bean?.isPractising == true) {
            // The record is stored before the location request so onLocationSuccess and showStatus
            // can read it when the answer arrives.
            selectedRecord = bean
            showActivityLoading()
            // The loading overlay shown above stays up until a location or controller callback
            // hides it.
            attachActivity?.startLocation(this)
        }
    }
}
