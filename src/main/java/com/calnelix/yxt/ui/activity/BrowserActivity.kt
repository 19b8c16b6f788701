/*
 * Screen that loads the address passed in its intent into a BrowserView bound to this screen's
 * lifecycle. The web client hides the progress bar when a page finishes. The chrome client feeds
 * the bar the load progress and copies the page title into the screen title. Back first walks the
 * page history before leaving the screen.
 */
package com.calnelix.yxt.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import app.ui.AppActivity
import com.calnelix.yxt.R
import com.calnelix.yxt.widget.BrowserView

/**
 * desc   : 浏览器界面: shows a page by its address, with the page's title and a progress bar
 */
class BrowserActivity : AppActivity() {

    private val browserView: BrowserView? by lazy { findViewById(R.id.wv_browser_view) }
    private val progressBar: ProgressBar? by lazy { findViewById(R.id.pb_browser_progress) }

    override fun getLayoutId(): Int = R.layout.browser_activity

    override fun initView() {
        super.initView()
        browserView?.let {
            // Ties the view to this screen so that it pauses, resumes and is destroyed along with
            // it.
            it.setLifecycleOwner(this)
            it.setWebClient(object : BrowserView.BrowserViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    progressBar?.visibility = View.GONE
                }
            })
            it.setChromeClient(object : BrowserView.BrowserChromeClient(it) {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progressBar?.progress = newProgress
                }

                override fun onReceivedTitle(view: WebView, title: String?) {
                    // An empty or missing title leaves the current screen title in place.
                    if (!title.isNullOrEmpty()) setTitle(title)
                }
            })
        }
    }

    override fun initData() {
        // Without a url extra, nothing is loaded.
        intent.getStringExtra(INTENT_KEY_URL)?.let { browserView?.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (browserView?.canGoBack() == true) browserView?.goBack() else super.onBackPressed()
    }

    override fun isStatusBarDarkFont(): Boolean = true

    companion object {
        private const val INTENT_KEY_URL = "url"

        fun start(context: Context, url: String?) {
            // A null or empty address opens nothing.
            if (url.isNullOrEmpty()) return
            val intent = Intent(context, BrowserActivity::class.java).putExtra(INTENT_KEY_URL, url)
            // Starting an activity from a context that is not an Activity needs a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** Wraps an HTML fragment from the server into a page that fits the screen's width. */
        fun formatHtml(html: String?): String? {
            if (html == null) return null
            // For example, "<p>hi</p>" becomes a full page with that paragraph as its body; images
            // are scaled down to the screen width and long words wrap. Null stays null.
            return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<style>img{max-width:100%;height:auto}body{margin:0;word-wrap:break-word}</style></head><body>" +
                html + "</body></html>"
        }
    }
}
