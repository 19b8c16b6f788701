// Stand-in for the TitleBar widget library's listener (not served): the three clicks of a TitleBar.
package com.hjq.bar

import android.view.View

interface OnTitleBarListener {
    fun onLeftClick(view: View) {}
    fun onTitleClick(view: View) {}
    fun onRightClick(view: View) {}
}
