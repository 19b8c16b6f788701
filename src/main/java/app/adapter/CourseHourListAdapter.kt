/*
 * Turns each course-hour record from CourseStudentHourApi into a course_student_history_item row
 * showing date, start time, teacher, major with a course suffix, and a summary marker. The holder
 * resolves its views lazily once, then every bind reads each field from getItem(position), so a
 * null item leaves all fields null.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.PagedAdapter
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.CourseStudentHourApi

class CourseHourListAdapter(context: Context) :
    PagedAdapter<CourseStudentHourApi.Bean.ListBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHourViewHolder {
        return CourseHourViewHolder()
    }

    inner class CourseHourViewHolder :
        BaseViewHolder(R.layout.course_student_history_item) {
        /**
         * Each lookup runs on first access and is then cached for the life of this holder; a
         * missing id yields null, and that view is skipped.
         */
        private val dateView: TextView? by lazy { findViewById(R.id.tv_course_student_history_date) }
        private val timeView: TextView? by lazy {
            findViewById(R.id.tv_course_student_history_time)
        }
        private val majorView: TextView? by lazy {
            findViewById(R.id.tv_course_student_history_major)
        }
        private val teacherView: TextView? by lazy {
            findViewById(R.id.tv_course_student_history_teacher)
        }
        private val summarizedView: View? by lazy {
            findViewById(R.id.iv_course_student_history_summarized)
        }

        override fun bind(position: Int) {
            dateView?.apply { text = getItem(position)?.startDate }
            timeView?.apply { text = getItem(position)?.getStartTime() }
            teacherView?.apply { text = getItem(position)?.displayName }
            majorView?.apply {
                text = buildString {
                    // A null majorName is appended as the text "null", so the row reads "null"
                    // followed by the common_course string.
                    append(getItem(position)?.majorName)
                    append(this@CourseHourListAdapter.resources.getString(R.string.common_course))
                }
            }
            summarizedView?.apply {
                // Only an explicit true shows the marker; false, or a null item or field, sets
                // GONE, so the marker takes no space.
                visibility = if (getItem(position)?.hasSummary == true) View.VISIBLE else View.GONE
            }
        }
    }
}
