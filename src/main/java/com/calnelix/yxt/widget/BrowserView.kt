/*
 * WebView that turns on JavaScript and DOM storage when built. Once given an owner through
 * setLifecycleOwner, it pauses, resumes and destroys itself on that owner's events. setWebClient
 * and setChromeClient accept only the two open client classes here, whose overrides do nothing, so
 * screens override just the parts they need.
 */
package com.calnelix.yxt.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * desc   : 基于原生 WebView 封装: JavaScript on, follows its owner's lifecycle (pause, resume,
 *          destroy)
 */
class BrowserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs), LifecycleEventObserver {

    init {
        @SuppressLint("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    fun setLifecycleOwner(owner: LifecycleOwner) {
        // Without this call, the view gets no lifecycle events and never destroys itself.
        owner.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            Lifecycle.Event.ON_DESTROY -> {
                // The observer is removed before destroy so that no further events reach a
                // destroyed view.
                source.lifecycle.removeObserver(this)
                stopLoading()
                destroy()
            }
            else -> {}
        }
    }

    fun setWebClient(client: BrowserViewClient) {
        webViewClient = client
    }

    fun setChromeClient(client: BrowserChromeClient) {
        webChromeClient = client
    }

    /** Page start, finish and error of the view. */
    open class BrowserViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {}

        override fun onPageFinished(view: WebView, url: String) {}

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {}
    }

    /** Progress, icon and title of the page shown in [view]. */
    open class BrowserChromeClient(protected val view: BrowserView) : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {}

        override fun onReceivedIcon(view: WebView, icon: Bitmap?) {}

        override fun onReceivedTitle(view: WebView, title: String?) {}
    }
}
