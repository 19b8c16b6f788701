package app.adapter

import android.widget.ImageView
import com.zhpan.bannerview.BaseBannerAdapter
import com.calnelix.yxt.R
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
        // Nothing is drawn when the holder, its view or its context is null.
        holder?.itemView?.context?.let { context ->
            xd.a_2.j(context)
                .q(data?.picture)
                .J0(
                    b5.g_2(
                        l5.l_2(),
                        l5.e0_2(context.resources.getDimensionPixelOffset(R.dimen.dp_15))
                    )
                )
                .k1(holder.findViewById<ImageView>(R.id.iv_home_banner_it))
        }
    }

    /**
     * All pages share one layout whatever the view type.
     */
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.home_banner_item
    }
}
