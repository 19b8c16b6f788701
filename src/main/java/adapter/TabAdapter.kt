/*
 * Shows string tabs and keeps one selected index. A click asks the optional TabClickListener and,
 * unless it returns false, moves the selection. Moving it rebinds the old and new rows, so only
 * one row shows the accent colour and underline. Fixed tabs use a grid whose span count follows
 * the item count, so each tab takes an equal share of the width.
 */
package adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAdapter
import app.ui.PagedAdapter
import com.calnelix.yxt.R

/**
 * desc   : 选项卡适配器: a row of text tabs with the selected one highlighted. [type] is the
 * caller's tab style (one style serves all); [fixed] tabs share the width equally.
 */
class TabAdapter(context: Context, type: Int, fixed: Boolean) : PagedAdapter<String>(context) {

    /**
     * Built once per adapter and installed on every RecyclerView it attaches to; the grid starts
     * with one span.
     */
    private val layoutManager: RecyclerView.LayoutManager =
        if (fixed) GridLayoutManager(context, 1) else LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    private var selectedPosition = 0
    private var listener: TabClickListener? = null

    interface TabClickListener {
        /** Returns true when the clicked tab is to become the selected one. */
        fun onItemClick(recyclerView: RecyclerView?, position: Int): Boolean
    }

    init {
        onItemClickListener = object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                // With no listener the call gives null, which is not false, so the tab is
                // selected; only an explicit false keeps the old selection.
                if (listener?.onItemClick(recyclerView, position) != false) setSelectedPosition(position)
            }
        }
    }

    fun setOnTabClickListener(listener: TabClickListener?) {
        this.listener = listener
    }

    fun setSelectedPosition(position: Int) {
        // Selecting the current tab again does nothing and sends no change notice.
        if (position == selectedPosition) return
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    override fun addItem(item: String) {
        super.addItem(item)
        (layoutManager as? GridLayoutManager)?.spanCount = getItemCount()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Set after super, so this manager replaces whatever layout manager the RecyclerView had.
        recyclerView.layoutManager = layoutManager
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = TabViewHolder()

    inner class TabViewHolder : BaseViewHolder(R.layout.tab_item) {
        private val titleView: TextView? by lazy { findViewById<TextView>(R.id.tv_tab_item_title) }
        private val lineView: View? by lazy { findViewById<View>(R.id.v_tab_item_line) }

        override fun bind(position: Int) {
            val selected = position == selectedPosition
            titleView?.text = getItem(position)
            titleView?.setTextColor(getColor(if (selected) R.color.common_accent_color else R.color.common_text_color))
            // INVISIBLE rather than GONE keeps the underline's space, so rows keep their height
            // when the selection moves.
            lineView?.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        }
    }
}
