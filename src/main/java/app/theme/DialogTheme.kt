package app.theme

import com.calnelix.yxt.R

/**
 * desc   : 对话框窗口背景
 */
object DialogTheme {
    fun dialogBackground(): Int = R.drawable.dialog_background

    /** The bottom copy dialog's window background. */
    fun copyBackground(): Int = R.drawable.dialog_background
}
