/*
 * Shows the signed-in teacher's profile on a "mine" screen and routes its menu taps to other
 * activities, dialogs and HTTP calls. Each onResume fetches UserInfoApi, saves the result into the
 * UserLocalData singleton and then fills the views from that singleton, so the save must come
 * first. Tapping the avatar picks an image, crops it and uploads it with UpdateAvatarApi, and the
 * returned URL updates both the singleton and the image view. Confirming the log-out dialog posts
 * LogoutApi and, on success, clears the stored user and token before opening the login screen.
 */
package app.course.teacher

import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import action.StatusAction
import aop.SingleClick
import app.base.BaseDialog
import app.dialogs.HintDialog
import app.school.AppConfig
import app.ui.AppPresenter
import com.hjq.shape.view.ShapeTextView
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.LogoutApi
import com.calnelix.yxt.http.api.UpdateAvatarApi
import com.calnelix.yxt.http.api.UserInfoApi
import com.calnelix.yxt.http.model.HttpData
import com.calnelix.yxt.http.model.UserLocalData
import com.calnelix.yxt.ui.activity.BrowserActivity
import com.calnelix.yxt.ui.activity.FaceActivity
import com.calnelix.yxt.ui.activity.FeedBackActivity
import com.calnelix.yxt.ui.activity.HomeActivity
import com.calnelix.yxt.ui.activity.ImageCropActivity
import com.calnelix.yxt.ui.activity.ImageSelectActivity
import com.calnelix.yxt.ui.activity.LoginActivity
import com.calnelix.yxt.ui.activity.PwdUpdateActivity
import com.calnelix.yxt.widget.StatusLayout
import java.io.File
import java.net.URI
import java.net.URISyntaxException
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.calnelix.yxt.http.glide.GlideApp
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.http.model.FileContentResolver
import exceptions.LoginExpiredException

class MineTeacherFragment : AppPresenter<HomeActivity>(), StatusAction {
    /**
     * The renamed JVM getter stops the delegated property's own getStatusLayout accessor from
     * clashing with the getStatusLayout() override below.
     */
    @get:JvmName("hintLayout")
    private val statusLayout: StatusLayout? by lazy { findViewById(R.id.sl_mine_studen_hint) }

    /**
     * Like the other view fields, this is looked up once on first access, so it must not be read
     * before the layout exists; a missing id leaves it null and every use below skips it through a
     * safe call.
     */
    private val avatarView: ImageView? by lazy { findViewById(R.id.iv_mine_teacher_avatar) }

    private val nameView: TextView? by lazy { findViewById(R.id.tv_mine_teacher_name) }

    private val phoneView: TextView? by lazy { findViewById(R.id.tv_mine_teacher_phone) }

    private val schoolView: ShapeTextView? by lazy { findViewById(R.id.tv_mine_teacher_school) }

    private val gradeView: TextView? by lazy { findViewById(R.id.tv_mine_teacher_grade) }

    private val majorView: TextView? by lazy { findViewById(R.id.tv_mine_teacher_major) }

    private val faceView: TextView? by lazy { findViewById(R.id.tv_mine_teacher_face) }

    private val faceLineView: View? by lazy { findViewById(R.id.line_mine_teacher_face) }

    private val feedView: TextView? by lazy { findViewById(R.id.tv_mine_teacher_feed) }

    private val aboutView: TextView? by lazy { findViewById(R.id.tv_mine_teacher_about) }

    private val userAgreementView: TextView? by lazy { findViewById(R.id.tv_mine_teacher_user_agreement) }

    private val privateAgreementView: TextView? by lazy { findViewById(R.id.tv_mine_teacher_private_agreement) }

    private val pwdView: TextView? by lazy { findViewById(R.id.tv_mine_teacher_pwd) }

    private val pwdLineView: View? by lazy { findViewById(R.id.line_mine_teacher_pwd) }

    private val logOffView: TextView? by lazy { findViewById(R.id.tv_mine_teacher_log_off) }

    private val logOutButton: Button? by lazy  { findViewById(R.id.btn_mine_teacher_log_out) }

    /**
     * Gives StatusAction the hint layout that showLoading and showComplete act on.
     */
    override fun getStatusLayout(): StatusLayout? {
        return statusLayout
    }

    /**
     * Stays empty until an avatar upload succeeds, and is cleared again once the new avatar shows;
     * while it is set, the reload in onResume is skipped.
     */
    private var avatarUrl: String = ""

    override fun getLayoutId(): Int {
        return R.layout.mine_teacher_fragment
    }

    override fun initData() {
    }

