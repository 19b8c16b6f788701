/*
 * Drives a StatusLayout that the implementer supplies. The loading, empty and error calls choose
 * an icon and a string resource; showStatus resolves them against the layout's context;
 * showMessage then shows the layout and sets its icon, hint and retry listener. The complete,
 * content and finish calls hide the layout. Every call does nothing when getStatusLayout gives
 * null.
 */
package action

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.calnelix.yxt.R
import com.calnelix.yxt.widget.StatusLayout
import com.hjq.toast.ToastUtils

/**
 * desc   : 状态布局意图: loading, empty, error and content states of a StatusLayout
 */
interface StatusAction {

    fun getStatusLayout(): StatusLayout?

    fun showLoading(listener: StatusLayout.OnRetryListener? = null) {
        showStatus(0, R.string.status_layout_loading, listener)
    }

    fun showComplete() {
        getStatusLayout()?.hide()
    }

    fun showContent() {
        showComplete()
    }

    fun onLoadFinish() {
        showComplete()
    }

    fun showEmpty() {
        showStatus(R.drawable.status_empty_ic, R.string.status_layout_no_data, null)
    }

    fun showError(listener: StatusLayout.OnRetryListener?) {
        showStatus(R.drawable.status_error_ic, R.string.status_layout_error, listener)
    }

    fun showRetry(listener: StatusLayout.OnRetryListener? = null) {
        showError(listener)
    }

    fun showStatus(@DrawableRes iconId: Int, @StringRes resId: Int, listener: StatusLayout.OnRetryListener?) {
        val layout = getStatusLayout() ?: return
        // Icon id 0, which showLoading passes, means no icon, so resource 0 is never looked up.
        val drawable = if (iconId == 0) null else ContextCompat.getDrawable(layout.context, iconId)
        showMessage(drawable, layout.context.getString(resId), listener)
    }

    fun showPlaceholder(drawable: Drawable?) {
        showMessage(drawable, null, null)
    }

    fun showMessage(drawable: Drawable?, string: CharSequence?, listener: StatusLayout.OnRetryListener?) {
        val layout = getStatusLayout() ?: return
        // The layout is shown before its icon, hint and listener are set; showPlaceholder passes
        // null for both hint and listener.
        layout.show()
        layout.setIcon(drawable)
        layout.setHint(string)
        layout.setOnRetryListener(listener)
    }

    fun showToast(@StringRes id: Int) {
        ToastUtils.show(id)
    }
}
