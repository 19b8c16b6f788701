/*
 * Drives a grid of navigation entries, each an icon with a title, with one position marked
 * selected. The adapter handles its own item clicks, lets an optional OnItemSelectListener veto a
 * change, and on acceptance stores the position and redraws all rows so bind can flag the selected
 * icon and title.
 */
package app.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAdapter
import app.ui.PagedAdapter
import com.calnelix.yxt.R

/**
 *    desc   : 首页导航适配器
 */
class HomeNavigationAdapter(context: Context) : PagedAdapter<HomeNavigationAdapter.NavigationItem>(context),
    BaseAdapter.OnItemClickListener {
    /**
     * Index that bound rows compare against; it is not range-checked, so a value outside the list
     * marks no row.
     */
    private var selectedPosition: Int = 0
    private var listener: OnItemSelectListener? = null

    init {
        onItemClickListener = this
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationViewHolder {
        return NavigationViewHolder()
    }

    fun setOnItemSelectListener(listener: OnItemSelectListener?) {
        this.listener = listener
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        // Full refresh so that both the previously selected row and the new one rebind.
        this.notifyDataSetChanged()
    }

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        // The column count is read once from getSize() here, so later changes to that value do not
        // change this manager.
        return GridLayoutManager(context, getSize(), GridLayoutManager.VERTICAL, false)
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        if (selectedPosition == position) {
            return
        }
        // With no listener every click moves the selection; with one, it moves only if
        // onItemSelect returns true. For example, if 0 is selected and 2 is clicked but false is
        // returned, row 0 stays selected.
        if (listener == null) {
            selectedPosition = position
            this.notifyDataSetChanged()
        } else if (listener!!.onItemSelect(position)) {
            selectedPosition = position
            this.notifyDataSetChanged()
        }
    }

    inner class NavigationViewHolder : BaseViewHolder(R.layout.home_navigation_item) {
        val iconView: ImageView? by lazy { findViewById<ImageView>(R.id.iv_home_navigation_icon) }
        val titleView: TextView? by lazy { findViewById<TextView>(R.id.tv_home_navigation_title) }

        override fun bind(position: Int) {
            val item = getItem(position)
            iconView?.setImageDrawable(item.icon)
            titleView?.text = item.title

            iconView?.isSelected = selectedPosition == position
            titleView?.isSelected = selectedPosition == position
        }
    }

    class NavigationItem(val title: String?, val icon: Drawable?)

    interface OnItemSelectListener {
        fun onItemSelect(position: Int): Boolean
    }
}
