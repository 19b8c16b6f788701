/*
 * Shows the students in a CourseTeacherDetailApi result as course_teacher_detail_item rows, each
 * with a Glide-loaded avatar, a name and a labelled sign-in time. Views are found lazily once per
 * holder, and each bind reads the fields again from getItem(position).
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calnelix.yxt.http.glide.GlideApp
import app.ui.PagedAdapter
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseTeacherDetailApi

class CourseTeacherDetailAdapter(context: Context) :
    PagedAdapter<CourseTeacherDetailApi.Bean.StudentListBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseTeacherDetailViewHolder {
        return CourseTeacherDetailViewHolder()
    }

    inner class CourseTeacherDetailViewHolder :
        BaseViewHolder(R.layout.course_teacher_detail_item) {
        private val avatarView: ImageView? by lazy {
            findViewById(R.id.iv_course_teacher_student_item)
        }
        private val nameView: TextView? by lazy {
            findViewById(R.id.tv_course_teacher_student_item_name)
        }
        private val timeView: TextView? by lazy {
            findViewById(R.id.tv_course_teacher_student_item_time)
        }

        override fun bind(position: Int) {
            // Glide uses the adapter's context for this request, and each new load replaces the
            // previous one for this recycled ImageView.
            avatarView?.apply {
                GlideApp.with(this@CourseTeacherDetailAdapter.context).load(getItem(position)?.avatar).into(this)
            }
            nameView?.apply { text = getItem(position)?.name }
            timeView?.apply {
                text = buildString {
                    // The text is put together as label, then colon, then time; a null
                    // formattedStartTime comes out as "null" after the colon.
                    append(this@CourseTeacherDetailAdapter.resources.getString(R.string.course_sign_time))
                    append(this@CourseTeacherDetailAdapter.resources.getString(R.string.common_colon))
                    append(getItem(position)?.formattedStartTime)
                }
            }
        }
    }
}
