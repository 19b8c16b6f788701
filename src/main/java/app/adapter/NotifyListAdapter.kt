/*
 * Binds notice entries to rows showing a read or unread marker, a heading, HTML content and a
 * creation time, with one view holder type for all positions.
 */
package app.adapter

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.PagedAdapter
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.NotifyListApi

/**
 *    desc   : 通知公告列表适配器
 */
class NotifyListAdapter(context: Context) : PagedAdapter<NotifyListApi.Bean.ListBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return NotifyViewHolder()
    }

    inner class NotifyViewHolder : BaseViewHolder(R.layout.notify_list_item) {
        /**
         * Each lookup runs once per holder, on first access.
         */
        val readView: TextView? by lazy { findViewById<TextView>(R.id.tv_notify_it_read) }
        val unreadView: TextView? by lazy { findViewById<TextView>(R.id.tv_notify_it_unread) }
        val titleView: TextView? by lazy { findViewById<TextView>(R.id.tv_notify_it_title) }
        val contentView: TextView? by lazy { findViewById<TextView>(R.id.tv_notify_it_content) }
        val timeView: TextView? by lazy { findViewById<TextView>(R.id.tv_notify_it_time) }

        override fun bind(position: Int) {
            // The read marker shows only when isReadFlag is true and the unread marker only when
            // it is false, so a null flag hides both.
            readView?.visibility = when (getItem(position)?.isReadFlag) {
                true -> View.VISIBLE
                else -> View.GONE
            }
            unreadView?.visibility = when (getItem(position)?.isReadFlag) {
                false -> View.VISIBLE
                else -> View.GONE
            }
            titleView?.text = getItem(position)?.heading
            // Content is parsed as HTML for styled display; null content is replaced with an empty
            // string before parsing.
            contentView?.text = Html.fromHtml(getItem(position)?.content ?: "")
            timeView?.text = getItem(position)?.getCreateTimeText()
        }
    }
}
