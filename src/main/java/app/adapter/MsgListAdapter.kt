/*
 * Binds message list entries to rows showing each item's title and its creation time text, using
 * one view holder type for every position.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import app.ui.PagedAdapter
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.MsgListApi

/**
 *    desc   : 消息列表适配器
 */
class MsgListAdapter(context: Context) : PagedAdapter<MsgListApi.Bean.ListBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return MsgListViewHolder()
    }

    inner class MsgListViewHolder : BaseViewHolder(R.layout.msg_list_item) {
        /**
         * Each view is looked up once per holder on first use; a missing view is null, so its
         * setter is skipped.
         */
        val titleView: TextView? by lazy { findViewById<TextView>(R.id.tv_msg_it_title) }
        val timeView: TextView? by lazy { findViewById<TextView>(R.id.tv_msg_it_time) }

        override fun bind(position: Int) {
            titleView?.text = getItem(position)?.title
            timeView?.text = getItem(position)?.getCreateTimeText()
        }
    }
}
