/*
 * Shows a three-page swipeable introduction that ends on a pulsing finish button, which records
 * that the guide was seen and opens the login screen. initData fills the adapter and connects the
 * pager to the dot indicator and to pageChangeListener. That listener compares the pager's current
 * item with the adapter's last index to decide whether the button is visible. The button appears
 * and starts its scale animation once a swipe settles on the last page, and it is hidden with its
 * animation cleared as soon as the user drags away.
 */
package com.calnelix.yxt.ui.activity

import app.adapter.GuideAdapter
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.viewpager2.widget.ViewPager2
import aop.SingleClick
import app.ui.AppActivity
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mmkv.MMKV
import com.calnelix.yxt.R
import me.relex.circleindicator.CircleIndicator3

/**
 *    desc   : 引导页
 */
class GuideActivity : AppActivity() {
    /** 引导页 */
    private val pager by lazy { findViewById<ViewPager2>(R.id.vp_guide_pager) }
    /** 轮播指示器 */
    private val indicator by lazy { findViewById<CircleIndicator3>(R.id.cv_guide_indicator) }
    /** 完成按钮 */
    private val completeButton by lazy { findViewById<View>(R.id.btn_guide_complete) }

    /**
     * Created at construction with the activity as context. initData then adds three drawables, so
     * getSize() - 1 is 2 and page index 2 is the one that shows the finish button.
     */
    private val guideAdapter: GuideAdapter = GuideAdapter(this)

    override fun getLayoutId(): Int = R.layout.guide_activity

    override fun createImmersionBar(): ImmersionBar = super.createImmersionBar().hideBar(BarHide.FLAG_HIDE_BAR)

    override fun initData() {
        guideAdapter.addItem(R.drawable.guide_1_bg)
        guideAdapter.addItem(R.drawable.guide_2_bg)
        guideAdapter.addItem(R.drawable.guide_3_bg)
        indicator?.clearAnimation()

        pager?.adapter = guideAdapter
        pager?.registerOnPageChangeCallback(pageChangeListener)
        // Bound after the adapter is attached, so the indicator is built from a pager that already
        // holds its three pages.
        indicator?.setViewPager(pager)
    }

    override fun initView() {
        super.initView()
        setOnClickListener(completeButton)
    }

    @SingleClick
    override fun onClick(view: View) {
        if (view === completeButton) {
            // Stores false under "is_first" in the default MMKV instance before leaving, then
            // finishes so that back does not return to the guide.
            MMKV.defaultMMKV().putBoolean("is_first", false)
            LoginActivity.start(this, null, null)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the callback so scroll events no longer reach this activity's views after
        // destruction.
        pager?.unregisterOnPageChangeCallback(pageChangeListener)
    }

    private val pageChangeListener: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        // Only the IDLE state is handled, so visibility is decided once a swipe
                        // has settled. For example, settling on page 2 of 0..2 shows the button,
                        // and settling on page 1 makes it INVISIBLE while keeping its layout
                        // space.
                        val showCompleteButton: Boolean =
                            pager?.currentItem == guideAdapter.getSize() - 1
                        indicator?.visibility = View.VISIBLE
                        completeButton?.visibility =
                            if (showCompleteButton) View.VISIBLE else View.INVISIBLE
                        if (showCompleteButton) {
                            // The scale runs from 1.0 to 1.1 around the button's centre. With
                            // REVERSE and INFINITE it grows and shrinks in 350 ms steps.
                            val shakeAnim = ScaleAnimation(
                                1f,
                                1.1f,
                                1f,
                                1.1f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f
                            )
                            with(shakeAnim) {
                                duration = 350
                                repeatMode = Animation.REVERSE
                                repeatCount = Animation.INFINITE
                            }
                            completeButton?.startAnimation(shakeAnim)
                        }
                    }
                }
            }
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // currentItem still reads the last page while the user starts dragging back from
                // it, and positionOffsetPixels > 0 then means the pages are moving, so the button
                // is hidden mid-drag. The IDLE branch shows it again if the pager settles back on
                // the last page.
                val showCompleteButton: Boolean = pager?.currentItem == guideAdapter.getSize() - 1
                if (showCompleteButton) {
                    if (positionOffsetPixels > 0) {
                        // 滑动中显示轮播指示器
                        indicator?.visibility = View.VISIBLE
                        // 滑动中隐藏完成按钮
                        completeButton?.visibility = View.INVISIBLE
                        // 停止按钮动画
                        completeButton?.clearAnimation()
                    }
                }
            }
        }
}
