/*
 * Shows a fixed number of rows that each inflate the copy_item layout and bind no data to it.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import app.ui.PagedAdapter
import com.calnelix.yxt.R

class CopyListAdapter(context: Context) : PagedAdapter<String?>(context) {
    /**
     * The count stays at ten no matter what data has been handed to the adapter.
     */
    override fun getItemCount(): Int {
        return 10
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CopyViewHolder {
        return CopyViewHolder()
    }

    inner class CopyViewHolder : BaseViewHolder(R.layout.copy_item) {
        override fun bind(position: Int) {}
    }
}
