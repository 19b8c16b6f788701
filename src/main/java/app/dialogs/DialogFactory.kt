/*
 * A wait dialog: its builder presets the wait layout, a transparent window background and centred
 * gravity, then works like any BaseDialog builder.
 */
package app.dialogs

import android.content.Context
import android.view.Gravity
import app.base.BaseDialog
import com.calnelix.yxt.R

/**
 * desc   : 等待加载对话框
 */
class DialogFactory {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {
        init {
            setContentView(R.layout.wait_dialog)
            setBackground(android.R.color.transparent)
            setGravity(Gravity.CENTER)
        }
    }
}
