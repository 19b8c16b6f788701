/*
 * Loads banners, the latest notice, today's courses and today's bookings in one coroutine, and
 * also runs a quick piano-room booking. A pull-to-refresh, the first automatic refresh from
 * initData and the retry button all run loadHome. loadHome fetches the four results one after
 * another on the IO dispatcher and fills the views only when all four return. The booking flow
 * posts the request fields held in public vars, and SubscribeResponseCallback picks the next step
 * from the reply's runtime type: a failure hint, a room-type and building picker that resubmits,
 * or the offered room. Confirming the offered room books it and opens its detail screen.
 */
package app.course.teacher

import androidx.lifecycle.lifecycleScope
import app.ui.AppPresenter
import com.hjq.http.listener.HttpCallback
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.FastSubscribeOneApi
import com.calnelix.yxt.http.api.HomeBannerApi
import com.calnelix.yxt.http.api.NotifyListApi
import com.calnelix.yxt.http.api.SubscribeRecordApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.widget.StatusLayout
import app.date.DateUtils
import app.dialogs.OptionsPicker
import com.hjq.http.model.ResponseClass
import app.json.GsonHelper
import kotlinx.coroutines.launch
import action.StatusAction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adapter.SubscribeRecordAdapter
import app.base.BaseAdapter
import app.base.BaseDialog
import app.dialogs.HintDialog
import app.dialogs.PianoMessageDialog
import app.ui.AppActivity
import com.calnelix.yxt.http.api.FastSubscribeDeepApi
import com.calnelix.yxt.http.api.HomeCourseApi
import com.calnelix.yxt.http.api.HomeNotifyApi
import com.calnelix.yxt.http.api.HomeSubscribeApi
import com.calnelix.yxt.http.api.SubscribePianoApi
import com.calnelix.yxt.http.glide.GlideApp
import com.calnelix.yxt.ui.activity.HomeActivity
import com.calnelix.yxt.ui.activity.SubscribeDetailActivity
import com.hjq.http.EasyHttp
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat

class HomeFragment : AppPresenter<HomeActivity>(), StatusAction {

    /**
     * Shows the activity's loading indicator, then runs block in the fragment's lifecycle scope.
     * The finally step hides the indicator and ends the pull-to-refresh animation, so a failed
     * load never leaves a spinner running.
     */
    private fun launchWithLoading(block: suspend () -> Unit) {
        showActivityLoading()
        lifecycleScope.launch {
            try {
                block()
            } catch (e: Exception) {
                e.printStackTrace()
                // isShow() != false is true when the status layout is showing or is missing. So
                // the error page with its retry button appears, for example, while the first
                // load's loading page is still up; once content has shown, a failed refresh keeps
                // the old content.
                if ((getHomeStatusLayout()?.isShow() != false)) {
                    onLoadStatus(RetryListener(this@HomeFragment))
                }
            } finally {
                hideActivityLoading()
                getRefreshLayout()?.finishRefresh()
            }
        }
    }

    /**
     * Thin wrappers naming the four home requests in the order loadHome runs them; each returns
     * the reply's data, which may be null.
     */
    private suspend fun bannerData() = loadBannerList()

    private suspend fun notifyData() = getNotifyListBean()

    private suspend fun courseData() = getCourseList()

    private suspend fun subscribeData() = getSubscribeList()

    class HomeBannerCallback : HttpCallback<HttpData<List<HomeBannerApi.Bean>>>()

    class NotifyListCallback : HttpCallback<HttpData<NotifyListApi.Bean.ListBean>>()

    class CourseRecordCallback :
        HttpCallback<HttpData<ArrayList<SubscribeRecordApi.Bean.ListBean>>>()

    class SubscribeRecordCallback :
        HttpCallback<HttpData<ArrayList<SubscribeRecordApi.Bean.ListBean>>>()

