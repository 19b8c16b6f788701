/*
 * Shows a paged list of plain strings, with each status_item row's text set to the item at its
 * position.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.calnelix.yxt.R
import app.ui.PagedAdapter

class StatusAdapter(context: Context) : PagedAdapter<String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusViewHolder {
        return StatusViewHolder()
    }

    inner class StatusViewHolder : BaseViewHolder(R.layout.status_item) {

        /**
         * The view is found on first access and then kept for the holder's life.
         */
        val statusText: TextView? by lazy { findViewById<TextView>(R.id.tv_status_text) }

        override fun bind(position: Int) {
            statusText?.text = getItem(position)
        }
    }
}
