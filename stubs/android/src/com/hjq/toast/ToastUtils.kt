// Stand-in for the Toast helper library (not served): shows a short Toast from any thread.
package com.hjq.toast

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtils {
    private var application: Application? = null
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun show(text: CharSequence?) {
        val context = application ?: return
        if (text.isNullOrEmpty()) return
        handler.post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun show(id: Int) {
        val context = application ?: return
        show(context.getString(id))
    }
}
