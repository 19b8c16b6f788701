package app.course.teacher

import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.action.StatusAction
import app.aop.SingleClick
import app.base.BaseDialog
import app.dialogs.HintDialog
import app.school.AppConfig
import app.ui.BaseFragment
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

/**
 * Teacher profile tab. It loads the user's info when it becomes visible, uploads a new avatar, and
 * logs the user out.
 */
class MineTeacherFragment : BaseFragment<HomeActivity?>(), StatusAction {
    private val statusLayout: StatusLayout? by lazy { findViewById(R.id.sl_mine_studen_hint) }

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

    override fun getStatusLayout(): StatusLayout? {
        return statusLayout
    }

    /**
     * Stays empty until an avatar upload succeeds. Once it is set, onVisible stops reloading the
     * profile.
     */
    private var avatarUrl: String = ""

    override fun getLayoutId(): Int {
        return R.layout.mine_teacher_fragment
    }

    override fun onInitData() {
    }

    override fun registerClickViews() {
        setOnClickListeners(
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
                    AppConfig.aboutUsUrl
                )
            }
            R.id.tv_mine_teacher_user_agreement -> {
                // 用户协议
                BrowserActivity.start(
                    attachActivity!!,
                    AppConfig.userAgreementUrl
                )
            }
            R.id.tv_mine_teacher_private_agreement -> {
                // 隐私政策
                BrowserActivity.start(
                    attachActivity!!,
                    AppConfig.privacyPolicyUrl
                )
            }
            R.id.tv_mine_teacher_pwd -> {
                // 修改密码
                startActivity(PwdUpdateActivity::class.java)
            }
            R.id.tv_mine_teacher_log_off -> {
                // 账号注销
                HintDialog.Builder(attachActivity!!)
                    .setTitle(requireContext().getString(R.string.dialog_log_off_title))
                    .setMessage(requireContext().getString(R.string.dialog_log_off_hint))
                    .setConfirm(getString(R.string.common_define))
                    .setCancel(null)
                    .create()
                    .show()
            }
            R.id.btn_mine_teacher_log_out -> {
                // 退出登录
                HintDialog.Builder(attachActivity!!)
                    .setTitle(requireContext().getString(R.string.dialog_log_out_title))
                    .setMessage(requireContext().getString(R.string.dialog_log_out_hint))
                    .setConfirm(getString(R.string.common_define))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(LogoutDialogListener(this))
                    .create()
                    .show()
            }
        }
    }

    override fun useStatusBar(): Boolean {
        return true
    }

    override fun isImmersive(): Boolean {
        return true
    }

    override fun onVisible() {
        super.onVisible()

        // 已经上传过头像时，不再重新获取信息
        if (avatarUrl.isNotEmpty()) {
            return
        }

        // The loading indicator only appears while the name is still blank, on the first load.
        // Later reloads refresh the fields without it.
        if (nameView?.text.toString().isEmpty()) {
            // 可见的时候加载数据
            showLoading()
        }

        ja.b_2.f(this)
            .d(UserInfoApi())
            .s(object : qa.a_2<HttpData<UserLocalData>>(this) {
                override fun N0(e: Exception?) {
                    super.N0(e)
                    dismissLoading()
                    if (e is oa.k_2) {
                    }
                }

                override fun I(data: HttpData<UserLocalData>?) {
                    dismissLoading()
                    // The response is saved before any field is read, because every field below
                    // reads from UserLocalData.current(). If the response has no data, the
                    // previously stored values are shown.
                    data?.data?.save()
                    avatarView?.let {
                        xd.a_2.l(this@MineTeacherFragment)
                            .q(UserLocalData.current().avatarUrl)
                            .J0(b5.g_2(l5.l_2(), l5.n_2()))
                            .k1(it)
                    }
                    nameView?.text = UserLocalData.current().name
                    phoneView?.text = UserLocalData.current().phone
                    schoolView?.text = UserLocalData.current().school
                    // The job number is shown in the grade view as label, colon, then number.
                    gradeView?.text = requireContext().getString(R.string.common_job_number) + requireContext().getString(R.string.common_colon) + UserLocalData.current().jobNumber
                    majorView?.text = UserLocalData.current().major
                    faceView?.visibility = if (UserLocalData.current().hasFace()) View.VISIBLE else View.GONE
                    // This must run after faceView's visibility is set, since the divider copies
                    // it. It throws if faceView is missing from the layout.
                    faceLineView?.visibility = faceView?.visibility!!
                    // The change-password entry only appears when a private domain is configured.
                    pwdView?.visibility = if (AppConfig.hasPrivateDomain()) View.VISIBLE else View.GONE
                    // The divider copies pwdView's visibility, so it must stay after the line
                    // above.
                    pwdLineView?.visibility = pwdView?.visibility!!
                }
            })
    }

    class AvatarPickCallback(private val fragment: MineTeacherFragment) : ImageSelectActivity.OnPhotoSelectListener {
        override fun onSelected(data: MutableList<String>) {
            // Only the first selected image is used. An empty list would throw here.
            fragment.startAvatarCrop(File(data[0]))
        }
    }

    class LogoutDialogListener(private val fragment: MineTeacherFragment) : HintDialog.Listener {
        override fun onConfirmClick(dialog: BaseDialog?) {
            ja.b_2.j(fragment)
                .d(LogoutApi())
                .s(LogoutCallback(fragment))
        }

        /**
         * Local user data is cleared only when the logout request succeeds. On failure the user
         * stays logged in.
         */
        class LogoutCallback(private val fragment: MineTeacherFragment) : qa.a_2<HttpData<Boolean?>?>(fragment) {
            override fun N0(e: Exception?) {
                super.N0(e)
            }
            override fun I(data: HttpData<Boolean?>?) {
                // Stored user data is cleared before the login screen starts, so the login screen
                // opens without the old session's data.
                UserLocalData.clear()
                LoginActivity.start(fragment.attachActivity!!, null, null)
                fragment.attachActivity?.finish()
            }
        }
    }

    private fun startAvatarCrop(file: File) {
        ImageCropActivity.start(
            attachActivity!!, file, 1, 1,
            object : ImageCropActivity.Callback {
                override fun onSucceed(fileUri: Uri, fileName: String) {
                    var cropFile: File
                    // From Q onward the crop result arrives as a Uri, so it is turned into a File
                    // through ra.e_2 instead of a direct path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // 如果是以 Uri 的形式返回的，那么就不能用传统的 File 文件来写入了
                        cropFile = ra.e_2(context, fileUri, fileName)
                    } else {
                        // 直接从 Uri 中转换成文件对象
                        try {
                            cropFile = File(URI(fileUri.toString()))
                        } catch (e: URISyntaxException) {
                            e.printStackTrace()
                            // If the Uri string is not a valid URI, it is used as a plain file
                            // path.
                            cropFile = File(fileUri.toString())
                        }
                    }
                    // The cropped file is temporary, so it is deleted once the upload succeeds.
                    uploadAvatar(cropFile, true)
                }
                override fun onError(details: String) {
                    // Here the original, uncropped image is uploaded. It is never deleted, because
                    // it belongs to the user's selection.
                    uploadAvatar(file, false)
                }
            }
        )
    }

    private fun uploadAvatar(file: File, delete: Boolean) {
        ja.b_2.j(this)
            .d(UpdateAvatarApi().also{it.setAvatarFile(file)})
            .s(object : qa.a_2<HttpData<String?>>(this) {
                override fun I(data: HttpData<String?>) {
                    // Throws if the server reports success with no URL. Setting this value stops
                    // later profile reloads in onVisible.
                    avatarUrl = data.data!!
                    avatarView?.let {
                        xd.a_2.l(this@MineTeacherFragment)
                            .q(avatarUrl)
                            .J0(b5.g_2(l5.l_2(), l5.n_2()))
                            .k1(it)
                    }
                    // The file is deleted only on success. If the upload fails, the file is left
                    // on disk.
                    if (delete) {
                        file.delete()
                    }
                }
            })
    }

    companion object {
        fun newInstance(): MineTeacherFragment {
            return MineTeacherFragment()
        }
    }
}
