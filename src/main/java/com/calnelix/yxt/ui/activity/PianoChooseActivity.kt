/*
 * Lets a user pick a piano room for a chosen date, start time, duration and piano type, then books
 * it. initData reads the extras passed through start and fills the date and time labels. It then
 * loads rooms off the main thread, groups them by building and hands the groups to
 * PianoPositionAdapter. setSelectedPosition records a room and fills the position label. A
 * confirm-button click checks that label and that the start minute has not passed, then shows a
 * summary dialog whose confirm sends the booking; the shared string fields feed both the room
 * query and the booking request.
 */
package com.calnelix.yxt.ui.activity

import action.StatusAction
import app.adapter.PianoPositionAdapter
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseDialog
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.PianoPositionApi
import com.calnelix.yxt.http.api.PianoRoomApi
import com.calnelix.yxt.http.api.SubscribePianoApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.PianoRoomLocalData
import com.calnelix.yxt.widget.StatusLayout
import app.date.DateUtils
import app.dialogs.HintDialog
import app.dialogs.PianoMessageDialog
import app.school.ItemDecoration
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.http.model.ResponseClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ui.AppActivity
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 钢琴选择界面
 */
class PianoChooseActivity : AppActivity(), StatusAction {

    /**
     * Views are looked up lazily on first access, so they resolve only after the layout from
     * getLayoutId is set; each stays nullable and is used with safe calls.
     */
    private val dateView: TextView? by lazy { findViewById(R.id.tv_piano_choose_date) }
    private val startTimeView: TextView? by lazy { findViewById(R.id.tv_piano_choose_start_time) }
    private val practiceTimeView: TextView? by lazy { findViewById(R.id.tv_piano_choose_practice_time) }
    private val positionAdapter: PianoPositionAdapter? by lazy { PianoPositionAdapter() }
    private val positionRecycler: RecyclerView? by lazy { findViewById(R.id.rv_piano_choose_position) }
    private val msgDateView: TextView? by lazy { findViewById(R.id.tv_piano_choose_msg_date) }
    private val msgTimeView: TextView? by lazy { findViewById(R.id.tv_piano_choose_msg_time) }
    private val msgPositionView: TextView? by lazy { findViewById(R.id.tv_piano_choose_msg_position) }
    private val confirmButton: Button? by lazy { findViewById(R.id.btn_piano_choose) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.sl_piano_choose_hint) }

    private var dateStr: String? = null     //日期
    private var dayStr: String? = null      //星期，拼接使用
    private var startTimeStr: String? = null //开始时间
    private var practiceTimeStr: String? = null  //练习时长
    private var timeRangeStr: String? = null     //时间，拼接使用
    private var pianoTypeId: String? = null     //钢琴类型id
    private var pianoTypeName: String? = null  //钢琴类型名称

    private var selectedBuilding: PianoPositionApi.BuildingBean? = null //选中的钢琴楼
    private var selectedRoom: PianoPositionApi.BuildingBean.RoomBean? = null       //选中的钢琴室

    private var subscribeResult: SubscribePianoApi.Bean? = null    //预约结果
    companion object {
        /**
         * All five values travel as string extras under keys matching the parameter names, which
         * initData reads back. The date must be yyyy-MM-dd, the start time HH:mm, and the duration
         * and type id must parse as Int, or later parsing in this activity throws.
         */
        fun start(context: Context,dateStr: String?,startTimeStr:String?,practiceTimeStr:String?,pianoTypeId: String?,pianoTypeName: String?) {
            val intent = Intent(context, PianoChooseActivity::class.java)
            intent.putExtra("dateStr", dateStr)
            intent.putExtra("startTimeStr", startTimeStr)
            intent.putExtra("practiceTimeStr", practiceTimeStr)
            intent.putExtra("pianoTypeId", pianoTypeId)
            intent.putExtra("pianoTypeName", pianoTypeName)
            context.startActivity(intent)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.piano_choose_activity
    }
    override fun initData() {
        dateStr = intent.getStringExtra("dateStr")
        startTimeStr = intent.getStringExtra("startTimeStr")
        practiceTimeStr = intent.getStringExtra("practiceTimeStr")
        pianoTypeId = intent.getStringExtra("pianoTypeId")
        pianoTypeName = intent.getStringExtra("pianoTypeName")
        // initDateLabel must run before updateTimeViews, because updateTimeViews copies dateView's
        // text into msgDateView.
        initDateLabel()
        updateTimeViews()
        showLoading(null)
        // Both blocks run one after the other inside one coroutine; loadRoomList uses a blocking
        // execute, which is why it is moved to Dispatchers.IO. A failed response throws out of
        // this block.
        lifecycleScope.launchWithLoading {
            // 在IO线程中进行网络请求
            val pianoList = withContext(Dispatchers.IO) {
                loadRoomList()
            }
            // 在IO线程中进行数据转换
            val buildings = withContext(Dispatchers.IO) {
                pianoList?.let { groupRooms(it) }
            }
            // Only a non-null empty list shows the error state; any other result shows the
            // completed state and passes the list to the adapter.
            if (buildings?.isEmpty() == true){
                showError(null)

            }else{
                showComplete()
                positionAdapter?.setList(buildings)
                positionRecycler?.scheduleLayoutAnimation()
            }

        }
    }

    override fun initView() {
        super.initView()
        positionRecycler?.apply {
            // Rooms are laid out in a grid of four columns.
            layoutManager = GridLayoutManager(this@PianoChooseActivity, 4)
            this.adapter = positionAdapter
            addItemDecoration(ItemDecoration(10))
        }
        setOnClickListener(confirmButton)
    }

    private fun initDateLabel() {
        val yyyyMMdd = DateUtils.getNowFormatted("yyyy-MM-dd")
        // dateStr is compared as text with today's date in the same yyyy-MM-dd form, so a match
        // gives 今天 and any other date gives its weekday; a null dateStr fails at the !! below.
        dayStr = if (yyyyMMdd == dateStr){
            "今天"
        }else{
            DateUtils.getWeekdayFromTime(dateStr!!)
        }
        dateView?.text = DateUtils.reformatDate(dateStr!!, "MM.dd") + " " + dayStr
        msgDateView?.text = DateUtils.reformatDate(dateStr!!, "MM.dd") + " " + dayStr


    }

    private fun updateTimeViews() {
        startTimeView?.text = startTimeStr
        practiceTimeView?.text = "$practiceTimeStr${getResources().getString(R.string.common_minutes)}"
        // Parsing HH:mm gives a time on the epoch day, so adding the duration in milliseconds and
        // formatting back yields the end time. Start 09:30 with 45 minutes gives 09:30 + 2,700,000
        // ms, shown as 09:30~10:15. Only hours and minutes are kept, so 23:30 plus 60 minutes
        // gives 23:30~00:30.
        val date = SimpleDateFormat("HH:mm").parse(startTimeStr)
        timeRangeStr =
            "$startTimeStr~" + SimpleDateFormat("HH:mm").format(Date(date.time + practiceTimeStr!!.toInt() * 60 * 1000))
        msgDateView?.text = dateView?.text
        msgTimeView?.text = "$timeRangeStr($practiceTimeStr${getResources().getString(R.string.common_minutes)})"
    }

    /**
     * Buildings keep the order in which each buildingId first appears, and rooms keep input order
     * within their building: items in buildings A, B, A become [A with two rooms, B with one].
     * Each item scans the whole result list, so cost grows with items times buildings.
     */
    private fun groupRooms(list: ArrayList<PianoRoomApi.Bean.ListBean>): ArrayList<PianoPositionApi.BuildingBean> {
        val result = ArrayList<PianoPositionApi.BuildingBean>()
        for (item in list) {
            var group: PianoPositionApi.BuildingBean? = null
            for (building in result) {
                if (building.getBuildingId() == item?.buildingId) {
                    group = building
                }
            }
            // A new building is added to result before its child list is set, and the list is set
            // only here, so every group in result has a child list.
            if (group == null) {
                group = PianoPositionApi.BuildingBean().apply {
                    this.setBuildingName(item?.buildingName)
                    this.setBuildingId(item?.buildingId)
                    result.add(this)
                }
                group.setChildNodeData(ArrayList())
            }
            val childList = group.childNode
            childList?.add(PianoPositionApi.BuildingBean.RoomBean().apply {
                this.setId(item?.id)
                this.setName(item?.getRoomLabel())
                this.setRoomType(item?.getTypeLabel())
                if (item?.isSubscribable() == true) {
                    this.markOccupied()
                }else{
                    this.markAvailable()
                }
            })
        }
        return result
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view == confirmButton) {
            // The position label is empty until setSelectedPosition runs, so this check stands for
            // a room having been chosen.
            if (msgPositionView?.text?.isEmpty() == true) {
                toast(R.string.subscribe_piano_position_hint)
                return
            }
            // Both times are reduced to minute precision with the same pattern, so booking at the
            // start minute itself is still allowed: start 09:30 passes at 09:30 and times out at
            // 09:31.
            val nowSdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val dateSdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val nowDate = nowSdf.parse(DateUtils.getNowFormatted("yyyy-MM-dd HH:mm"))
            val clickDateStr = "$dateStr $startTimeStr"
            val clickDate = dateSdf.parse(clickDateStr)
            if (nowDate.compareTo(clickDate) > 0) {
                //过了预约时间
                showTimeoutDialog()
                return
            }
            showConfirmDialog()
        }
    }

    /**
     * Posts the date, start time, duration and type id, then blocks until the reply arrives, so it
     * must not run on the main thread. A null duration or type id fails at !!, and non-numeric
     * text throws from toInt.
     */
    private fun loadRoomList(): ArrayList<PianoRoomApi.Bean.ListBean>? {
        val response = EasyHttp.post(this@PianoChooseActivity).api (PianoRoomApi().apply {
            setStartTime("$dateStr $startTimeStr")
            setDuration(practiceTimeStr?.toInt()!!)
            setRoomTypeId(pianoTypeId?.toInt()!!)
        })

        val httpData = response.execute(object : ResponseClass<HttpData<ArrayList<PianoRoomApi.Bean>>>() {})
        if (httpData.isSuccess) {
            // Only the first entry's roomList is used. A null data field, an empty list or a null
            // first entry yields null.
            return httpData.data?.getOrNull(0)?.roomList
        }else{
           // Failure surfaces as an exception carrying the server message, ending the coroutine in
           // initData before any list is shown.
           throw  Exception(httpData.msg)
        }
    }

    fun showNotPianoDialog() {
        HintDialog.Builder(this)
            .setTitle(getResources().getString(R.string.subscribe_not_piano_title))
            .setMessage(getResources().getString(R.string.subscribe_not_piano_error))
            .setConfirmText(getString(R.string.common_confirm))
            .setCancelText(null)
            .create().show()
    }

    fun showOutOfRangeDialog() {
        // The message appends the reservation window read from PianoRoomLocalData, with the start
        // and end joined by ～.
        HintDialog.Builder(this)
            .setMessage(getResources().getString(R.string.subscribe_not_time_error) + "${PianoRoomLocalData.load().reservationStartTime}～${PianoRoomLocalData.load().reservationEndTime}")
            .setConfirmText(getString(R.string.common_confirm))
            .setCancelText(null)
            .create().show()
    }

    /**
     * 设置位置
     */
    fun setSelectedPosition(
        building: PianoPositionApi.BuildingBean?,
        room: PianoPositionApi.BuildingBean.RoomBean?
    ) {
        selectedBuilding = building
        selectedRoom = room
        // String templates render a null building or room as the text null, so after any call the
        // label is non-empty and the confirm check passes.
        msgPositionView?.text = "${building?.getBuildingName()}${room?.getName()} ${room?.getRoomType()}"
    }

    private fun showConfirmDialog() {
        val dialog = PianoMessageDialog.Builder(this)
        dialog.setTitle(getResources().getString(R.string.subscribe_msg))
        dialog.setMessageText(null)
        // The dialog reuses labels already filled in, so its position and practice time match what
        // the screen shows.
        dialog.setPosition(msgPositionView?.text.toString())
        dialog.setSubscribeTime(DateUtils.reformatDate(dateStr!!, "yyyy.MM.dd") + " " + dayStr)
        dialog.setPracticeTime(msgTimeView?.text.toString())
        dialog.setDetail(PianoRoomLocalData.load().subscribeRule)
        dialog.setConfirmText(getString(R.string.common_confirm))
        dialog.setCancelText(getString(R.string.subscribe_piano_retry))
        dialog.setListener(object : PianoMessageDialog.OnButtonClickListener {
            override fun onConfirm(dialog: BaseDialog?) {
                subscribePiano()
            }
        })
        dialog.create().show()
    }

    private fun subscribePiano() {
        val request = SubscribePianoApi().apply {
            setStartTime("$dateStr $startTimeStr")
            setDuration(practiceTimeStr?.toInt()!!)
            // Needs selectedRoom with a numeric id, which setSelectedPosition sets along with the
            // position text checked before the confirm dialog.
            setRoomId(selectedRoom?.getId()?.toInt()!!)
        }
        // Unlike loadRoomList, this is an asynchronous request whose callback object is built with
        // this activity.
        EasyHttp.post(this@PianoChooseActivity).api (request).request(object : HttpCallback<HttpData<SubscribePianoApi.Bean>>(this) {

            override fun onSucceed(result: HttpData<SubscribePianoApi.Bean>?) {
                // Success needs both a data object and isFlag set; a reply without data or with
                // isFlag false shows the reserved dialog instead.
                if (result?.data != null && result?.data?.isFlag == true) {
                    toast(R.string.subscribe_piano_success_hint)
                    SubscribeDetailActivity.start(this@PianoChooseActivity, result?.data?.id)
                    // The activity finishes after starting the detail screen, so going back skips
                    // this chooser.
                    finish()
                }else{
                    showReservedDialog()
                }
            }

            // Failures are left to the base HttpCallback handling.
            override fun onFail(e: Exception?) {
                super.onFail(e)
            }
        })
    }

    private fun showReservedDialog() {
        HintDialog.Builder(this)
            .setTitle(getResources().getString(R.string.subscribe_reserved_piano_title))
            .setMessage(getResources().getString(R.string.subscribe_reserved_piano_error))
            .setConfirmText(getString(R.string.common_confirm))
            .setCancelText(null)
            .create().show()
    }

    private fun showTimeoutDialog() {
        HintDialog.Builder(this)
            .setTitle(getResources().getString(R.string.subscribe_timeout_piano_title))
            .setMessage(getResources().getString(R.string.subscribe_timeout_piano_error))
            .setConfirmText(getString(R.string.common_confirm))
            .setCancelText(null)
            .setListener(object : HintDialog.Listener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Confirming the timeout dialog closes this screen, since the chosen start
                    // time has already passed.
                    finish()
                }
            }).create().show()
    }

    /**
     * 显示提示布局
     */
    override fun getStatusLayout(): StatusLayout? {
        // Returns hintLayout as the StatusLayout this activity exposes through StatusAction.
        return hintLayout
    }
}
