/*
 * Shows a single notice whose id arrives in the launching intent. initData fetches the notice by
 * that id and fills in the title, a publish-time line and an HTML body shown in a BrowserView.
 * initView attaches a web client and a chrome client whose overrides have empty bodies, so the
 * base handlers for those page events do not run.
 */
package com.calnelix.yxt.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebView
import android.widget.TextView
import aop.Log
import app.ui.AppActivity
import com.hjq.http.listener.HttpCallback
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.NotifyDetailApi
import com.calnelix.yxt.http.api.NotifyListApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.widget.BrowserView
import com.hjq.http.EasyHttp

class NotifyDetailActivity : AppActivity() {
    companion object{
        const val EXTRA_ID        = "id"

        @Log
        fun start(context: Context, id:Int) {
            val intent = Intent(context, NotifyDetailActivity::class.java)
            intent.putExtra(EXTRA_ID, id)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
    private var noteId: Int? = 0
    val titleView by lazy {findViewById<TextView?>(R.id.tv_notify_detail_title)}
    val timeView  by lazy {findViewById<TextView?>(R.id.tv_notify_detail_time)}
    val webView   by lazy {findViewById<BrowserView?>(R.id.wv_notify_detail)}

    override fun getLayoutId(): Int {
        return R.layout.notify_detail_activity
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initData() {
        // A missing extra gives 0, and that 0 is still sent as the id in the request.
        noteId = getIntent().getIntExtra(EXTRA_ID, 0)
        EasyHttp.get(this).api(NotifyDetailApi().apply { setId(noteId!!) }).request(object: HttpCallback<HttpData<NotifyListApi.Bean.ListBean>?>(this) {
            override fun onSucceed(data: HttpData<NotifyListApi.Bean.ListBean>?) {
                // If either the reply or its data is null, the title is set to null.
                titleView?.setText(if(data==null || data.data ==null) null else data.data!!.heading)
                // The publish-time line is the resource prefix followed by the notice's formatted
                // creation time.
                timeView?.setText(getResources().getString(R.string.msg_publish_on) + if(data==null || data.data ==null) null else data.data!!.getCreateTimeText())
                // The body is loaded only when content is present. A null base URL means relative
                // links in the HTML have no page to resolve against. The !! requires formatHtml to
                // return non-null for any content string.
                data?.data?.content?.let { webView?.loadDataWithBaseURL(null, BrowserActivity.formatHtml(it)!!, "text/html", "UTF-8", null) }
            }
        })
    }

    override fun initView() {
        super.initView()
        // The activity is passed to the BrowserView as its lifecycle owner.
        webView?.setLifecycleOwner(this)
        webView?.let {
            it.setWebClient(DetailWebViewClient()) // 设置网页视图客户端监听
            it.setChromeClient(DetailChromeClient(it)) // 设置网页视图辅助对象
        }
    }

    inner class DetailWebViewClient: BrowserView.BrowserViewClient() {

        /**
         * This override is empty and does not call the base class, so nothing happens when a page
         * starts loading.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {}

        override fun onPageFinished(view: WebView, url: String) {}

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // Load errors are ignored; only an empty task is posted
            post(::doNothing);
        }
        private fun doNothing() {}
    }

    inner class DetailChromeClient(view: BrowserView): BrowserView.BrowserChromeClient(view) {
        /**
         * These overrides are empty and do not call the base class, so progress, icon and title
         * events from the page are ignored.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {}
        override fun onReceivedIcon(view: WebView, icon: Bitmap?) {}
        override fun onReceivedTitle(view: WebView, title: String?) {}
    }
}
