/*
 * A QR-code scanning screen built on HMS Scan Kit. It takes a code either from a live camera
 * preview or from a photo picked out of the gallery, and sends it to one of two endpoints
 * depending on the scan type passed in the Intent. Both input paths end in submitScanResult. That
 * method pauses continuous scanning and shows a HintDialog on success, whose listener finishes the
 * activity. On a failed request it resumes scanning. The RemoteView and the scan-line animator are
 * created lazily and follow the activity lifecycle through the overridden callbacks.
 */
package com.calnelix.yxt.ui.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import aop.Log
import aop.SingleClick
import app.ui.AppActivity
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.huawei.hms.ml.scan.HmsScanBase
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseScanApi
import com.calnelix.yxt.http.api.ScanApi
import com.calnelix.yxt.http.api.SubscribeScanApi
import com.calnelix.yxt.http.model.HttpData
import app.dialogs.HintDialog
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import okhttp3.Call
import java.io.IOException

class ScanHwActivity : AppActivity() {
    companion object Starter {


        // 扫码返回
        private const val REQUEST_CODE_PICK = 4371

        // 扫描框宽高（dp）
        private const val BOX_SIZE_DP = 240

        /**
         * Intent extra keys read back in initView; a missing extra reads as 0.
         */
        const val SCAN_TYPE_KEY = "scanType"
        const val ID_KEY  = "id"

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android refuses
         * to start an activity from such a context without it.
         */
        @Log
        fun start(context: Context, type: Int, id: Int) {
            val intent = Intent(context, ScanHwActivity::class.java)
            intent.putExtra(SCAN_TYPE_KEY, type)
            intent.putExtra(ID_KEY, id)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Each lazy view caches its first findViewById result, including null, so every use goes
     * through safe calls.
     */
    private  val scanContainer: ViewGroup? by lazy { findViewById(R.id.scan_view)  }
    private val flashText: TextView? by lazy { findViewById(R.id.tv_scan_card_flush)}
    private val albumText: TextView? by lazy {findViewById(R.id.tv_scan_card_alum)}
    private val hintText: TextView? by lazy { findViewById(R.id.tv_scan_card_hint)}

    private  val scanAreaView: ImageView? by  lazy {findViewById(R.id.iv_scan_area)}
    private  val scanLineView: ImageView? by  lazy {findViewById(R.id.iv_scan_line)}


    /**
     * Any scanType other than ScanApi.TYPE_COURSE, including the default 0, takes the subscribe
     * sign-in branch of submitScanResult.
     */
    private var scanType:Int=0
    private var targetId:Int=0

    /**
     * Built in initRemoteView during onCreate; the lifecycle overrides forward to it only if it
     * exists.
     */
    private var remoteView: RemoteView? = null

    /**
     * Stays null until the first global layout after onResume, so the onStart and onPause calls on
     * it do nothing before then.
     */
    var lineAnimator: ValueAnimator? = null
    /**
     * Tracked locally because switchLight only toggles; this flag picks which icon to show and
     * starts off, matching an unlit torch.
     */
    private var flashOn = false
    private fun submitScanResult(result:String){
        // Continuous scanning keeps firing results, so it is paused while one request runs;
        // resumeScan in the failure callback restarts it so the user can try again.
        pauseScan()
        if(scanType == ScanApi.TYPE_COURSE){//  课程打卡
            EasyHttp.get(this).api(CourseScanApi().apply {
                setCode(result)
            }).request(object : HttpCallback<HttpData<ScanApi.Bean>>(this) {

                override fun onSucceed(data: HttpData<ScanApi.Bean>?) {
                    // The success text is shown only when data is present and isStartCourse is
                    // false; a null body or isStartCourse true shows the repeat message instead.
                    val des=if (scanType == ScanApi.TYPE_COURSE) {
                        if (data!=null&&data.data!=null&&!data.data!!.isStartCourse)  resources.getString(R.string.scan_course_success)
                        else resources.getString(R.string.scan_course_repeat)
                    }  else  ""
                    HintDialog.Builder(this@ScanHwActivity).setMessage(des).setConfirmText(getString(R.string.common_define))
                        .setCancelText(null)
                        .setListener(CourseFinishListener(this@ScanHwActivity))
                        .create()
                        .show()
                }
                override fun onEnd(call: Call?) {
                    super.onEnd(call)
                }
                // Scanning stays paused after a success, since the dialog ends the activity, but a
                // failed request restarts it here.
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    resumeScan()
                }
                override fun onStart(call: Call?) {

                }
            })
        } else{//  预约扫码签到
            EasyHttp.get(this).api(SubscribeScanApi().apply {
                // The target id and the scanned text are joined with a pipe, e.g. targetId 12 and
                // code "abc" give "12|abc".
                setCode("$targetId|$result")
            }).request(object : HttpCallback<HttpData<Boolean>>(this) {

                override fun onSucceed(data: HttpData<Boolean>?) {

                    // Only an explicit true counts as success; false, a null body or null data all
                    // show the failure text.
                    val des=if (data!=null&&data.data==true) resources.getString(R.string.subscribe_scan_sign_success)
                    else resources.getString(R.string.subscribe_scan_sign_fail)
                    HintDialog.Builder(this@ScanHwActivity).setMessage(des).setConfirmText(getString(R.string.common_define))
                        .setCancelText(null)
                        .setListener(SubscribeFinishListener(this@ScanHwActivity))
                        .create()
                        .show()
                }
                override fun onEnd(call: Call?) {
                    super.onEnd(call)
                }
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    resumeScan()
                }
                override fun onStart(call: Call?) {

                }
            })
        }
    }
    /**
     * 播放扫描线动画
     */
    private fun startLineAnimation() {
        // Waits for a layout pass so that the view bounds and the line height are measured before
        // the travel distance is computed.
        scanAreaView?.viewTreeObserver?.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{

            override fun onGlobalLayout() {
                // onResume calls this on every resume, so this null check keeps a single animator;
                // later calls just add a listener that removes itself.
                if (lineAnimator == null) {
                    // Travel is the scan-area height minus the line height, e.g. 720 px area and
                    // 20 px line animate topMargin from 0 to 700.
                    lineAnimator =
                        ValueAnimator.ofInt(0, scanAreaView!!.bottom - scanAreaView!!.top -  scanLineView!!.height)
                    lineAnimator?.repeatCount = ValueAnimator.INFINITE
                    // REVERSE with INFINITE repeats sweeps the line down and back up forever, 3 s
                    // per pass.
                    lineAnimator?.repeatMode = ValueAnimator.REVERSE
                    lineAnimator?.duration = 3000
                    lineAnimator?.interpolator = LinearInterpolator()
                    lineAnimator?.addUpdateListener { animation ->
                        val layoutParams =  scanLineView?.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.topMargin = animation.animatedValue as Int
                        scanLineView?.layoutParams = layoutParams
                    }
                    lineAnimator?.start()
                }
            // Removed after the first callback whether or not an animator was made, so later
            // layouts do not rerun this.
            scanAreaView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })

    }




