// Stand-in for Android-PickerView (not served): a bottom dialog with the caller's top layout over up
// to three platform wheels (one list, a list with a dependent list, or two independent lists);
// returning the data hands the wheels' positions to the listener.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

class OptionsPickerView<T> internal constructor(
    context: Context,
    layoutRes: Int,
    customListener: CustomListener?,
    private val listener: OnOptionsSelectListener?,
    outSideCancelable: Boolean,
) {
    private val dialog = Dialog(context)
    private val wheels = List(3) { NumberPicker(context).apply { visibility = View.GONE; descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS } }
    private var cascade: List<List<T>>? = null

    init {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(0xFFFFFFFF.toInt()) }
        if (layoutRes != 0) {
            val top = LayoutInflater.from(context).inflate(layoutRes, root, false)
            root.addView(top)
            customListener?.customLayout(top)
        }
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        wheels.forEach { row.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
        root.addView(row)
        wheels[0].setOnValueChangedListener { _, _, position -> cascade?.let { fill(wheels[1], it.getOrNull(position)) } }
        dialog.setContentView(root)
        dialog.setCanceledOnTouchOutside(outSideCancelable)
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun fill(wheel: NumberPicker, items: List<T>?) {
        val texts = items.orEmpty().map { it.toString() }.ifEmpty { listOf("") }
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = texts.size - 1
        wheel.displayedValues = texts.toTypedArray()
        wheel.visibility = View.VISIBLE
    }

    fun setPicker(options: List<T>) {
        cascade = null
        fill(wheels[0], options)
        wheels[1].visibility = View.GONE
    }

    fun setPicker(options: List<T>, children: List<List<T>>) {
        cascade = children
        fill(wheels[0], options)
        fill(wheels[1], children.getOrNull(0))
    }

    /**
     * This takes only two lists here, where Android-PickerView's setNPicker also takes a third. So
     * the third wheel never appears, and returnData reports 0 for it.
     */
    fun setNPicker(options1: List<T>, options2: List<T>) {
        cascade = null
        fill(wheels[0], options1)
        fill(wheels[1], options2)
    }

    fun setSelectOptions(option1: Int) {
        wheels[0].value = option1
        cascade?.let { fill(wheels[1], it.getOrNull(option1)) }
    }

    fun setSelectOptions(option1: Int, option2: Int) {
        setSelectOptions(option1)
        wheels[1].value = option2
    }

    /** Hands the positions of the three wheels (0 for a wheel not in use) to the listener. */
    fun returnData() {
        val positions = IntArray(3) { if (wheels[it].visibility == View.VISIBLE) wheels[it].value else 0 }
        listener?.onOptionsSelect(positions[0], positions[1], positions[2], null)
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
