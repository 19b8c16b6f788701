/*
 * Binds home banner beans into a BaseBannerAdapter. Every page inflates home_banner_item, and
 * Glide loads the bean's picture into iv_home_banner_it, center-cropped and then rounded.
 */
package app.adapter

import android.widget.ImageView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zhpan.bannerview.BaseBannerAdapter
import com.calnelix.yxt.R
import com.calnelix.yxt.http.glide.GlideApp
import com.calnelix.yxt.http.api.HomeBannerApi

/**
 * 首页轮播图
 */
class HomeBannerAdapter:BaseBannerAdapter<HomeBannerApi.Bean>(){

    override fun e(
        holder: ed.e_2<HomeBannerApi.Bean>?,
        data: HomeBannerApi.Bean?,
        position: Int,
        pageSize: Int
    ) {
        // Nothing loads while the holder, its item view or its context is null. CenterCrop runs
        // before RoundedCorners, so the corners are cut on the cropped image. The corner radius is
        // dp_15 converted to whole pixels.
        holder?.itemView?.context?.let { context ->
            GlideApp.with(context)
                .load(data?.picture)
                .transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(context.resources.getDimensionPixelOffset(R.dimen.dp_15))
                    )
                )
                .into(holder.findViewById<ImageView>(R.id.iv_home_banner_it))
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.home_banner_item
    }
}
