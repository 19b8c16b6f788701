/*
 * A popup builder whose content is the copy_popup layout, set in init for every builder.
 */
package app.popup

import android.content.Context
import app.base.BasePopup
import com.calnelix.yxt.R

class CopyPopup {
    class CopyPopupBuilder(context: Context) : BasePopup.Builder<CopyPopupBuilder?>(context) {
        init {
            //设置内容
            setContentLayout(R.layout.copy_popup)
        }
    }
}
