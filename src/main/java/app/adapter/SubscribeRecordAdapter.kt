/*
 * Renders paged booking records in one of three row layouts. getItemViewType picks the layout from
 * the signed-in user's role in UserLocalData and from whether the item has a majorName.
 * onCreateViewHolder turns that type into a holder. Each holder's bind reads the item at the given
 * position and fills its views. The booking-record holder also picks a state badge and decides
 * whether a sign-in button is shown, and which kind.
 */
package app.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.PagedAdapter
import com.hjq.shape.view.ShapeTextView
import com.hjq.widget.view.DrawableTextView
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.SubscribeRecordApi
import com.calnelix.yxt.http.model.UserLocalData

class SubscribeRecordAdapter(context: Context) : PagedAdapter<SubscribeRecordApi.Bean.ListBean>(context) {

    inner class SubscribeRecordHolder : BaseViewHolder(R.layout.subscribe_record_item) {
        /**
         * Views are looked up lazily on first access and may be null if the layout lacks the id,
         * so every use below goes through a safe call.
         */
        val stateView: ShapeTextView? by lazy { findViewById(R.id.tv_subscribe_record_state) }
        val dateView: TextView? by lazy { findViewById(R.id.tv_subscribe_record_date) }
        val timeView: TextView? by lazy { findViewById(R.id.tv_subscribe_record_time) }
        val positionView: TextView? by lazy { findViewById(R.id.tv_subscribe_record_position) }
        val signButton: DrawableTextView? by lazy { findViewById(R.id.btn_subscribe_record_sign) }


        /**
         * The state checks run in order and the first match wins, so an item flagged both missed
         * and cancelled shows the missed badge. If the item is null or no flag matches, the badge
         * text and colour are not set here and keep whatever this holder last showed.
         */
        override fun bind(position: Int) {
            getItem(position)?.let {
                if (it.isNotStarted == true) {
                    stateView?.text = context.getText(R.string.subscribe_order_no_start)
                    stateView?.shapeDrawableBuilder?.setSolidColor(Color.parseColor("#F4F1FF"))
                } else if (it.isMissed) {
                    stateView?.text = context.getText(R.string.subscribe_order_no_promise)
                    stateView?.shapeDrawableBuilder?.setSolidColor(Color.parseColor("#FFEFEE"))
                } else if (it.isAwaitingSignIn) {
                    stateView?.text = context.getText(R.string.subscribe_order_no_sign)
                    stateView?.shapeDrawableBuilder?.setSolidColor(Color.parseColor("#F1F4FE"))
                } else if (it.isPractising) {
                    stateView?.text = context.getText(R.string.subscribe_order_doing)
                    stateView?.shapeDrawableBuilder?.setSolidColor(Color.parseColor("#EFF9F3"))
                } else if (it.isFinished) {
                    stateView?.text = context.getText(R.string.subscribe_order_success)
                    stateView?.shapeDrawableBuilder?.setSolidColor(Color.parseColor("#E4F3F3"))
                } else if (it.isCancelled) {
                    stateView?.text = context.getText(R.string.subscribe_order_cancel)
                    stateView?.shapeDrawableBuilder?.setSolidColor(Color.parseColor("#F6F6F6"))
                }
            }
            // Applies the solid colour chosen above to the badge background; it runs even when no
            // state branch matched.
            stateView?.shapeDrawableBuilder?.intoBackground()

            getItem(position).let {
                // Not-started and awaiting-sign-in items offer scan sign-in first and fall back to
                // key sign-in. If neither is allowed, the button is hidden.
                if (it?.isAwaitingSignIn == true || it?.isNotStarted == true) {
                    signButton?.visibility = View.VISIBLE
                    getItem(position).let { signItem ->
                        if (signItem?.allowsScanSignIn == true) {
                            signButton?.text = context.getText(R.string.subscribe_scan_sign)
                            // The icon is given bounds equal to its minimum size because
                            // setCompoundDrawablesRelative uses the drawable's bounds as they are,
                            // and unset bounds would draw nothing.
                            val signDrawable = getDrawableRes(R.drawable.subscribe_scan_sign_ic)
                            signDrawable?.let { drawable ->
                                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            }
                            signButton?.setCompoundDrawablesRelative(signDrawable, null, null, null)
                        } else if (signItem?.allowsKeySignIn == true) {
                            signButton?.text = context.getText(R.string.subscribe_key_sign)
                            val signDrawable = getDrawableRes(R.drawable.subscribe_key_sign_ic)
                            signDrawable?.let { drawable ->
                                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            }
                            signButton?.setCompoundDrawablesRelative(signDrawable, null, null, null)
                        } else {
                            signButton?.visibility = View.GONE
                        }
                    }
                } else if (it?.isPractising == true && it?.allowsKeySignIn == true) {
                    signButton?.visibility = View.VISIBLE
                    signButton?.text = context.getText(R.string.subscribe_key_sign)
                    val signDrawable = getDrawableRes(R.drawable.subscribe_key_sign_ic)
                    signDrawable?.let { drawable ->
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    }
                    signButton?.setCompoundDrawablesRelative(signDrawable, null, null, null)
                } else {
                    // Every other state, and a null item, hides the button, so a recycled row
                    // never keeps a button from an earlier item.
                    signButton?.visibility = View.GONE
                }
            }
            dateView?.text = getItem(position)?.getDateLabel()
            // Builds the start time, then the duration and the minutes label inside full-width
            // brackets. For example, start "09:00" and keepTime 45 give "09:00（45" followed by the
            // minutes label and "）".
            timeView?.text = "${getItem(position)?.getStartTimeText()}（${getItem(position)?.keepTime}${context.getString(R.string.common_minutes)}）"
            positionView?.text = getItem(position)?.getRoomLabel()
        }
    }


