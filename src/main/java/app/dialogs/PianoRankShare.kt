/*
 * Shows a dialog with a student's practice summary: term hours, daily average minutes and rank.
 * The user can share a picture of the scrolling content to WeChat or Moments, or save it as a PNG.
 * The picture is captured from the scroll view on the first share or save click and kept in
 * shareBitmap, so later clicks reuse that same image. The dialog is its own share callback and
 * turns each result, error or cancel into a toast.
 */
package app.dialogs

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import aop.SingleClick
import app.base.BaseDialog
import app.keysub.ImageSaver
import app.school.SpanBuilder
import com.hjq.toast.ToastUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMImage
import com.calnelix.yxt.R
import share.ShareCallbacks
import share.ShareHelper
import share.SharePlatform

class PianoRankShare {
    class ShareDialog(private val activity: Activity): BaseDialog.Builder<ShareDialog>(activity), ShareCallbacks.ShareCallback {
        val closeButton by lazy { findViewById<ImageView>(R.id.iv_piano_rank_share_close) }

        val scrollView by lazy { findViewById<NestedScrollView>(R.id.sl_piano_rank_share) }

        val summaryView by lazy { findViewById<TextView>(R.id.tv_piano_rank_share_content) }

        val wechatView by lazy { findViewById<TextView>(R.id.tv_piano_rank_share_wechat) }

        val momentView by lazy { findViewById<TextView>(R.id.tv_piano_rank_share_moment) }

        val saveView by lazy { findViewById<TextView>(R.id.tv_piano_rank_share_save) }

        /**
         * Cached capture, filled on the first share or save click and never recaptured afterwards.
         * Because it is public, a caller can assign an image in advance to skip the capture.
         */
        var shareBitmap: Bitmap? = null

        /**
         * Only the close button reads this flag. When it is false, the close button does nothing,
         * since touches outside are also disabled in init.
         */
        private var autoDismiss = true

        /**
         * The same ShareAction is reused for every share, and withMedia is called on it again at
         * each share click.
         */
        private val shareAction = ShareAction(activity)

        init {
            setContentView(R.layout.piano_rank_share_dialog)
            setCanceledOnTouchOutside(false)
            setOnClickListener(closeButton, wechatView, momentView, saveView)
        }

        fun setAutoDismiss(autoDismiss: Boolean): ShareDialog {
            this.autoDismiss = autoDismiss
            return this
        }

        /**
         * If name is null, the summary text becomes null. Otherwise the other three values must be
         * non-null, or the !! operators throw. Each of the three numbers is set to the sp_20
         * dimension's pixel size, so for example "120", "35" and "3" stand out from the
         * surrounding text.
         */
        fun setSummary(name: String?, pianoCount: String?, dayPianoCount: String?, rankStr: String?): ShareDialog {
            summaryView?.text = name?.let {
                SpanBuilder()
                    .append(it)
                    .append(" 同学：\n")
                    .append("        您本学期累计练琴时长 ")
                    .append(pianoCount!!).size(resources.getDimensionPixelSize(R.dimen.sp_20)).endStyle()
                    .append(" 小时，平均每天练琴时长 ")
                    .append(dayPianoCount!!).size(resources.getDimensionPixelSize(R.dimen.sp_20)).endStyle()
                    .append(" 分钟，目前排名 ")
                    .append(rankStr!!).size(resources.getDimensionPixelSize(R.dimen.sp_20)).endStyle()
                    .append(" 位！")
                    .build()
            }
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            super.onClick(view)
            if (view == closeButton) {
                if (autoDismiss)
                    dismiss()
                return
            } else if (view == wechatView) {
                // On the first share click the scroll view is drawn into a bitmap. The same bitmap
                // is used for both the full image and its thumbnail.
                if (shareBitmap == null)
                    shareBitmap = captureView(scrollView)
                val shareImage = UMImage(activity, shareBitmap)
                shareImage.setThumb(UMImage(activity, shareBitmap))
                shareAction.withMedia(shareImage)
                // Packages whose name contains ".debug" show a toast and return before
                // ShareHelper.share runs. The media has already been attached to shareAction by
                // this point.
                if (context.packageName.contains(".debug")) {
                    ToastUtils.show("当前 buildType 不支持进行微信分享")
                    return
                }
                ShareHelper.share(getActivity(), SharePlatform.WECHAT, shareAction, this)
                return
            } else if (view == momentView) {
                if (shareBitmap == null)
                    shareBitmap = captureView(scrollView)
                val shareImage = UMImage(activity, shareBitmap)
                shareImage.setThumb(UMImage(activity, shareBitmap))
                shareAction.withMedia(shareImage)
                if (context.packageName.contains(".debug")) {
                    ToastUtils.show("当前 buildType 不支持进行微信分享")
                    return
                }
                ShareHelper.share(getActivity(), SharePlatform.CIRCLE, shareAction, this)
                return
            } else if (view == saveView) {
                if (shareBitmap == null)
                    shareBitmap = captureView(scrollView)
                // Saving and the success toast are skipped when capture returns null. The top
                // activity is the one this dialog shows over.
                if (shareBitmap != null) {
                    // Saves the image under a fixed file name, at quality 100, with the app name
                    // passed as the last string argument.
                    ImageSaver.save(shareBitmap!!, activity,
                        "练琴排行榜.png", resources.getString(R.string.app_name), 100)
                    ToastUtils.show("保存成功")
                }
                return
            }
        }

        override fun onError(platform: SharePlatform?, t: Throwable) {
            ToastUtils.show(t.message)
        }

        override fun onResult(platform: SharePlatform?) {
            ToastUtils.show("分享成功")
        }

        override fun onCancel(platform: SharePlatform?) {
            ToastUtils.show("分享取消")
        }

        // Draws the view into a bitmap as tall as all of its children together
        fun captureView(view: ViewGroup?): Bitmap? {
            // Sums the heights of the direct children rather than using the view's own height, so
            // content scrolled out of sight is included. For example, children of 600 and 400
            // pixels give a 1000-pixel-tall bitmap as wide as the view. A view with zero total
            // height, such as one not yet laid out, returns null.
            var totalHeight = 0
            if (view != null) {
                for (i in 0 until view.childCount) {
                    totalHeight += view.getChildAt(i).height
                }
                if (totalHeight > 0) {
                    // RGB_565 stores two bytes per pixel and no alpha channel, so any transparent
                    // areas come out opaque.
                    val bitmap = Bitmap.createBitmap(view.width, totalHeight, Bitmap.Config.RGB_565)
                    val canvas = Canvas(bitmap)
                    view.draw(canvas)
                    return bitmap
                }
            }
            return null
        }
    }
}
