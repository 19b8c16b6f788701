// Stand-in for Android-PickerView (not served): collects the options of an options picker and
// builds it. The platform wheels keep their own text sizes and colours.
package com.bigkoo.pickerview.builder

import android.content.Context
import androidx.annotation.LayoutRes
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

open class OptionsPickerBuilder(private val context: Context, private var listener: OnOptionsSelectListener?) {

    private var layoutRes = 0
    private var customListener: CustomListener? = null
    private var outSideCancelable = true

    fun setOptionsSelectListener(listener: OnOptionsSelectListener?): OptionsPickerBuilder = apply { this.listener = listener }

    fun setLayoutRes(@LayoutRes res: Int, listener: CustomListener?): OptionsPickerBuilder = apply {
        layoutRes = res
        customListener = listener
    }

    /**
     * These six setters ignore their argument in this stub, unlike Android-PickerView, which
     * applies each size, spacing or colour to its wheels.
     */
    fun setContentTextSize(size: Int): OptionsPickerBuilder = this
    fun setTitleSize(size: Int): OptionsPickerBuilder = this
    fun setLineSpacingMultiplier(multiplier: Float): OptionsPickerBuilder = this
    fun setDividerColor(color: Int): OptionsPickerBuilder = this
    fun setTextColorCenter(color: Int): OptionsPickerBuilder = this
    fun setTextColorOut(color: Int): OptionsPickerBuilder = this

    fun setOutSideCancelable(cancelable: Boolean): OptionsPickerBuilder = apply { outSideCancelable = cancelable }

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(context, layoutRes, customListener, listener, outSideCancelable)
}
