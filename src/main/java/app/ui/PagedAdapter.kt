/*
 * RecyclerView adapter base that keeps a list of items and tracks paging: the next page to load,
 * the page size, and whether the last load was the final page. setItems replaces the list for the
 * first page and appendItems adds later pages. Both set lastPage by comparing the number of items
 * loaded with pageSize. updatePage works out the next page number from the item count, and clear
 * resets it to 1.
 */
package app.ui

import android.content.Context
import android.view.View
import androidx.annotation.IntRange
import androidx.annotation.LayoutRes
import app.base.BaseAdapter
import logging.Logger
import kotlin.math.ceil

/**
 * 支持分页加载
 */
abstract class PagedAdapter<T>(context: Context) : BaseAdapter<PagedAdapter<T>.BaseViewHolder>(context) {

    /**
     * 每页加载数量
     */
    private var pageSize = 20

    /**
     * 总条目
     */
    private var items: MutableList<T> = ArrayList()

    /**
     * 页数
     */
    private var page = 1

    /**
     * 标志
     */
    private var tag: Any? = null

    /**
     * 是否为最后一页
     */
    private var lastPage: Boolean = false

    open fun setPageSize(@IntRange(from = 1) pageSize: Int) {
        this.pageSize = pageSize
    }

    open fun getPageSize() = pageSize

    open fun getSize() = items.size

    open fun setTag(tag: Any) {
        this.tag = tag
    }

    open fun getTag() = tag

    open fun getItems() = items

    open fun getPage() = page

    /**
     * Looks up the item by index first, so an index outside the list throws instead of returning
     * false.
     */
    open fun contains(@IntRange(from = 0) idx: Int) = contains(getItem(idx))

    open fun contains(item: T?): Boolean {
        return if (item == null) {
            false
        } else {
            items.contains(item)
        }
    }

    open fun getItem(@IntRange(from = 0) position: Int): T = items[position]

    /**
     * An index at or past the end appends the item and reports its real position. With 3 items,
     * insertItem(10, x) adds at index 3 and notifies position 3.
     */
    open fun insertItem(@IntRange(from = 0) idx: Int, item: T) {
        var position = idx
        if (position < items.size) {
            items.add(position, item)
        } else {
            items.add(item)
            position = items.size - 1
        }
        notifyItemInserted(position)
    }

    open fun addItem(item: T) {
        insertItem(items.size, item)
    }

    open fun setItem(@IntRange(from = 0) position: Int, item: T) {
        items[position] = item
        notifyItemChanged(position)
    }

    /**
     * Removes only the first equal item; an item that is not in the list is ignored.
     */
    open fun removeItem(item: T) {
        val position = items.indexOf(item)
        if (position != -1) removeItemAt(position)
    }

    open fun removeItemAt(@IntRange(from = 0) position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    open fun clear() {
        setPage(1)
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = getSize()

    abstract inner class BaseViewHolder : BaseAdapter<BaseViewHolder>.ViewHolder {
        constructor(@LayoutRes id: Int) : super(id)
        constructor(itemView: View) : super(itemView)
    }

    open fun setItems(items: MutableList<T>?) {
        if (items == null) {
            this.items.clear()
        } else {
            // Keeps the caller's own list object, so later changes the caller makes to it reach
            // the adapter without any notify call.
            this.items = items
        }

        notifyDataSetChanged()

        //泛型方法无法传递isLastPage参数，只能自己判断是否为最后一页
        setLastPage(items == null || items.size != pageSize)
        Logger.debug("setLastPage() = ${items == null || items.size != pageSize}  ${items?.size} $pageSize")
    }

    open fun isLastPage(): Boolean {
        return lastPage
    }

    /** The same flag as a property, the form the lists read it in. */
    @get:JvmName("lastPageValue") val isLastPage: Boolean get() = isLastPage()

    open fun setLastPage(lastPage: Boolean) {
        this.lastPage = lastPage
    }

    open fun appendItems(items: List<T>?) {
        // A null or empty page returns here, leaving both the list and lastPage unchanged.
        if(items==null||items.isNullOrEmpty()){
            return
        }
        this.items.addAll(items)
        // New rows start at the old size: 20 items plus 20 appended notifies a range starting at
        // 20 with count 20.
        notifyItemRangeInserted(this.items.size - items.size, items.size)
        setLastPage(items.size != pageSize)
    }

    /**
     * 修改页数
     */
    open fun updatePage() {
        // The next page is the number of pages loaded, rounded up, plus one. For example, 45 items
        // at size 20 gives ceil(2.25) = 3, so the next page is 4; 40 items gives 3, and an empty
        // list gives 1.
        page = ceil((getItems().size * 1.0 / pageSize)).toInt()
        page++
    }

    open fun setPage(@IntRange(from = 0) page: Int) {
        this.page = page
    }

    /**
     * 默认viewHolder
     */
    inner class DefaultViewHolder : BaseViewHolder {
        constructor(@LayoutRes id: Int) : super(id)
        constructor(itemView: View) : super(itemView)

        /**
         * Binds nothing, for rows whose layout needs no per-item data.
         */
        override fun bind(position: Int) {

        }

    }
}
