/*
 * Shows a list of items in a popup. Builder creates a RecyclerView as the content, attaches a
 * ListAdapter that renders each item's toString in a TextView, and registers itself as the
 * adapter's click listener. On a click it may dismiss the popup, then forwards the popup, position
 * and item to the caller's OnItemClickListener. setData, setDataIds and setDataStrings all feed
 * the adapter through setItems.
 */
package app.popup

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAdapter
import app.base.BasePopup
import app.school.PopupConfig
import app.style.PopupStyle
import app.ui.PagedAdapter
import com.calnelix.yxt.R

class ListPopup {
    interface OnItemClickListener<T : Any?> {
        /**
         * item 被点击时回调
         *
         * @param popupWindow 弹窗对象
         * @param position  下标位置直接使用即可
         * @param data      数据
         */
        fun onItemClick(popupWindow: BasePopup?, position: Int, data: T)
    }

    class ListAdapter(context: Context) : PagedAdapter<Any>(context) {
        /**
         * The item view is a TextView built in code, so no layout is inflated.
         */
        inner class ViewHolder : BaseViewHolder(TextView(this@ListAdapter.context)) {
            /** 内容控件  */
            val textView by lazy {
                getItemView() as TextView
            }

            init {
                // Color and text size are set once per holder. getDimension already returns
                // pixels, which is why the unit is COMPLEX_UNIT_PX.
                textView.setTextColor(this@ListAdapter.getColor(R.color.black50))
                textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@ListAdapter.context.resources.getDimension(R.dimen.sp_16)
                )
            }

            override fun bind(position: Int) {
                textView.text=this@ListAdapter.getItem(position).toString()
                // Only row 0 gets top padding, and every row gets bottom padding of dp_10. Padding
                // is set again on each bind because holders are recycled: a holder first used at
                // position 0 gets a top of 0 when reused elsewhere.
                textView.setPaddingRelative(
                    this@ListAdapter.context.resources.getDimension(R.dimen.dp_12).toInt(),
                    if (position == 0 ) (this@ListAdapter.context.resources.getDimension(R.dimen.dp_12)
                        .toInt()) else 0,
                    this@ListAdapter.context.resources.getDimension(R.dimen.dp_12).toInt(),
                    this@ListAdapter.context.resources.getDimension(R.dimen.dp_10).toInt()
                )
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder()
        }
    }


    class Builder(context: Context) : BasePopup.Builder<Builder?>(context),
        BaseAdapter.OnItemClickListener {
        /** 列表适配器  */
        val adapter: ListAdapter
        /** 点击监听器  */
        private var listener: OnItemClickListener<Any?>? = null

        var autoDismiss: Boolean = true

        /** 设置点击条目后是否自动关闭弹窗  */
        fun setAutoDismiss(autoDismiss: Boolean): Builder {
            this.autoDismiss = autoDismiss
            return this
        }

        /**
         * Only CENTER and CENTER_VERTICAL replace the background. Other gravities keep whatever
         * background was set before.
         */
        override fun setGravity(gravity: Int): Builder {
            // 居中显示时更换背景
            if (gravity == Gravity.CENTER || gravity == Gravity.CENTER_VERTICAL) {
                setBackground(PopupStyle.CENTER.background())
            }
            super.setGravity(gravity)
            return this
        }

        init {
            // WRAP_CONTENT in both directions lets the popup size itself to the list.
            val view: RecyclerView = RecyclerView(context)
            view.setLayoutParams(
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            setContentView(view)

            // The builder is the adapter's click listener, so clicks on rows go to onItemClick
            // below.
            this.adapter = ListAdapter(this.context)
            this.adapter.onItemClickListener = this

            view.setAdapter(adapter)
            PopupConfig.Builder(context)
                .setGravity(Gravity.TOP)
                .setAlignment(Gravity.CENTER)
                .setMargin(context.getResources().getDimension(R.dimen.dp_10).toInt())
                .setBackground(getColor(R.color.white))
                .attachTo(view)
        }

        fun setData(data: List<Any>): Builder {
            adapter.setItems(data)
            return this
        }

        fun setDataIds(vararg ids: Int): Builder {
            val list: MutableList<Any> = ArrayList<Any>(ids.size)
            for (id in ids) {
                // Each id is resolved now, and the !! throws if getString returns null.
                list.add(getString(id)!!)
            }
            setData(list)
            return this
        }

        fun setDataStrings(vararg data: String): Builder {
            setData(listOf(*data))
            return this
        }

        fun setOnItemClickListener(listener: OnItemClickListener<out Any>?): Builder {
            // The listener is cast without a check. Its type argument must match the items passed
            // to setData, or a ClassCastException appears when a click is delivered.
            this.listener = listener as OnItemClickListener<Any?>?
            return this
        }

        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            // Dismissal happens before the callback, so the listener runs after the popup has
            // closed but still gets it from getPopup().
            if (autoDismiss) {
                dismiss()
            }
            if (listener == null) {
                return
            }
            // The adapter position is used directly as the item index.
            listener!!.onItemClick(getPopup(), position, adapter.getItem(position))
        }
    }

}
