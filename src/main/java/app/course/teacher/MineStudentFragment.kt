package app.course.teacher

import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import action.StatusAction
import aop.SingleClick
import app.AppFragment
import base.BaseDialog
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
import app.school.AppConfig
import app.dialogs.HintDialog
import java.io.File
import java.net.URI
import java.net.URISyntaxException

class MineStudentFragment : AppFragment<HomeActivity>() , StatusAction {

    companion object {
        fun create(): MineStudentFragment{
            return MineStudentFragment()
        }
    }

    private val statusLayout: StatusLayout? by lazy { findViewById(R.id.sl_mine_studen_hint) }

    private val avatarView: ImageView? by lazy {  findViewById(R.id.iv_mine_student_avatar) }
    private val gradView: ImageView? by lazy { findViewById(R.id.iv_mine_student_grad) }
    private val nameView: TextView? by lazy {  findViewById(R.id.tv_mine_student_name) }
    private val phoneView: TextView? by lazy {  findViewById(R.id.tv_mine_student_phone) }
    private val schoolView: ShapeTextView? by lazy {  findViewById(R.id.tv_mine_student_school) }
    private val gradeView: TextView? by lazy { findViewById(R.id.tv_mine_student_grade) }
    private val majorView: TextView? by lazy { findViewById(R.id.tv_mine_student_major)}
    private val musicalView: TextView? by lazy {  findViewById(R.id.tv_mine_student_musical) }
    private val faceView: TextView? by lazy { findViewById(R.id.tv_mine_student_face) }
    private val faceLineView: View? by lazy {  findViewById(R.id.line_mine_student_face) }
    private val feedView: TextView? by lazy {  findViewById(R.id.tv_mine_student_feed) }
    private val aboutView: TextView? by lazy {  findViewById(R.id.tv_mine_student_about) }
    private val userAgreementView: TextView? by lazy {  findViewById(R.id.tv_mine_student_user_agreement) }
    private val privateAgreementView: TextView? by lazy {  findViewById(R.id.tv_mine_student_private_agreement)}
    private val pwdView: TextView? by lazy {  findViewById(R.id.tv_mine_student_pwd) }
    private val pwdLineView: View? by lazy { findViewById(R.id.line_mine_student_pwd) }
    private val logOffView: TextView? by lazy {  findViewById(R.id.tv_mine_student_log_off) }
    private val logOutButton: Button? by lazy { findViewById(R.id.btn_mine_student_log_out) }

    private var avatarUrl:String = ""

    override fun getStatusLayout(): StatusLayout? {
        return statusLayout
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_student_fragment
    }

    override fun initData() {
    }

    override fun initView() {
        setOnClickListener(avatarView,faceView,feedView,aboutView,userAgreementView
            ,privateAgreementView,pwdView,logOffView,logOutButton )
    }

