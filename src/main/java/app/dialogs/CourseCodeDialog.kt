/*
 * Shows a course code as a QR image with the major, the current time and an optional per-second
 * countdown, in a dialog that is not cancelable and closes through its close icon. setCountdown
 * stores the seconds and the flag, show() posts the builder itself as a Runnable when the flag is
 * true, and run() reposts itself every 1000 ms while decrementing. setCountdown must therefore
 * come before show for the countdown to start. Closing removes any pending tick before dismissing.
 */
package app.dialogs

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseDialog
import app.date.DateUtils
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.calnelix.yxt.R
import aop.SingleClick

/**
 * des   : 课程码对话框
 */
class CourseCodeDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context), Runnable {

        val codeImage: ImageView? by lazy { findViewById(R.id.iv_course_code) }
        val majorView: TextView? by lazy { findViewById(R.id.tv_course_code_major) }
        val remainderView: TextView? by lazy { findViewById(R.id.tv_course_code_remainder) }
        val timeView: TextView? by lazy { findViewById(R.id.tv_course_code_time) }
        val closeView: ImageView? by lazy { findViewById(R.id.iv_course_code_close) }

        /**
         * setCountdown requires non-null arguments, since both are dereferenced with !!.
         */
        private var remainingSeconds: Int? = 0
        private var countdown: Boolean? = false

        init {
            setContentView(R.layout.dialog_course_code)
            setCancelable(false)
            setOnClickListener(closeView)
        }

        fun setCode(code: String?): Builder {
            codeImage?.also {
                // The server's code is drawn as a QR image.
                it.setImageBitmap(qrImage(code ?: ""))
            }
            return this
        }

        private fun qrImage(code: String): Bitmap {
            val size = 480
            // encode returns a matrix of the requested 480x480 size, quiet zone included.
            val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size)
            // Fills pixels row by row with x = it % size and y = it / size, matching
            // createBitmap's layout. For example, it = 481 maps to (1, 1). Set modules become
            // black and all others white.
            val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        }

        fun setMajor(major: String): Builder {
            majorView?.text = major
            return this
        }

        fun setCountdown(remainderSeconds: Int?, isCountdown: Boolean?): Builder {
            remainingSeconds = remainderSeconds
            countdown = isCountdown
            remainderView?.text = DateUtils.formatSecondsAsClock(remainderSeconds!!)
            // INVISIBLE rather than GONE keeps the label's space when there is no countdown.
            remainderView?.visibility = if (isCountdown!!) View.VISIBLE else View.INVISIBLE
            return this
        }

        fun setTime(time: String?): Builder {
            // A null time is rendered as the text "null" by the string template.
            timeView?.text = "${resources.getString(R.string.common_current_time)}：$time"
            return this
        }

        override fun run() {
            // Trace with 3 seconds: the first posted run shows 2, the later runs show 1 and then
            // 0, and the next run finds 0, writes the fixed message and stops reposting.
            if (remainingSeconds == 0) {
                remainderView?.text = "课程已结束"
                getDialog()?.removeCallbacks(this)
                return
            }
            remainingSeconds = remainingSeconds!! - 1
            remainderView?.text = DateUtils.formatSecondsAsClock(remainingSeconds!!)
            getDialog()?.postDelayed(this, 1000)
        }

        override fun show(): BaseDialog {
            val dialog = super.show()
            if (countdown == true) {
                // post queues the first tick on the dialog's message queue instead of running it
                // inline.
                getDialog()?.post(this)
            }
            return dialog
        }

        @SingleClick
        override fun onClick(view: View) {
            if (view === closeView) {
                // Removes the pending tick first so run does not keep rescheduling on a dismissed
                // dialog.
                getDialog()?.removeCallbacks(this)
                dismiss()
            }
        }
    }
}
