/*
 * Onboarding pages: the items are drawable resource ids, and each holder shows its id in the root
 * view of guide_item.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.calnelix.yxt.R
import app.ui.PagedAdapter

/**
 *    desc   : 引导页 item
 */
class GuideAdapter(context: Context) : PagedAdapter<Int>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideHolder {
        return GuideHolder()
    }

    inner class GuideHolder : BaseViewHolder(R.layout.guide_item) {

        /**
         * The root view of guide_item must itself be an ImageView, or this cast throws on first
         * bind.
         */
        private val image: ImageView by lazy { getItemView() as ImageView }

        override fun bind(position: Int) {
            // 根据索引设置不同的引导页
            image.setImageResource(getItem(position))
        }
    }
}
