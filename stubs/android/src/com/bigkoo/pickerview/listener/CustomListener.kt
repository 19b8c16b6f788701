// Stand-in for Android-PickerView (not served): hands the caller its own inflated top layout (title
// and buttons) to wire up.
package com.bigkoo.pickerview.listener

import android.view.View

fun interface CustomListener {
    fun customLayout(v: View)
}
