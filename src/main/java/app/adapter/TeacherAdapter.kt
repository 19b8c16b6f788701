/*
 * Lists a teacher's scheduled students from CourseTeacherHourApi list beans. Each row loads the
 * avatar through Glide and shows the student name, the major name followed by common_course text,
 * and totalClassHour followed by course_joint text.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.PagedAdapter
import com.calnelix.yxt.http.glide.GlideApp
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseTeacherHourApi

/**
 * @Description: 老师排课数据
 */
class TeacherAdapter(context: Context) : PagedAdapter<CourseTeacherHourApi.Bean.ListBean>(context) {

    /**
     * Every field below is read through a null-safe call.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeacherHolder {
        return TeacherHolder()
    }

    /**
     * The four views are found lazily on first bind and reused for every later item this holder
     * shows, so a rebind only rewrites content.
     */
    inner class TeacherHolder : BaseViewHolder(R.layout.course_teacher_item)  {
        private val imageView by lazy { findViewById<ImageView>(R.id.iv_course_teacher_item) }
        private val studentView by lazy { findViewById<TextView>(R.id.tv_course_teacher_item_student) }
        private val majorView by lazy { findViewById<TextView>(R.id.tv_course_teacher_item_major) }
        private val pitchView by lazy { findViewById<TextView>(R.id.tv_course_teacher_item_pitch) }
        override fun bind(position: Int) {
            // Every bind starts a fresh Glide request into the same image view, so a reused row is
            // given the avatar of its current item.
            imageView?.let { GlideApp.with(context).load(getItem(position)?.avatar).into(it) }
            studentView?.text = getItem(position)?.name
            majorView?.text = getItem(position)?.majorName+resources.getString(R.string.common_course)
            pitchView?.text = getItem(position)?.totalClassHour+resources.getString(R.string.course_joint)
        }
    }
}