    class SubscribeResponseCallback(private val fragment: HomeFragment) :
        HttpCallback<HttpData<Any>>(fragment) {

        // The reply's data has no fixed type, so its runtime type selects the next step: a Boolean
        // reports the outcome, a list asks for a room type and building to be chosen, and anything
        // else is an offered room.
        override fun onSucceed(data: HttpData<Any>?) {
            when (val reply = data?.data) {
                is Boolean -> {
                    // A true reply needs nothing more here; false means no room was found.
                    if (!reply) fragment.showNoPianoDialog()
                }
                is List<*> -> {
                    // The generic data was parsed without a target type, so the raw response text
                    // is parsed again as the typed bean to get the room types and the buildings
                    // grouped under each.
                    val responseText = data?.responseText
                    if (responseText != null) {
                        val bean = GsonHelper.getInstance().fromJson(responseText, FastSubscribeOneApi.PianoTypeBuildingBean::class.java)
                        // The picker's first column lists room types and its second the buildings
                        // for the chosen type, both starting at the first entry; the choice goes
                        // to PianoPositionPickListener.
                        OptionsPicker<Any>(fragment.requireBaseActivity()!!)
                            .setTitle(fragment.resources.getString(R.string.dialog_subscribe_piano_position_title))
                            .setCascadeOptions(bean.data!!, bean.getBuildings()!!)
                            .setCurrentItems(0, 0)
                            .setOptionListener(PianoPositionPickListener(fragment, bean))
                            .show()
                    }
                }
                // No data: nothing is shown.
                null -> {}
                else -> {
                    val responseText = data?.responseText
                    if (responseText != null) {
                        // Reparsed as in the list case; the stored room is what showRoomDialog
                        // later shows and books.
                        fragment.pianoRoom = GsonHelper.getInstance().fromJson(responseText, FastSubscribeOneApi.PianoRoomBean::class.java)
                            .data as FastSubscribeOneApi.PianoRoomBean
                        // The offer counts as the requested slot only when both its length and its
                        // start match. For a 60-minute request, an offer of 60 minutes whose
                        // startTime equals the date and time parsed with the yyyy-MM-dd HH:mm
                        // pattern gets the confirm dialog. An offer of 45 minutes, or one with
                        // another start, gets the recommend dialog.
                        if ((fragment.pianoRoom?.duration == fragment.durationMinutes)
                            && (DateUtils.parseMillis("${fragment.date} ${fragment.time}", SimpleDateFormat("yyyy-MM-dd HH:mm")) == fragment.pianoRoom?.startTime)
                        ) {
                            fragment.showConfirmDialog()
                        } else {
                            fragment.showRecommendDialog()
                        }
                    }
                }
            }

        }
    }

    class PianoPositionPickListener(
        private val fragment: HomeFragment,
        private val bean: FastSubscribeOneApi.PianoTypeBuildingBean?
    ) : OptionsPicker.OnSelectListener {
        /**
         * choosePositions[0] indexes the room type and choosePositions[1] the building within that
         * type's list, matching the cascade built in SubscribeResponseCallback. The request is
         * then sent again, so its reply comes back through the same callback.
         */
        override fun onSelect(options: String?, vararg choosePositions: Int) {
            fragment.roomTypeId = bean?.data?.get(choosePositions[0])?.id
            fragment.buildingId = bean?.getBuildings()?.get(choosePositions[0])?.get(choosePositions[1])?.id
            fragment.submitDeepSubscribe()
        }
    }

    class RetryListener(private val fragment: HomeFragment) : StatusLayout.OnRetryListener {
        override fun onRetry(layout: StatusLayout) {
            // Retry does not load directly: autoRefresh fires the refresh listener set in
            // initView, which runs loadHome with the refresh animation.
            fragment.getRefreshLayout()?.autoRefresh()
        }
    }

    companion object {
        fun newInstance(): HomeFragment = HomeFragment()
    }

