/*
 * Gives any implementer a default showMessage that passes text to ToastUtils.show.
 */
package action

import com.hjq.toast.ToastUtils

/**
 * desc   : 吐司意图
 */
interface MessageDisplay {

    fun showMessage(text: CharSequence?) {
        ToastUtils.show(text)
    }
}
