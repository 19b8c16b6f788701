/*
 * Base for adapters whose view holders bind by position and route clicks. Each holder listens on
 * its whole row and on child views whose ids were registered. It reports the bound position either
 * to the item listener or to the child listener for that id. The attached RecyclerView is kept for
 * those reports and as the inflation parent, and it gets a LinearLayoutManager when it has none.
 */
package app.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * desc   : RecyclerView 适配器基类: 条目和子控件点击
 */
abstract class BaseAdapter<VH : BaseAdapter<VH>.ViewHolder>(val context: Context) : RecyclerView.Adapter<VH>() {

    private var recyclerView: RecyclerView? = null
    var onItemClickListener: OnItemClickListener? = null
    /**
     * Keyed by view id, so a second listener for the same id replaces the first.
     */
    private val childClickListeners = HashMap<Int, OnItemChildClickListener>()

    val resources: android.content.res.Resources get() = context.resources

    /** The layout manager a list gets when its RecyclerView has none. */
    open fun createLayoutManager(context: Context): RecyclerView.LayoutManager? = LinearLayoutManager(context)

    interface OnItemClickListener {
        fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int)
    }

    interface OnItemChildClickListener {
        fun onItemChildClick(recyclerView: RecyclerView?, childView: View?, position: Int)
    }

    fun getString(@StringRes id: Int): String = context.getString(id)

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    fun getDrawableRes(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // Only fills a missing layout manager; one the caller set stays in place.
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = createLayoutManager(context)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    /**
     * Holders wire child clicks when they are created, so register ids before the list makes its
     * holders; an id added later misses holders already made.
     */
    fun addOnChildClickListener(@IdRes id: Int, listener: OnItemChildClickListener) {
        childClickListeners[id] = listener
    }

    abstract inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Inflates against the RecyclerView, or against a throwaway FrameLayout before attach,
         * without attaching, so the row root keeps its XML layout params.
         */
        constructor(@LayoutRes id: Int) : this(LayoutInflater.from(context).inflate(id, recyclerView ?: android.widget.FrameLayout(context), false))

        init {
            itemView.setOnClickListener(this)
            for (id in childClickListeners.keys) {
                itemView.findViewById<View>(id)?.setOnClickListener(this)
            }
        }

        abstract fun bind(position: Int)

        fun getItemView(): View = itemView

        fun <V : View> findViewById(@IdRes id: Int): V? = itemView.findViewById(id)

        override fun onClick(view: View) {
            val position = bindingAdapterPosition
            // A row whose position is no longer known, such as one whose item is being removed,
            // reports nothing.
            if (position == RecyclerView.NO_POSITION) return
            if (view === itemView) {
                onItemClickListener?.onItemClick(recyclerView, view, position)
            } else {
                childClickListeners[view.id]?.onItemChildClick(recyclerView, view, position)
            }
        }
    }
}
