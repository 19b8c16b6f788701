/*
 * Hosts the main screen: a ViewPager of four fragments driven by a four-tab bottom navigation
 * list, plus background requests. initData builds the fragments and picks the course and profile
 * pages by whether the local user is a teacher. It then routes through onNewIntent, so the
 * fragment class passed by startWithFragment selects the starting tab. Positions 0 to 3 are shared
 * by the fragment adapter and the navigation adapter, so both must be filled in the same order. A
 * delayed task registers for push and checks for updates, the place configuration is refreshed on
 * every onStart, and onDestroy disposes the timer and detaches both adapters.
 */
package com.calnelix.yxt.ui.activity

import app.adapter.HomeNavigationAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ui.AppPresenter
import app.ui.AppLocationActivity
import app.base.BaseDialog
import pager.PagerAdapter
import com.hjq.http.listener.HttpCallback
import com.amap.api.location.AMapLocationListener
import com.gyf.immersionbar.ImmersionBar
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.PianoConfigApi
import com.calnelix.yxt.http.api.PushRegisterApi
import com.calnelix.yxt.http.api.VersionUpdateApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.PianoRoomLocalData
import com.calnelix.yxt.http.model.UserLocalData
import app.dialogs.HintDialog
import app.course.teacher.CourseStudentFragment
import app.course.teacher.CourseTeacherFragment
import app.course.teacher.HomeFragment
import app.course.teacher.MineStudentFragment
import app.course.teacher.MineTeacherFragment
import app.course.teacher.SubscribeFragment
import java.util.concurrent.TimeUnit
import manager.ActivityManager
import com.hjq.http.EasyHttp
import io.reactivex.rxjava3.disposables.Disposable
import app.date.RxUtil
import util.SchoolUtil

/**
 * 首页界面
 */
