/*
 * Shows the signed-in student's profile page: it loads the user's data, opens settings screens,
 * runs the log-out flow and replaces the avatar. Each onResume asks the server for the user's
 * info, saves it to UserLocalData and fills the views from that shared store rather than from the
 * response. Clicks all arrive in one onClick and are routed by view id. The avatar change is a
 * chain of calls: pick an image, crop it (falling back to the original on a crop error), upload
 * it, then redraw the avatar and write the new address back to UserLocalData.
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
import app.ui.AppPresenter
import app.base.BaseDialog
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
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.calnelix.yxt.http.glide.GlideApp
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.http.model.FileContentResolver
import exceptions.LoginExpiredException

class MineStudentFragment : AppPresenter<HomeActivity>() , StatusAction {

    companion object {
        /**
         * Plain factory; the fragment takes no arguments.
         */
        fun create(): MineStudentFragment{
            return MineStudentFragment()
        }
    }

    /**
     * A property named statusLayout would get a JVM getter called getStatusLayout, which would
     * clash with the overridden getStatusLayout() below, so the getter is renamed.
     */
    @get:JvmName("hintLayout")
    private val statusLayout: StatusLayout? by lazy { findViewById(R.id.sl_mine_studen_hint) }

    /**
     * All views are looked up lazily on first access and are nullable, so every use goes through a
     * safe call.
     */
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

    /**
     * Holds the server's new avatar address only inside the upload success callback, which sets it
     * and empties it again; while it is non-empty, onResume skips the refresh.
     */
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
        // These nine views are the only click sources; onClick has one branch per id.
        setOnClickListener(avatarView,faceView,feedView,aboutView,userAgreementView
            ,privateAgreementView,pwdView,logOffView,logOutButton )
    }

    override fun isStatusBarEnabled(): Boolean {
        return true
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        //获取用户信息
        if(avatarUrl.isNotEmpty()){
            return
        }
        // The loading state shows only while no name is displayed yet, so later resumes refresh in
        // the background. If the view is missing, text is null and toString() gives "null", which
        // is not empty, so no loader appears.
        if(nameView?.text.toString().isEmpty()){
            showLoading()
        }

        EasyHttp.get(this)
            .api(UserInfoApi())
            .request(object : HttpCallback<HttpData<UserLocalData?>>(this){
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    // The loader is dismissed on failure too, otherwise it would stay on screen;
                    // the views keep whatever they showed before.
                    showComplete()
                    if (e is LoginExpiredException) {
                    }
                }

                override fun onSucceed(data: HttpData<UserLocalData?>?) {
                    //用户信息
                    showComplete()
                    // The response is saved first because every line below reads back from
                    // UserLocalData.getInstance(), not from data; a null payload skips the save
                    // and the views show the stored values.
                    data?.getData()?.save()//存储到本地去
                    avatarView?.let {
                        // CenterCrop then CircleCrop fills the square first and then masks it to a
                        // circle.
                        GlideApp.with(this@MineStudentFragment).load(UserLocalData.getInstance().getAvatar() )
                            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                            .into(it);
                    }
                    // The comparison with true handles a nullable result, so null hides the badge
                    // just as false does.
                    gradView?.visibility = if(UserLocalData.getInstance().isGraduate() == true) View.VISIBLE else View.GONE
                    nameView?.text = UserLocalData.getInstance().getName()
                    phoneView?.text = UserLocalData.getInstance().getPhone()
                    schoolView?.text = UserLocalData.getInstance().getSchool()
                    // Builds one line from string resources: grade label, colon, grade, two
                    // spaces, student-number label, colon, number; for grade 2021 and number 17 it
                    // reads label + colon + "2021  " + label + colon + "17".
                    gradeView?.text = requireContext().getString(R.string.common_grade) + requireContext().getString(R.string.common_colon) +UserLocalData.getInstance().getGrade()+"  "+requireContext().getString(R.string.common_student_number)+requireContext().getString(R.string.common_colon) + UserLocalData.getInstance().getStudentNumber()
                    majorView?.text = UserLocalData.getInstance().getMajor()
                    musicalView?.text = UserLocalData.getInstance().getMusical()
                    faceView?.visibility = if(UserLocalData.getInstance().isFaceOpen()) View.VISIBLE else View.GONE
                    // The divider copies the face entry's visibility so that no separator is left
                    // without its row.
                    faceLineView?.visibility = faceView?.visibility!!
                    // The password entry is shown only when AppConfig reports a private domain;
                    // its divider follows on the next line.
                    pwdView?.visibility = if(!AppConfig.instance.hasPrivateDomain()) View.GONE else View.VISIBLE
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
                BrowserActivity.start(getAttachActivity()!!,AppConfig.instance.aboutUsUrl )
            }
            R.id.tv_mine_student_user_agreement->{
                BrowserActivity.start(getAttachActivity()!!,AppConfig.instance.userAgreementUrl )
            }
            R.id.tv_mine_student_private_agreement->{
                BrowserActivity.start(getAttachActivity()!!,AppConfig.instance.privacyPolicyUrl )
            }
            R.id.tv_mine_student_pwd->{
                //修改密码
                startActivity(PwdUpdateActivity::class.java)
            }
            R.id.tv_mine_student_log_off->{
                //注销账户
                val builder = HintDialog.Builder(getAttachActivity()!!).apply {
                        setTitle(requireContext().getString(R.string.dialog_log_off_title))
                        setMessage(requireContext().getString(R.string.dialog_log_off_hint))
                        setConfirmText(getString(R.string.common_define))
                        setCancelText(null)

                }
                    builder.create().show()

            }
            R.id.btn_mine_student_log_out->{
                val builder = HintDialog.Builder(getAttachActivity()!!)
                    .apply {
                      setTitle(requireContext().getString(R.string.dialog_log_out_title))
                        setMessage(requireContext().getString(R.string.dialog_log_out_hint))
                        setConfirmText(getString(R.string.common_define))
                        setCancelText(getString(R.string.common_cancel))
                    }
                // The logout request is sent only when the user confirms; cancelling leaves the
                // session untouched.
                builder.setListener( object : HintDialog.Listener{
                    override fun onConfirm(dialog: BaseDialog?) {
                        //退出登陆请求
                        EasyHttp.post(this@MineStudentFragment)
                            .api(LogoutApi())
                            .request(object : HttpCallback<HttpData<Boolean?>?>(this@MineStudentFragment){
                                // On failure the user stays signed in and no local data is
                                // cleared.
                                override fun onFail(e: Exception?) {
                                    super.onFail(e)
                                }

                                override fun onSucceed(result: HttpData<Boolean?>?) {
                                    //清除用户信息
                                    UserLocalData.clear()
                                    AppConfig.instance.token = null
                                    // 跳转到登录页
                                    LoginActivity.start(getAttachActivity()!!, null, null)
                                    getAttachActivity()?.finish()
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
                       // Only the first selected path is used; an empty list would throw here.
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
        // The chosen file goes to the crop screen; the callback picks which file is uploaded and
        // whether it is deleted afterwards.
        ImageCropActivity.start(getAttachActivity()!!,file,1,1,
            object : ImageCropActivity.Callback{
                override fun onError(details: String) {
                    // If cropping fails, the uncropped original is uploaded with isDel false, so
                    // the user's own picture is never deleted.
                    uploadAvatar(file,false)
                    return
                }

                override fun onSucceed(fileUri: Uri, fileName: String) {
                    //裁剪成功之后直接上传
                    val cropFile: File
                    //需要上传的文件
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                          cropFile = FileContentResolver(requireContext(), fileUri, fileName)
                    }else{
                        cropFile = try {
                            // Below Q the Uri is turned into a file path; if it is not a valid
                            // URI, its raw string is used as the path instead.
                            File(URI(fileUri.toString()))
                        }catch (e:URISyntaxException){
                            e.printStackTrace()
                            File(fileUri.toString())
                        }
                    }
                    // The cropped copy belongs to this flow, so isDel true removes it after a
                    // successful upload.
                    uploadAvatar(cropFile,true)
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
        // Posts the avatar file and, on success, updates both the local store and the displayed
        // image; no onFail is overridden here, so a failed upload leaves the old avatar and any
        // cropped file in place.
        EasyHttp.post(this)
            .api(UpdateAvatarApi().apply {
                setAvatarFile(file) })
            .request(object : HttpCallback<HttpData<String?>>(this){
                override fun onSucceed(result: HttpData<String?>) {
                    //头像上传成功，更新本地数据
                    avatarUrl = result.getData()!!;
                    // Storing the address keeps the next onResume load, which reads UserLocalData,
                    // in step with the upload.
                    UserLocalData.getInstance().setAvatar(avatarUrl)
                    avatarView?.let {
                        GlideApp.with(this@MineStudentFragment).load(avatarUrl)
                            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                            .into(it)
                    }
                    // Emptied again so that the early return in onResume does not block later
                    // refreshes.
                    avatarUrl = "";
                    // The temporary file is deleted only after the server has accepted it.
                    if (isDel) {
                        //删除裁剪生成的文件
                        file.delete()
                    }
                }
            })
    }
}
