// Stand-in for SmartRefreshLayout's classic footer (refresh-header-classic, not served): a line of
// text below the list that tells the load-more state, or that there is no more data. The refresh
// kernel loads more only when a footer is there, so a paged list layout puts one after its content.
package com.scwang.smart.refresh.footer

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

class ClassicsFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SimpleComponent(context, attrs, 0), RefreshFooter {

    private var noMoreData = false
    private val text = TextView(context).apply {
        setTextColor(Color.GRAY)
        gravity = Gravity.CENTER
        text = "上拉加载更多"
    }

    init {
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, (50 * resources.displayMetrics.density).toInt()))
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        this.noMoreData = noMoreData
        text.text = if (noMoreData) "没有更多数据了" else "上拉加载更多"
        return true
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        if (noMoreData) return
        text.text = when (newState) {
            RefreshState.ReleaseToLoad -> "释放立即加载"
            RefreshState.LoadReleased, RefreshState.Loading -> "正在加载…"
            else -> "上拉加载更多"
        }
    }
}