    /**
     * 老师端历史记录
     */
    inner class CourseHistoryHolder : BaseViewHolder(R.layout.course_student_history_item) {
        val dateView: TextView? by lazy { findViewById(R.id.tv_course_student_history_date) }
        val timeView: TextView? by lazy { findViewById(R.id.tv_course_student_history_time) }
        val majorView: TextView? by lazy { findViewById(R.id.tv_course_student_history_major) }
        val teacherView: DrawableTextView? by lazy { findViewById(R.id.tv_course_student_history_teacher) }
        val summaryView: View? by lazy { findViewById(R.id.iv_course_student_history_summarized) }
        override fun bind(position: Int) {
            dateView?.text = getItem(position)?.getShortDateLabel()
            timeView?.text = getItem(position)?.getStartClock()
            teacherView?.text = getItem(position)?.getDisplayName()
            // Gets the same bounds treatment as the sign icons. setCompoundDrawables places the
            // icon on the left whatever the layout direction.
            val teacherDrawable = getDrawableRes(R.drawable.course_teacher_ic)
            teacherDrawable?.let { it.setBounds(0, 0, it.minimumWidth, it.minimumHeight) }
            teacherView?.setCompoundDrawables(teacherDrawable, null, null, null)
            getItem(position).let {
                // The major line is the major name followed directly by the common course suffix
                // string.
                majorView?.text = "${it?.majorName}${context.getString(R.string.common_course)}"
            }
            getItem(position).let {
                // The summary marker is shown only when hasSummary() returns true. A null item
                // hides it.
                summaryView?.visibility = if (it?.hasSummary() == true) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * 学生端历史记录
     */
    inner class StudentHistoryHolder : BaseViewHolder(R.layout.course_student_history_item) {
        val dateView: TextView? by lazy { findViewById(R.id.tv_course_student_history_date) }
        val timeView: TextView? by lazy { findViewById(R.id.tv_course_student_history_time) }
        val majorView: TextView? by lazy { findViewById(R.id.tv_course_student_history_major) }
        val teacherView: DrawableTextView? by lazy { findViewById(R.id.tv_course_student_history_teacher) }
        val summaryView: View? by lazy { findViewById(R.id.iv_course_student_history_summarized) }
        /**
         * Uses the same layout and view ids as CourseHistoryHolder. It differs only in the student
         * icon and in showing the students' names summary instead of a display name.
         */
        override fun bind(position: Int) {
            dateView?.text = getItem(position)?.getShortDateLabel()
            timeView?.text = getItem(position)?.getStartClock()
            val teacherDrawable = getDrawableRes(R.drawable.course_student_ic)
            teacherDrawable?.let { it.setBounds(0, 0, it.minimumWidth, it.minimumHeight) }
            teacherView?.setCompoundDrawables(teacherDrawable, null, null, null)
            teacherView?.text = getItem(position)?.getStudentNamesSummary()
            getItem(position).let {
                majorView?.text = "${it?.majorName}${context.getString(R.string.common_course)}"
            }
            getItem(position).let {
                summaryView?.visibility = if (it?.hasSummary() == true) View.VISIBLE else View.GONE
            }
        }
    }

    companion object {
        /**
         * These are the view types returned by getItemViewType; onCreateViewHolder maps any other
         * value to the booking-record layout.
         */
        const val STUDENT_TYPE = 0x001
        const val TEACHER_TYPE = 0x002
    }

    /**
     * STUDENT_TYPE builds StudentHistoryHolder and TEACHER_TYPE builds CourseHistoryHolder.
     * Everything else, including the base adapter's type, builds SubscribeRecordHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            STUDENT_TYPE -> {
                StudentHistoryHolder()
            }

            TEACHER_TYPE -> {
                CourseHistoryHolder()
            }

            else -> {
                SubscribeRecordHolder()
            }
        }
    }

    /**
     * An item with a non-empty majorName is a history row: a teacher gets TEACHER_TYPE, for
     * example majorName "Piano". The teacher check runs first, so a user reported as both roles
     * gets the teacher layout. A null or empty majorName skips both role checks and falls through
     * to the base type.
     */
    override fun getItemViewType(position: Int): Int {
        if (UserLocalData.getInstance().isTeacher()) {
            if (getItem(position)?.majorName.isNullOrEmpty()) {

            } else {
                return TEACHER_TYPE
            }
        }
        if (UserLocalData.getInstance().isStudent()) {
            if (getItem(position)?.majorName.isNullOrEmpty()) {
            } else {
                return STUDENT_TYPE
            }
        }
        // Reached for items without a majorName, or for a user who is neither teacher nor student.
        // onCreateViewHolder then shows the booking-record layout unless this value equals one of
        // the two constants.
        return super.getItemViewType(position)
    }
}
