// Stand-in for the HMS scan kit's RemoteView (a camera device, not available here): a plain view
// that shows no camera, so it reports no scan results and no light; lifecycle calls, the torch and
// pausing continuous scanning are accepted and change nothing that can be seen.
package com.huawei.hms.hmsscankit

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.widget.FrameLayout
import com.huawei.hms.ml.scan.HmsScan

class RemoteView private constructor(context: Context) : FrameLayout(context) {

    fun interface OnLightVisibleCallback {
        fun onVisibleChanged(visible: Boolean)
    }

    fun interface OnResultCallback {
        fun onResult(result: Array<HmsScan>?)
    }

    init {
        setBackgroundColor(Color.BLACK)
    }

    fun setOnLightVisibleCallback(callback: OnLightVisibleCallback?) {}

    fun setOnResultCallback(callback: OnResultCallback?) {}

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}

    fun pauseContinuouslyScan() {}
    fun resumeContinuouslyScan() {}
    fun switchLight() {}

    class Builder {
        private var context: Context? = null

        fun setContext(context: Context): Builder = apply { this.context = context }
        fun setBoundingBox(rect: Rect?): Builder = this
        fun setFormat(format: Int): Builder = this
        fun setContinuouslyScan(continuously: Boolean): Builder = this
        fun build(): RemoteView = RemoteView(context ?: error("setContext first"))
    }
}
