/*
 * Full-screen viewer that pages through the image list from its intent with a ViewPager2. start
 * always passes a list of one address or path, and a tap on any page finishes the screen.
 */
package com.calnelix.yxt.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adapter.ImagePreviewAdapter
import app.base.BaseAdapter
import app.ui.AppActivity
import com.calnelix.yxt.R

/**
 * desc   : 查看大图: a picture from an address or a file path, fitted to the screen; a tap closes it
 */
class ImagePreviewActivity : AppActivity(), BaseAdapter.OnItemClickListener {

    private val viewPager: ViewPager2? by lazy { findViewById(R.id.vp_image_preview_pager) }

    override fun getLayoutId(): Int = R.layout.image_preview_activity

    override fun initView() {
        super.initView()
        val adapter = ImagePreviewAdapter(this)
        // A missing list extra reaches the adapter as null.
        adapter.setItems(intent.getStringArrayListExtra(INTENT_KEY_IN_IMAGE_LIST))
        adapter.onItemClickListener = this
        viewPager?.adapter = adapter
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        finish()
    }

    companion object {
        private const val INTENT_KEY_IN_IMAGE_LIST = "imageList"

        fun start(context: Context, url: String) {
            val intent = Intent(context, ImagePreviewActivity::class.java).putStringArrayListExtra(INTENT_KEY_IN_IMAGE_LIST, arrayListOf(url))
            // A context that is not an Activity needs a new task to start the screen.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