    /**
     * 创建 RemoteView，识别区域为屏幕中央 240dp × 240dp 的正方形
     */
    private fun initRemoteView(savedInstanceState: Bundle?) {
        // dp 与 px 的转换
        val density = resources.displayMetrics.density
        val dm = resources.displayMetrics
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels


        // 这里设置扫描区域为 240*240
        val scanFrameSize = (BOX_SIZE_DP * density).toInt()
        // The box is centred on the full screen in pixels, e.g. density 3.0 gives 720 px; on a
        // 1080×2340 screen that is left 180, right 900, top 810, bottom 1530.
        val scanFrameRect =  Rect()
        scanFrameRect.left = screenWidth / 2 - scanFrameSize / 2
        scanFrameRect.right = screenWidth / 2 + scanFrameSize / 2
        scanFrameRect.top = screenHeight / 2 - scanFrameSize / 2
        scanFrameRect.bottom = screenHeight / 2 + scanFrameSize / 2
        // Continuous scan keeps delivering results while active, which is why submitScanResult
        // pauses it.
        remoteView = RemoteView.Builder()
            .setContext(this)
            .setBoundingBox(scanFrameRect)
            .setFormat(HmsScanBase.QRCODE_SCAN_TYPE)
            .setContinuouslyScan(true)
            .build()
        // The flash control is only ever made visible here, when the kit reports low light;
        // nothing hides it again.
        remoteView?.setOnLightVisibleCallback { visible ->
            if (visible) {
                flashText?.visibility= View.VISIBLE
            }
        }
        // Only the first decoded code is used, and empty or null values are ignored so no request
        // is sent.
        remoteView?.setOnResultCallback{ result -> //Deal with the result after scanning the QR code
            if (result != null && result.isNotEmpty() && result[0] != null && !TextUtils.isEmpty(result[0].originalValue)) {
              submitScanResult(result[0].originalValue)
            }
        }
        // RemoteView must receive the activity lifecycle, starting with onCreate, before its
        // camera preview works.
        remoteView?.onCreate(savedInstanceState)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Fills the container; if scan_view was not found, the safe call skips this and no preview
        // is shown.
        scanContainer?.addView( remoteView, params)
    }

