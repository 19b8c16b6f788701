// Stand-in for Android-PickerView (not served): hears the chosen positions when the picker's data
// is returned.
package com.bigkoo.pickerview.listener

import android.view.View

interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}
