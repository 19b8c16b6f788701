// Stand-in for Umeng's share SDK (com.umeng.socialize, not served): the picture handed to the share
// service, with its thumbnail.
package com.umeng.socialize.media

import android.content.Context
import android.graphics.Bitmap

class UMImage(val context: Context, val bitmap: Bitmap?) {
    private var thumbnail: UMImage? = null

    fun setThumb(thumb: UMImage) {
        thumbnail = thumb
    }
}