    /**
     * Views are looked up lazily on first use, so none may be read before the layout exists; each
     * is nullable because findViewById can return null.
     */
    private val refreshView: SmartRefreshLayout? by lazy { findViewById(R.id.srl_home_refresh) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.sl_home_hint) }
    private val bannerPager: ViewPager2? by lazy { findViewById(R.id.vp_home_banner) }
    private val noticeView: TextView? by lazy { findViewById(R.id.tv_home_notice) }
    private val courseView: RecyclerView? by lazy { findViewById(R.id.rv_home_course) }
    private val subscribeView: RecyclerView? by lazy { findViewById(R.id.rv_home_subscribe) }

    private val bannerAdapter = BannerAdapter()
    /**
     * Created in initView because they need a context.
     */
    private var courseAdapter: SubscribeRecordAdapter? = null
    private var subscribeAdapter: SubscribeRecordAdapter? = null

    /** The quick booking's request and the room the server offered, read by its reply handlers. */
    var pianoRoom: FastSubscribeOneApi.PianoRoomBean? = null
    var durationMinutes: Int? = null
    var date: String? = null
    var time: String? = null
    /**
     * Set by PianoPositionPickListener; submitDeepSubscribe sends 0 for any that are still null.
     */
    var roomTypeId: Int? = null
    var buildingId: Int? = null

    override fun getLayoutId(): Int = R.layout.home_fragment

    override fun getStatusLayout(): StatusLayout? = hintLayout

    override fun initView() {
        bannerPager?.adapter = bannerAdapter
        courseAdapter = SubscribeRecordAdapter(requireContext())
        subscribeAdapter = SubscribeRecordAdapter(requireContext())
        courseView?.adapter = courseAdapter
        subscribeView?.adapter = subscribeAdapter
        // A booking row or its sign-in button opens that booking's detail, where sign-in works.
        val openDetail = object : BaseAdapter.OnItemClickListener, BaseAdapter.OnItemChildClickListener {
            // A whole-row click is routed to the child-click handler. The item id comes from
            // subscribeAdapter, the only adapter given these listeners.
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) = onItemChildClick(recyclerView, itemView, position)
            override fun onItemChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) =
                SubscribeDetailActivity.start(requireContext(), subscribeAdapter?.getItem(position)?.id)
        }
        subscribeAdapter?.onItemClickListener = openDetail
        subscribeAdapter?.addOnChildClickListener(R.id.btn_subscribe_record_sign, openDetail)
        // Every refresh, whether pulled, automatic or from retry, runs loadHome.
        refreshView?.setOnRefreshListener { loadHome() }
    }

    override fun initData() {
        // The status layout starts in its loading state, which lets a first-load failure show the
        // error page in launchWithLoading.
        showLoading()
        refreshView?.autoRefresh()
    }

    fun getHomeStatusLayout(): StatusLayout? = hintLayout

    fun getRefreshLayout(): SmartRefreshLayout? = refreshView

    fun onLoadStatus(listener: StatusLayout.OnRetryListener) = showError(listener)

    fun requireBaseActivity(): AppActivity? = getAttachActivity()

    /** Banner, latest notice, today's courses and today's bookings, then the content shows. */
    private fun loadHome() = launchWithLoading {
        // The four requests run one after another, not in parallel. If any throws,
        // launchWithLoading catches it and none of the views below change, so the screen never
        // mixes old and new sections.
        val banners = bannerData()
        val notice = notifyData()
        val courses = courseData()
        val subscribes = subscribeData()
        bannerAdapter.setBanners(banners)
        // A null notice leaves the text empty.
        noticeView?.text = notice?.title
        courseAdapter?.setItems(courses)
        subscribeAdapter?.setItems(subscribes)
        showComplete()
    }

    /**
     * execute waits for the response, so it runs on the IO dispatcher. The anonymous ResponseClass
     * subclass keeps the generic type for parsing, and any exception from it reaches the catch in
     * launchWithLoading.
     */
    private suspend fun loadBannerList() = withContext(Dispatchers.IO) {
        EasyHttp.get(this@HomeFragment).api(HomeBannerApi()).execute(object : ResponseClass<HttpData<List<HomeBannerApi.Bean>>>() {}).data
    }

    private suspend fun getNotifyListBean() = withContext(Dispatchers.IO) {
        EasyHttp.get(this@HomeFragment).api(HomeNotifyApi()).execute(object : ResponseClass<HttpData<NotifyListApi.Bean.ListBean>>() {}).data
    }

    private suspend fun getCourseList() = withContext(Dispatchers.IO) {
        EasyHttp.get(this@HomeFragment).api(HomeCourseApi()).execute(object : ResponseClass<HttpData<ArrayList<SubscribeRecordApi.Bean.ListBean>>>() {}).data
    }

    private suspend fun getSubscribeList() = withContext(Dispatchers.IO) {
        EasyHttp.get(this@HomeFragment).api(HomeSubscribeApi()).execute(object : ResponseClass<HttpData<ArrayList<SubscribeRecordApi.Bean.ListBean>>>() {}).data
    }

    /** Asks for a room of the chosen type in the chosen building; the reply goes to SubscribeResponseCallback. */
    fun submitDeepSubscribe() {
        // A missing duration, type or building is sent as 0; the start is the date and time joined
        // by a space.
        EasyHttp.post(this).api(FastSubscribeDeepApi()
            .setStartTime("$date $time")
            .setDuration(durationMinutes ?: 0)
            .setRoomTypeId(roomTypeId ?: 0)
            .setBuildingId(buildingId ?: 0))
            .request(SubscribeResponseCallback(this))
    }

    /**
     * Shown both when the quick booking finds no room and when the final booking is refused.
     */
    fun showNoPianoDialog() {
        HintDialog.Builder(requireContext())
            .setTitle(getString(R.string.subscribe_not_piano_title))
            .setMessage(getString(R.string.subscribe_not_piano_error))
            .setCancelText(null)
            .show()
    }

    /**
     * The two offers differ only in title and message: confirm when the room matches the request,
     * recommend when it is an alternative.
     */
    fun showConfirmDialog() = showRoomDialog(R.string.subscribe_confirm_title, R.string.subscribe_piano_hava_hint)

    fun showRecommendDialog() = showRoomDialog(R.string.subscribe_piano_recommend_title, R.string.subscribe_piano_recommend_hint)

    /** The offered room; confirming books it as offered. */
    private fun showRoomDialog(title: Int, message: Int) {
        // Nothing to show without an offered room.
        val room = pianoRoom ?: return
        PianoMessageDialog.Builder(requireContext())
            .setTitle(getString(title))
            .setMessage(getString(message))
            .setPosition(room.getRoomTitle())
            .setSubscribeTime(room.getTimeRange())
            .setPracticeTime(room.duration.toString() + getString(R.string.common_minutes))
            .setListener(object : PianoMessageDialog.OnButtonClickListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Books the exact room, start and duration from the offer, not the values
                    // first requested.
                    EasyHttp.post(this@HomeFragment)
                        .api(SubscribePianoApi().setStartTime(room.startTime).setDuration(room.duration).setRoomId(room.roomId))
                        .request(object : HttpCallback<HttpData<SubscribePianoApi.Bean>>(this@HomeFragment) {
                            override fun onSucceed(result: HttpData<SubscribePianoApi.Bean>?) {
                                // Only an explicit true flag counts as booked; a null reply or a
                                // false flag shows the no-room hint.
                                if (result?.data?.isFlag == true) {
                                    toast(R.string.subscribe_piano_success_hint)
                                    SubscribeDetailActivity.start(requireContext(), result.data?.id)
                                } else {
                                    showNoPianoDialog()
                                }
                            }
                        })
                }
            })
            .show()
    }

    /** The home banners as pages of pictures (the banner library is not served). */
    class BannerAdapter : RecyclerView.Adapter<BannerAdapter.Holder>() {
        private var banners: List<HomeBannerApi.Bean> = emptyList()

        /**
         * Null clears the banners; notifyDataSetChanged redraws every page because the whole list
         * is replaced.
         */
        fun setBanners(list: List<HomeBannerApi.Bean>?) {
            banners = list ?: emptyList()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.home_banner_item, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val image = holder.itemView.findViewById<ImageView>(R.id.iv_home_banner_it)
            // position indexes the current list directly, which holds because getItemCount reports
            // that list's size.
            GlideApp.with(image).load(banners[position].picture).into(image)
        }

        override fun getItemCount(): Int = banners.size

        class Holder(view: android.view.View) : RecyclerView.ViewHolder(view)
    }
}
