/*
 * Shows a grid of images, three per row, for multi-selection. Each cell loads its string as a
 * bitmap and ticks its check box when that string is in the caller's selection list.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.PagedAdapter
import com.calnelix.yxt.http.glide.GlideApp
import com.calnelix.yxt.R

/**
 *    desc   : 图片多选列表适配器
 */
class ImageSelectAdapter(context: Context, private val mSelectImages: List<String>) :
    PagedAdapter<String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageSelectHolder {
        return ImageSelectHolder()
    }

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 3)
    }

    inner class ImageSelectHolder : BaseViewHolder(R.layout.image_select_item) {

        private val imageView by lazy { findViewById<ImageView>(R.id.iv_image_select_image) }
        private val checkBoxView by lazy { findViewById<CheckBox>(R.id.cb_image_select_check) }

        override fun bind(position: Int) {
            val imageUrl = getItem(position)
            imageView?.let {
                GlideApp.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .into(it)
            }
            // The check uses string equality, so every cell whose string is in the list shows as
            // checked, duplicates included.
            checkBoxView?.isChecked = mSelectImages.contains(imageUrl)
        }
    }
}
