/*
 * A bottom-anchored dialog builder that only sets the copy_dialog layout, its themed background
 * and bottom gravity, and adds no methods.
 */
package app.dialogs

import android.content.Context
import android.view.Gravity
import app.base.BaseDialog
import app.theme.DialogTheme
import com.calnelix.yxt.R

class CopyDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        init {
            setContentView(R.layout.copy_dialog)
            setBackground(DialogTheme.copyBackground())
            setGravity(Gravity.BOTTOM)
        }
    }
}
