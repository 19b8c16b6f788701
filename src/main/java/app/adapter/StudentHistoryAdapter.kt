/*
 * Lists a student's past class records from CourseTeacherHourApi list beans. Each row shows the
 * start date and time, the teacher name, the major name followed by the common_course text, and a
 * marker only when the record has a summary.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.PagedAdapter
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseTeacherHourApi

/**
 *    desc   : 历史学生上课记录
 */
class StudentHistoryAdapter(context: Context) : PagedAdapter<CourseTeacherHourApi.Bean.ListBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentHistoryHolder {
        return StudentHistoryHolder()
    }

    inner class StudentHistoryHolder : BaseViewHolder(R.layout.course_student_history_item) {

        private val dateView by lazy { findViewById<TextView>(R.id.tv_course_student_history_date) }
        private val timeView by lazy { findViewById<TextView>(R.id.tv_course_student_history_time) }
        private val majorView by lazy { findViewById<TextView>(R.id.tv_course_student_history_major) }
        private val teacherView by lazy { findViewById<TextView>(R.id.tv_course_student_history_teacher) }
        /**
         * Typed as a plain View because the only thing bind changes on it is its visibility.
         */
        private val summarizedView by lazy { findViewById<View>(R.id.iv_course_student_history_summarized) }

        /**
         * getItem is called again for each field, and every access is null-safe, so a null item
         * does not throw in this method.
         */
        override fun bind(position: Int) {
            dateView?.text = getItem(position)?.getStartDate()
            timeView?.text = getItem(position)?.getStartTime()
            teacherView?.text = getItem(position)?.name
            majorView?.text = getItem(position)?.majorName + resources.getString(R.string.common_course)
            // Only hasSummary equal to true shows the marker. False, or a null item, sets GONE,
            // which also removes the marker's layout space.
            summarizedView?.visibility =
                if (getItem(position)?.hasSummary == true) View.VISIBLE else View.GONE
        }
    }
}
