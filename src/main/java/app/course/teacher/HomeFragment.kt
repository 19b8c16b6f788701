package app.course.teacher

import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import callback.FragmentHttpCallback
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.FastSubscribeOneApi
import com.calnelix.yxt.http.api.HomeBannerApi
import com.calnelix.yxt.http.api.NotifyListApi
import com.calnelix.yxt.http.api.SubscribeRecordApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.widget.StatusLayout
import app.date.DateUtils
import app.dialogs.OptionsPicker
import http.HttpCallback
import json.JsonHelper
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat

class HomeFragment : BaseFragment() {

    private fun launchWithLoading(block: suspend () -> Unit) {
        lifecycleScope.launch {
            try {
                block()
            } catch (e: Exception) {
                e.printStackTrace()
                // Shows the retry status when the status layout is showing a status or when there
                // is no layout, because a null layout makes the check true; content already on
                // screen is kept.
                if ((getHomeStatusLayout()?.isShowingStatus() != false)) {
                    onLoadStatus(RetryListener(this@HomeFragment))
                }
            } finally {
                // Runs after success and after failure alike, so the loading state always ends.
                dismissLoading()
                getRefreshLayout()?.W()
            }
        }
    }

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

    class SubscribeResponseCallback(private val f: HomeFragment) :
        FragmentHttpCallback<HttpData<Any>>(f) {

        override fun onSuccess(data: HttpData<Any>?) {
            // The type of the parsed data picks the flow: false shows the no-piano dialog, a list
            // opens the position picker, and any other object is read as an offered room.
            when (val a = data?.data) {
                is Boolean -> {
                    if (!a) f.showNoPianoDialog()
                }
                is List<*> -> {
                    // The payload is re-read from the raw response text, because the declared type
                    // Any carries no typed bean.
                    val s = data?.responseText
                    if (s != null) {
                        val bean = JsonHelper.getGson().fromJson(s, FastSubscribeOneApi.PianoTypeBuildingBean::class.java)
                        OptionsPicker(f.requireBaseActivity()!!)
                            .setTitle(f.resources.getString(R.string.dialog_subscribe_piano_position_title))
                            .setCascadeOptions(bean.data!!, bean.buildings!!)
                            .setCurrentItems(0, 0)
                            .setOptionListener(PianoPositionPickListener(f, bean))
                            .show()
                    }
                }
                null -> {}
                else -> {
                    val s = data?.responseText
                    if (s != null) {
                        f.pianoRoom = JsonHelper.getGson().fromJson(s, FastSubscribeOneApi.PianoRoomBean::class.java)
                            .data as FastSubscribeOneApi.PianoRoomBean
                        // Confirms only when the offered room matches both the requested duration
                        // and the requested start time; otherwise a recommendation is shown.
                        if ((f.pianoRoom?.duration == f.durationMinutes)
                            && (DateUtils.parseTime("${f.date} ${f.time}", SimpleDateFormat("yyyy-MM-dd HH:mm")) == f.pianoRoom?.startTime)
                        ) {
                            f.showConfirmDialog()
                        } else {
                            f.showRecommendDialog()
                        }
                    }
                }
            }

        }
    }

    class PianoPositionPickListener(
        private val f: HomeFragment,
        private val bean: FastSubscribeOneApi.PianoTypeBuildingBean?
    ) : OptionsPicker.OnSelectListener {
        override fun onSelect(s: String?, vararg choosePositions: Int) {
            // The first chosen index selects the room and the building group, and the second
            // indexes within that group, matching the cascade order.
            f.roomId = bean?.data?.get(choosePositions[0])?.id
            f.seatCount = bean?.buildings?.get(choosePositions[0])?.get(choosePositions[1])?.id
            f.submitDeepSubscribe()
        }
    }

    class RetryListener(private val f: HomeFragment) : StatusLayout.OnRetryListener {
        override fun onRetry(layout: StatusLayout) {
            f.getRefreshLayout()?.G()
        }
    }
}
