/*
 * Pages through image strings for preview. Each holder inflates image_preview_item and has Glide
 * load its item string into pv_image_preview, tied to the adapter's context.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.calnelix.yxt.http.glide.GlideApp
import com.calnelix.yxt.R
import app.ui.PagedAdapter

/**
 *    desc   : 图片集预览适配器
 */
class ImagePreviewAdapter(context: Context) : PagedAdapter<String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagePreviewHolder {
        return ImagePreviewHolder()
    }

    inner class ImagePreviewHolder : BaseViewHolder(R.layout.image_preview_item) {

        /**
         * Looked up once, on first use, and then cached for the life of the holder. findViewById
         * can return null, so bind reaches the view through a null check.
         */
        private val photoView by lazy { findViewById<ImageView>(R.id.pv_image_preview) }
        override fun bind(position: Int) {
            // Skipped when the layout has no image view.
            photoView?.let {
                GlideApp.with(context)
                    .load(getItem(position))
                    .into(it)
            }
        }
    }
}