    /**
     * Every tappable row sends its taps to onClick; the profile text views are only written to and
     * get no listener.
     */
    override fun initView() {
        setOnClickListener(
            avatarView,
            faceView,
            feedView,
            aboutView,
            userAgreementView,
            privateAgreementView,
            pwdView,
            logOffView,
            logOutButton
        )
    }

    @SingleClick
    override fun onClick(view: View) {
        // Branches on the view id. Each branch except the two dialogs leaves for another screen,
        // and those screens need a host activity, hence the attachActivity!! calls.
        when (view.id) {
            R.id.iv_mine_teacher_avatar -> {
                // 选择头像
                ImageSelectActivity.start(
                    attachActivity!!,
                    AvatarPickCallback(this)
                )
            }
            R.id.tv_mine_teacher_face -> {
                // 人脸信息管理
                startActivity(FaceActivity::class.java)
            }
            R.id.tv_mine_teacher_feed -> {
                // 意见反馈
                startActivity(FeedBackActivity::class.java)
            }
            R.id.tv_mine_teacher_about -> {
                // 关于我们
                BrowserActivity.start(
                    attachActivity!!,
                    AppConfig.instance.aboutUsUrl
                )
            }
            R.id.tv_mine_teacher_user_agreement -> {
                // 用户协议
                BrowserActivity.start(
                    attachActivity!!,
                    AppConfig.instance.userAgreementUrl
                )
            }
            R.id.tv_mine_teacher_private_agreement -> {
                // 隐私政策
                BrowserActivity.start(
                    attachActivity!!,
                    AppConfig.instance.privacyPolicyUrl
                )
            }
            R.id.tv_mine_teacher_pwd -> {
                // 修改密码
                startActivity(PwdUpdateActivity::class.java)
            }
            // Only shows a titled message with a confirm button; no listener is attached here, so
            // no request is sent from this branch.
            R.id.tv_mine_teacher_log_off -> {
                // 账号注销
                HintDialog.Builder(attachActivity!!)
                    .setTitle(requireContext().getString(R.string.dialog_log_off_title))
                    .setMessage(requireContext().getString(R.string.dialog_log_off_hint))
                    .setConfirmText(getString(R.string.common_define))
                    .setCancelText(null)
                    .create()
                    .show()
            }
            // Nothing is sent until the user confirms; LogoutDialogListener then makes the logout
            // request.
            R.id.btn_mine_teacher_log_out -> {
                // 退出登录
                HintDialog.Builder(attachActivity!!)
                    .setTitle(requireContext().getString(R.string.dialog_log_out_title))
                    .setMessage(requireContext().getString(R.string.dialog_log_out_hint))
                    .setConfirmText(getString(R.string.common_define))
                    .setCancelText(getString(R.string.common_cancel))
                    .setListener(LogoutDialogListener(this))
                    .create()
                    .show()
            }
        }
    }