    private fun pauseScan() {
        remoteView?.pauseContinuouslyScan()
    }

    private fun resumeScan() {
        remoteView?.resumeContinuouslyScan()
    }


    override fun getLayoutId(): Int {
        return R.layout.scan_hw_activity
    }

    override fun  initView() {
        scanType=intent.getIntExtra(SCAN_TYPE_KEY, 0)
        targetId=intent.getIntExtra(ID_KEY, 0)
        // The hint switches between course and piano text using the same test as submitScanResult.
        hintText?.text =resources.getString(if (scanType == ScanApi.TYPE_COURSE) R.string.scan_hint_course else R.string.scan_hint_piano)
    }

    override fun initData() {
        setOnClickListener(flashText,albumText)
    }
    /**
     * Get photos from the album and parse
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results from other requests, or a cancelled pick, are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK) {
            try {
                val bitmap =
                    MediaStore.Images.Media.getBitmap(contentResolver, data!!.data)
                // Photo mode tells the decoder it is reading a still image rather than camera
                // frames.
                val options = HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create()

                val result =
                    ScanUtil.decodeWithBitmap(
                        this,
                        bitmap,
                        options
                    )
                // 识别成功
                if (result != null && result.isNotEmpty() && result[0] != null && !TextUtils.isEmpty(
                        result[0].getOriginalValue()
                    )
                ) {
                    val scanResult = result[0].originalValue
                    // A gallery code goes through the same path, so it also pauses the live scan.
                    submitScanResult(scanResult)
                }
            } catch (e: IOException) {
                // Only IOException from loading the bitmap is caught; a null data Intent still
                // throws from the !! above.
                e.printStackTrace()
            }
        }
    }

    @SingleClick // 避免快速点击
    override fun onClick(view: View) {
        if (view == flashText) {
            remoteView?.switchLight()
            flashOn=!flashOn
            val drawable: Drawable? =
                    getDrawable(if (flashOn) R.drawable.scan_flush_open_ic else R.drawable.scan_flush_ic)
            // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic
            // minimum size is applied first.
            drawable?.setBounds(
                0, 0, drawable.minimumWidth,
                drawable.minimumHeight
            )
            //  画在哪儿  左、上、右、下 四个边，分别进行 设置
            flashText?.setCompoundDrawables(null, drawable, null, null);

        }else  if (view == albumText) {
            val intent =
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
            // The picked image comes back in onActivityResult under REQUEST_CODE_PICK.
            startActivityForResult(intent, REQUEST_CODE_PICK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The RemoteView is created after the base onCreate has run, so the lazy container lookup
        // happens afterwards.
        initRemoteView(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()
        // Cancelling after the RemoteView is destroyed stops the infinite animation from updating
        // a dead view.
        lineAnimator?.cancel()
    }
    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
        lineAnimator?.pause()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
        lineAnimator?.resume()
        // Runs after resume so that the first resume creates the animator once layout completes.
        startLineAnimation()
    }

    override fun onStart() {
        super.onStart()
        remoteView?.onStart()
        // This restarts an existing animator from its beginning each time the activity comes back
        // to the foreground.
        lineAnimator?.start()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

}
