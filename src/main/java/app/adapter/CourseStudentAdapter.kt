/*
 * Turns each CourseStudentHourApi record into a course_student_item row: an avatar loaded through
 * Glide, the teacher's name, the major with a course suffix, and the total class hours with a
 * suffix. Views are found lazily once per holder and refilled from getItem(position) on every
 * bind.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calnelix.yxt.http.glide.GlideApp
import app.ui.PagedAdapter
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseStudentHourApi

class CourseStudentAdapter(context: Context) :
    PagedAdapter<CourseStudentHourApi.Bean.ListBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseStudentViewHolder {
        return CourseStudentViewHolder()
    }

    inner class CourseStudentViewHolder :
        BaseViewHolder(R.layout.course_student_item) {
        private val avatarView: ImageView? by lazy { findViewById(R.id.iv_course_student_item) }
        private val teacherView: TextView? by lazy {
            findViewById(R.id.tv_course_student_item_teacher)
        }
        private val majorView: TextView? by lazy {
            findViewById(R.id.tv_course_student_item_major)
        }
        private val pitchView: TextView? by lazy {
            findViewById(R.id.tv_course_student_item_pitch)
        }

        override fun bind(position: Int) {
            // Loading into the view replaces any earlier Glide request for it, so a recycled row
            // drops its old avatar request. A request is started even when the item or avatar is
            // null.
            avatarView?.apply {
                GlideApp.with(this@CourseStudentAdapter.context).load(getItem(position)?.avatar).into(this)
            }
            teacherView?.apply { text = getItem(position)?.displayName }
            majorView?.apply { text = buildString {
                append(getItem(position)?.majorName)
                append(this@CourseStudentAdapter.resources.getString(R.string.common_course))
            } }
            pitchView?.apply { text = buildString {
                // The hours value is written out before the suffix, for example 12 becomes "12"
                // followed by course_joint; a null value is written as "null".
                append(getItem(position)?.totalClassHour)
                append(this@CourseStudentAdapter.resources.getString(R.string.course_joint))
            } }
        }
    }
}