    override fun isStatusBarEnabled(): Boolean {
        return true
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()

        // 已经上传过头像时，不再重新获取信息
        if (avatarUrl.isNotEmpty()) {
            return
        }

        // The spinner shows only while the name is still blank, which in practice means the first
        // load; later resumes refresh silently over the old values.
        if (nameView?.text.toString().isEmpty()) {
            // 可见的时候加载数据
            showLoading()
        }

        // Because this request is tied to the fragment through the callback's constructor
        // argument, it runs again on every resume and the profile stays current after returning
        // from other screens.
        EasyHttp.get(this)
            .api(UserInfoApi())
            .request(object : HttpCallback<HttpData<UserLocalData>>(this) {
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    // The spinner is hidden on failure as well, so a failed request cannot leave
                    // the loading state on screen.
                    showComplete()
                    if (e is LoginExpiredException) {
                    }
                }

                override fun onSucceed(data: HttpData<UserLocalData>?) {
                    showComplete()
                    // Saving first means every read below goes through UserLocalData.getInstance()
                    // and sees the fresh values; a null body saves nothing and the views show
                    // whatever the singleton already holds.
                    data?.data?.save()
                    avatarView?.let {
                        GlideApp.with(this@MineTeacherFragment)
                            .load(UserLocalData.getInstance().avatar)
                            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                            .into(it)
                    }
                    nameView?.text = UserLocalData.getInstance().name
                    phoneView?.text = UserLocalData.getInstance().phone
                    schoolView?.text = UserLocalData.getInstance().school
                    // Joins three parts: the job-number label, a colon string and the value, for
                    // example label + colon + "1024".
                    gradeView?.text = requireContext().getString(R.string.common_job_number) + requireContext().getString(R.string.common_colon) + UserLocalData.getInstance().jobNumber
                    majorView?.text = UserLocalData.getInstance().major
                    // The face-management row appears only when the stored user has face data
                    // switched on, and its divider on the next line copies that visibility.
                    faceView?.visibility = if (UserLocalData.getInstance().isFaceOpen()) View.VISIBLE else View.GONE
                    faceLineView?.visibility = faceView?.visibility!!
                    // The password row appears only when AppConfig reports a private domain; its
                    // divider mirrors it too.
                    pwdView?.visibility = if (AppConfig.instance.hasPrivateDomain()) View.VISIBLE else View.GONE
                    pwdLineView?.visibility = pwdView?.visibility!!
                }
            })
    }

    /**
     * Holds the fragment so the picker result can be handed back to startAvatarCrop.
     */
    class AvatarPickCallback(private val fragment: MineTeacherFragment) : ImageSelectActivity.OnPhotoSelectListener {
        override fun onSelected(data: MutableList<String>) {
            // Only the first selected path is used, and it goes on to cropping rather than
            // straight to upload.
            fragment.startAvatarCrop(File(data[0]))
        }
    }

    class LogoutDialogListener(private val fragment: MineTeacherFragment) : HintDialog.Listener {
        override fun onConfirm(dialog: BaseDialog?) {
            EasyHttp.post(fragment)
                .api(LogoutApi())
                .request(LogoutCallback(fragment))
        }

        /**
         * Success is taken as proof that the server session has ended; on failure only the base
         * callback's handling runs and the user stays signed in.
         */
        class LogoutCallback(private val fragment: MineTeacherFragment) : HttpCallback<HttpData<Boolean?>?>(fragment) {
            override fun onFail(e: Exception?) {
                super.onFail(e)
            }
            override fun onSucceed(data: HttpData<Boolean?>?) {
                // Stored user data and the token are cleared before the login screen starts, so
                // that screen never sees the old session; the host activity is then finished and
                // the user cannot go back.
                UserLocalData.clear()
                AppConfig.instance.token = null
                LoginActivity.start(fragment.attachActivity!!, null, null)
                fragment.attachActivity?.finish()
            }
        }
    }

    /**
     * The crop result decides which file is uploaded and whether it is deleted afterwards.
     */
    private fun startAvatarCrop(file: File) {
        ImageCropActivity.start(
            attachActivity!!, file, 1, 1,
            object : ImageCropActivity.Callback {
                override fun onSucceed(fileUri: Uri, fileName: String) {
                    var cropFile: File
                    // From Q onward the crop result arrives as a Uri, so it is turned into a File
                    // through FileContentResolver instead of a direct path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // 如果是以 Uri 的形式返回的，那么就不能用传统的 File 文件来写入了
                        cropFile = FileContentResolver(requireContext(), fileUri, fileName)
                    } else {
                        // 直接从 Uri 中转换成文件对象
                        try {
                            cropFile = File(URI(fileUri.toString()))
                        } catch (e: URISyntaxException) {
                            e.printStackTrace()
                            cropFile = File(fileUri.toString())
                        }
                    }
                    // The cropped file is uploaded with delete set to true because it exists only
                    // for this upload.
                    uploadAvatar(cropFile, true)
                }
                override fun onError(details: String) {
                    // If cropping fails, the uncropped original is uploaded instead, with delete
                    // set to false so the user's own picture is kept.
                    uploadAvatar(file, false)
                }
            }
        )
    }

    /**
     * Sends the file as the avatar and, on success, stores the returned URL in the singleton
     * before showing it, so later profile loads already have it.
     */
    private fun uploadAvatar(file: File, delete: Boolean) {
        EasyHttp.post(this)
            .api(UpdateAvatarApi().also{it.setAvatarFile(file)})
            .request(object : HttpCallback<HttpData<String?>>(this) {
                override fun onSucceed(data: HttpData<String?>) {
                    // Throws if the server reports success with no URL.
                    avatarUrl = data.data!!
                    UserLocalData.getInstance().setAvatar(avatarUrl)
                    avatarView?.let {
                        // CenterCrop runs before CircleCrop, so a non-square image is first cut to
                        // the view's shape and then clipped to a circle, the same as in the
                        // profile load.
                        GlideApp.with(this@MineTeacherFragment)
                            .load(avatarUrl)
                            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                            .into(it)
                    }
                    avatarUrl = ""
                    // The file is removed only after the upload succeeds; on failure it stays on
                    // disk.
                    if (delete) {
                        file.delete()
                    }
                }
            })
    }

    companion object {
        /**
         * Creates the fragment with no arguments; everything it shows is loaded in onResume.
         */
        fun newInstance(): MineTeacherFragment {
            return MineTeacherFragment()
        }
    }
}
