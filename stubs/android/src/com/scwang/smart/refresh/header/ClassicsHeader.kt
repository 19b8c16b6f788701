// Stand-in for SmartRefreshLayout's classic header (refresh-header-classic, not served): a line of
// text above the list that tells the pull-to-refresh state. The refresh kernel moves the list only
// when a header is there, so a list layout puts one before its content.
package com.scwang.smart.refresh.header

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

class ClassicsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SimpleComponent(context, attrs, 0), RefreshHeader {

    private val text = TextView(context).apply {
        setTextColor(Color.GRAY)
        gravity = Gravity.CENTER
        text = "下拉可以刷新"
    }

    init {
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, (60 * resources.displayMetrics.density).toInt()))
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        text.text = when (newState) {
            RefreshState.ReleaseToRefresh -> "释放立即刷新"
            RefreshState.RefreshReleased, RefreshState.Refreshing -> "正在刷新…"
            RefreshState.RefreshFinish -> "刷新完成"
            else -> "下拉可以刷新"
        }
    }
}
