/*
 * Lets an implementer find a TitleBar in a view tree: createTitleBar searches depth first and
 * returns the first one it meets.
 */
package action

import android.view.View
import android.view.ViewGroup
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/**
 * desc   : 标题栏意图: the first TitleBar in the content view
 */
interface TitleBarProvider : OnTitleBarListener {

    fun getTitleBar(): TitleBar?

    fun createTitleBar(group: ViewGroup?): TitleBar? {
        if (group == null) return null
        for (i in 0 until group.childCount) {
            val view: View = group.getChildAt(i)
            if (view is TitleBar) return view
            // A nested group is searched in full before the next sibling, so a match in an earlier
            // branch wins.
            if (view is ViewGroup) createTitleBar(view)?.let { return it }
        }
        return null
    }
}
