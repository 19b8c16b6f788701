/*
 * Wraps a PhotoView as its first child and decides whether touches go to the image or stay with
 * ancestors, such as a pager. After inflation it listens to the image's matrix changes and
 * recomputes atEdge; while atEdge is true this layout neither intercepts nor consumes touches.
 * Multi-touch asks the parent not to intercept, and a click on the image is reported as a click on
 * this layout.
 */
package com.calnelix.yxt.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.github.chrisbanes.photoview.PhotoView

class PhotoViewLayout @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context!!, attrs, defStyleAttr, defStyleRes) {

    private lateinit var photoView: PhotoView
    private var atEdge = false

    private val screenWidth: Int = resources.displayMetrics.widthPixels
    private val screenHeight: Int = resources.displayMetrics.heightPixels

    fun setAtEdge(atEdge: Boolean) {
        this.atEdge = atEdge
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The first child must be a PhotoView, or this cast throws.
        photoView = getChildAt(0) as PhotoView

        photoView.setOnMatrixChangeListener {
            val distance = ViewConfiguration.get(context).scaledTouchSlop / 2
            // it is the displayed image rectangle; narrower than the screen, atEdge depends on k()
            // lying outside 0.99 to 1.01; otherwise both edges must be more than half the touch
            // slop from the screen sides, e.g. 8 px for a slop of 16.
            atEdge =  if (it.width() < screenWidth) {
                (photoView.k() < 0.99 || photoView.k() > 1.01)

            } else {
                Math.abs(it.left - 0) > distance && Math.abs(it.right - screenWidth) > distance
            }
        }

        photoView.setOnClickListener { callOnClick() }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (atEdge) {
            false
        } else if (ev.pointerCount > 1) {
            /**
             * 当多点触控时请求父View不拦截事件
             */
            parent?.requestDisallowInterceptTouchEvent(true)

            false
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (atEdge) {
            /**
             * 图片已缩放或未贴边时不消费事件
             */
            false
        } else {
            super.onTouchEvent(event)
        }
    }

}