    override fun isStatusBarEnabled(): Boolean {
        return true
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun x2() {
        super.x2()
        //获取用户信息
        if(avatarUrl.isNotEmpty()){
            return
        }
        // Shows the loading view only on the first load, while the name is still blank. Later
        // reloads refresh silently. If the view is missing, the text is null, toString() gives
        // "null", and no loading is shown.
        if(nameView?.text.toString().isEmpty()){
            showLoading()
        }

        ja.b_2.f(this)
            .d(UserInfoApi())
            .s(object : qa.a_2<HttpData<UserLocalData?>>(this){
                override fun N0(e: Exception?) {
                    super.N0(e)
                    showComplete()
                    if (e is oa.k_2) {
                    }
                }

                override fun I(data: HttpData<UserLocalData?>?) {
                    //用户信息
                    showComplete()
                    // Must run before the lines below, which read from UserLocalData rather than
                    // from data. If the response has no data, the previously stored values are
                    // shown.
                    data?.getData()?.save()//存储到本地去
                    avatarView?.let {
                        xd.a_2.l(this@MineStudentFragment).q(UserLocalData.getInstance().getAvatar() )
                            .J0(b5.g_2(l5.l_2(), l5.n_2()))
                            .k1(it);
                    }
                    // A null graduate flag counts as not graduated.
                    gradView?.visibility = if(UserLocalData.getInstance().getGraduate() == true) View.VISIBLE else View.GONE
                    nameView?.text = UserLocalData.getInstance().getName()
                    phoneView?.text = UserLocalData.getInstance().getPhone()
                    schoolView?.text = UserLocalData.getInstance().getSchool()
                    // Built as "<grade label><colon><grade>  <number label><colon><number>", with
                    // two spaces between the parts.
                    gradeView?.text = m1().getString(R.string.common_grade) + m1().getString(R.string.common_colon) +UserLocalData.getInstance().getGrade()+"  "+m1().getString(R.string.common_student_number)+m1().getString(R.string.common_colon) + UserLocalData.getInstance().getStudentNumber()
                    majorView?.text = UserLocalData.getInstance().getMajor()
                    musicalView?.text = UserLocalData.getInstance().getMusical()
                    faceView?.visibility = if(UserLocalData.getInstance().isFaceOpen()) View.VISIBLE else View.GONE
                    // The divider follows the face entry's visibility. This throws if faceView is
                    // missing.
                    faceLineView?.visibility = faceView?.visibility!!
                    // Password change appears only when a private domain is configured.
                    pwdView?.visibility = if(!AppConfig.hasPrivateDomain()) View.GONE else View.VISIBLE
                    pwdLineView?.visibility = pwdView?.visibility!!
                }

            })
    }


    @SingleClick
    override fun onClick(view: View) {
        when(view.id){
            R.id.tv_mine_student_face->{
               startActivity(FaceActivity::class.java)
            }
            R.id.tv_mine_student_feed->{
                startActivity(FeedBackActivity::class.java)
            }
            R.id.tv_mine_student_about->{
                //关于我们
                BrowserActivity.start(getAttachActivity()!!,AppConfig.aboutUsUrl )
            }
            R.id.tv_mine_student_user_agreement->{
                BrowserActivity.start(getAttachActivity()!!,AppConfig.userAgreementUrl )
            }
            R.id.tv_mine_student_private_agreement->{
                BrowserActivity.start(getAttachActivity()!!,AppConfig.privacyPolicyUrl )
            }
            R.id.tv_mine_student_pwd->{
                //修改密码
                startActivity(PwdUpdateActivity::class.java)
            }
            R.id.tv_mine_student_log_off->{
                //注销账户
                val builder = HintDialog.Builder(getAttachActivity()!!).apply {
                        setTitle(m1().getString(R.string.dialog_log_off_title))
                        setContent(m1().getString(R.string.dialog_log_off_hint))
                        setConfirm(t1(R.string.common_define))
                        setCancel(null)

                }
                    builder.create().show()

            }
            R.id.btn_mine_student_log_out->{
                val builder = HintDialog.Builder(getAttachActivity()!!)
                    .apply {
                      setTitle(m1().getString(R.string.dialog_log_out_title))
                        setContent(m1().getString(R.string.dialog_log_out_hint))
                        setConfirm(t1(R.string.common_define))
                        setCancel(t1(R.string.common_cancel))
                    }
                builder.setListener( object : HintDialog.Listener{
                    override fun onConfirm(dialog: BaseDialog?) {
                        //退出登陆请求
                        ja.b_2.j(this@MineStudentFragment)
                            .d(LogoutApi())
                            .s(object : qa.a_2<HttpData<Boolean?>?>(this@MineStudentFragment){
                                override fun N0(e: Exception?) {
                                    super.N0(e)
                                }

                                // Order matters here: clear the stored user, open login, then
                                // close the home activity.
                                override fun I(result: HttpData<Boolean?>?) {
                                    //清除用户信息
                                    UserLocalData.clear()
                                    // 跳转到登录页
                                    LoginActivity.start(getAttachActivity()!!, null, null)
                                    val activity = getAttachActivity() as HomeActivity?
                                    activity?.finish()
                                }
                            })
                    }
                })
                 builder.create().show()
            }
            R.id.iv_mine_student_avatar->{
                //头像修改
                ImageSelectActivity.start(getAttachActivity()!!, object : ImageSelectActivity.OnPhotoSelectListener{
                    override fun onSelected(data: MutableList<String>) {
                       // Only the first selected image is used. An empty list would throw here.
                       cropAvatar(File(data[0]))
                    }
                })
            }
        }
    }
    /**
     * 上传头像
     */
    private fun cropAvatar(file:File){
        ImageCropActivity.start(getAttachActivity()!!,file,1,1,
            object : ImageCropActivity.Callback{
                override fun onError(details: String) {
                    // If cropping fails, the original image is uploaded uncropped. isDel is false
                    // so the user's own file is never deleted.
                    uploadAvatar(file,false)
                    return
                }

                override fun onSucceed(fileUri: Uri, fileName: String) {
                    //裁剪成功之后直接上传
                    val file: File
                    //需要上传的文件
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                          file = ra.e_2(H(),fileUri,fileName)
                    }else{
                        file = try {
                            File(URI(fileUri.toString()))
                        }catch (e:URISyntaxException){
                            e.printStackTrace()
                            // A string that is not a valid URI is used as a plain path.
                            File(fileUri.toString())
                        }
                    }
                    // The cropped output is a generated file, so it is deleted after a successful
                    // upload.
                    uploadAvatar(file,true)
                }
            }
        )
    }
    /**
     * 上传
     * file 上传的头像文件
     * isDel 是否需要删除
     */
    private fun uploadAvatar(file:File,isDel:Boolean){
        ja.b_2.j(this)
            .d(UpdateAvatarApi().apply {
                setAvatarFile(file) })
            .s(object : qa.a_2<HttpData<String?>>(this){
                override fun  I(result: HttpData<String?>) {
                    //头像上传成功，更新本地数据
                    avatarUrl = result.getData()!!;
                    // Stored locally so later reads of the user data return the new avatar.
                    UserLocalData.getInstance().setAvatar(avatarUrl)
                    avatarView?.let {
                        xd.a_2.l(this@MineStudentFragment).q(avatarUrl)
                            .J0(b5.g_2(l5.l_2(), l5.n_2()))
                            .k1(it)
                    }
                    // Cleared again so the avatarUrl guard in the reload does not block later
                    // refreshes.
                    avatarUrl = "";
                    // Deletion happens only after a successful upload. A failed upload leaves the
                    // cropped file in place.
                    if (isDel) {
                        //删除裁剪生成的文件
                        file.delete()
                    }
                }
            })
    }
}