class HomeActivity : AppLocationActivity(), HomeNavigationAdapter.OnItemSelectListener,
    AMapLocationListener {
    /** 页面内容 */
    private val pager by lazy { findViewById<ViewPager>(R.id.vp_home_pager) }
    /** 底部导航 */
    private val navigationView by lazy { findViewById<RecyclerView>(R.id.rv_home_navigation) }

    private var navigationAdapter: HomeNavigationAdapter? = null
    /**
     * Typed on AppPresenter so that getFragmentIndex can look up a page by the class given in the
     * launch intent. It is null until initData runs, which onNewIntent checks.
     */
    private var fragmentAdapter: PagerAdapter<AppPresenter<*>>? = null
    /**
     * Holds the delayed startup task so onDestroy can dispose it; disposing before the delay ends
     * means neither request is sent.
     */
    private var timerSubscription: Disposable? = null

    override fun getLayoutId(): Int = R.layout.home_activity

    override fun isStatusBarDarkFont(): Boolean = false

    @SuppressLint("CheckResult")
    override fun initData() {
        super.initData()
        fragmentAdapter = PagerAdapter(this)
        fragmentAdapter!!.addFragment(HomeFragment.newInstance())
        fragmentAdapter!!.addFragment(SubscribeFragment.newInstance())
        val localData = UserLocalData.getInstance()
        // Pages 2 and 3 differ by role while pages 0 and 1 are the same for everyone, so the tab
        // count stays four either way.
        if (localData.isTeacher()) {
            fragmentAdapter!!.addFragment(CourseTeacherFragment.create())
            fragmentAdapter!!.addFragment(MineTeacherFragment.newInstance())
        } else {
            fragmentAdapter!!.addFragment(CourseStudentFragment.newInstance())
            fragmentAdapter!!.addFragment(MineStudentFragment.create())
        }


        pager?.adapter = fragmentAdapter
        // Runs the launch intent through the same tab selection used for later intents. This must
        // follow setting the pager adapter, because onNewIntent returns early while
        // fragmentAdapter is null.
        onNewIntent(intent)

        // Captured because inside the anonymous HttpCallback and HintDialog.Listener objects, this
        // would refer to those objects rather than the activity.
        val context = this@HomeActivity
        // 延迟一些任务
        timerSubscription = RxUtil.delayed(5, TimeUnit.SECONDS)
            .subscribe { l: Long? ->
                // 注册设备推送
                EasyHttp.post(this)
                    .api(PushRegisterApi())
                    .request(object : HttpCallback<HttpData<Boolean>>(context) {
                        // Push registration results are ignored on both success and failure.
                        override fun onSucceed(data: HttpData<Boolean>?) {
                        }

                        override fun onFail(e: Exception?) {
                        }
                    })

                // 检查是否有版本更新
                EasyHttp.get(this)
                    .api(VersionUpdateApi())
                    .request(object : HttpCallback<HttpData<VersionUpdateApi.Bean>>(this) {
                        override fun onSucceed(data: HttpData<VersionUpdateApi.Bean>?) {

                            // The dialog only appears when data is present and needUpdate is true.
                            // It cannot be dismissed by back or an outside touch, only by its two
                            // buttons.
                            data?.getData()
                                ?.takeIf { it.needUpdate }
                                ?.let {
                                    // Built only when the response carries a bean whose needUpdate
                                    // is true. Confirming opens the bean's link with ACTION_VIEW,
                                    // leaving the choice of app to the system.
                                    HintDialog.Builder(context)
                                        .setTitle(resources.getString(R.string.dialog_version_update_title))
                                        .setMessage(resources.getString(R.string.dialog_version_update_content))
                                        .setConfirmText(getString(R.string.dialog_version_update_down))
                                        .setCancelText(getString(R.string.dialog_version_update_next))
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setListener(object : HintDialog.Listener {
                                            override fun onConfirm(dialog: BaseDialog?) {
                                                val bean = data.getData()
                                                val uri: Uri = Uri.parse(bean?.link)
                                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                                startActivity(intent)
                                            }
                                        })
                                        .show()
                                }

                        }

                        override fun onFail(e: Exception?) {
                            // 忽略所有异常
                        }
                    })
            }
    }

    override fun initView() {
        super.initView()
        // Asks for a 32-bit RGBA surface for this window.
        window.setFormat(PixelFormat.RGBA_8888)
        // The four tabs are added in the same order as the fragments in initData, so tab position
        // n shows page n.
        navigationAdapter = HomeNavigationAdapter(this)
        //设置TAB资源
        navigationAdapter?.addItem(
            HomeNavigationAdapter.NavigationItem(
                navigationAdapter!!.getString(R.string.home_nav_index),
                ContextCompat.getDrawable(this, R.drawable.home_home_selector)
            )
        )

        navigationAdapter?.addItem(
            HomeNavigationAdapter.NavigationItem(
                navigationAdapter!!.getString(R.string.home_nav_subscribe),
                ContextCompat.getDrawable(this, R.drawable.home_subscribe_selector)
            )
        )

        navigationAdapter?.addItem(
            HomeNavigationAdapter.NavigationItem(
                navigationAdapter!!.getString(R.string.home_nav_course),
                ContextCompat.getDrawable(this, R.drawable.home_course_selector)
            )
        )

        navigationAdapter?.addItem(
            HomeNavigationAdapter.NavigationItem(
                navigationAdapter!!.getString(R.string.home_nav_me),
                ContextCompat.getDrawable(this, R.drawable.home_me_selector)
            )
        )

        navigationAdapter?.setOnItemSelectListener(this)
        navigationView?.adapter = navigationAdapter
    }

    override fun createImmersionBar(): ImmersionBar {
        return super.createImmersionBar()
            .statusBarDarkFont(false)
            .navigationBarColor(R.color.white)
    }

    override fun onBackPressed() {
        // When SchoolUtil.isOnDoubleClick reports true, the task is sent to the background first
        // and all activities are finished 300 ms later; otherwise only the exit hint is shown.
        if (SchoolUtil.isOnDoubleClick()) {
            // 隐退到后台
            moveTaskToBack(false)
            // 延迟 300 毫秒
            postDelayed({ ActivityManager.getInstance().finishAllActivities() }, 300)
            return
        }

        toast(R.string.home_exit_hint)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (timerSubscription != null) {
            timerSubscription!!.dispose()
        }
        // Detaching the adapters and the select listener drops their references to the fragments
        // and to this activity once it is destroyed.
        pager?.adapter = null
        navigationView?.adapter = null
        navigationAdapter?.setOnItemSelectListener(null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // On the first call from initData this reads the extra placed by startWithFragment. The
        // class may be null or absent from the adapter; whatever index getFragmentIndex returns,
        // selectTab acts only on 0 to 3.
        val fragmentClass: Class<*>? = getSerializable(KEY_FRAGMENT_CLASS) as Class<*>?
        if (fragmentAdapter == null) {
            return
        }
        selectTab(fragmentAdapter!!.getFragmentIndex(fragmentClass))
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the page saved by onSaveInstanceState. Bundle.getInt yields 0 when the key is
        // missing, which selects the first tab.
        selectTab(savedInstanceState.getInt(KEY_FRAGMENT_INDEX))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (pager != null) {
            outState.putInt(KEY_FRAGMENT_INDEX, pager!!.currentItem)
        }
    }

    override fun onStart() {
        super.onStart()
        //每次激活的时候拉取场地配置
        EasyHttp.post(this).api(PianoConfigApi())
            .request(object : HttpCallback<HttpData<ArrayList<PianoConfigApi.Bean>>>(this) {
                override fun onSucceed(data: HttpData<ArrayList<PianoConfigApi.Bean>>?) {
                    PianoRoomLocalData.load().applyConfigList(data?.data);
                }
            });
    }

    // HomeNavigationAdapter.OnItemSelectListener
    /**
     * [HomeNavigationAdapter.OnItemSelectListener]
     */
    override fun onItemSelect(position: Int): Boolean {
        // Moves the pager for the four known tabs and returns true; any other position returns
        // false and the pager stays put.
        when (position) {
            0, 1, 2, 3 -> {
                pager?.setCurrentItem(position)
                return true
            }

            else -> return false
        }
    }

    /**
     * 选择对应的 Fragment
     *
     * @param position  item 下标
     */
    private fun selectTab(position: Int) {
        // Unlike onItemSelect, this also updates the navigation highlight, because it is called
        // where the user did not tap a tab. An index of -1 or outside 0 to 3 leaves both the pager
        // and the highlight untouched.
        if (position == -1) {
            return
        }
        when (position) {
            0, 1, 2, 3 -> {
                pager?.setCurrentItem(position)
                navigationAdapter?.setSelectedPosition(position)
            }

            else -> {}
        }
    }

    companion object {
        private const val KEY_FRAGMENT_INDEX = "fragmentIndex"
        private const val KEY_FRAGMENT_CLASS = "fragmentClass"

        /**
         * 启动首页 Activity 并显示 HomeFragment
         *
         */
        @JvmStatic
        fun start(context: Context) {
            // HomeFragment is added first in initData, so this opens on tab 0.
            startWithFragment(context, HomeFragment::class.java)
        }

        /**
         * 启动首页 Activity 并显示指定 Fragment
         *
         */
        @JvmStatic
        fun startWithFragment(
            context: Context,
            fragmentClass: Class<out AppPresenter<*>>?
        ) {
            val intent: Intent = Intent(context, HomeActivity::class.java)
            // A Class is Serializable, so it travels as an extra and onNewIntent reads it back
            // under the same key.
            intent.putExtra(KEY_FRAGMENT_CLASS, fragmentClass)
            if (context !is Activity) {
                // 如果不是 Activity 的 context 调用该方法，需要加入以下标记位
                // Error:FATAL EXCEPTION: main android.util.AndroidRuntimeException:Calling startActivity() from outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}
