/*
 * Wraps a third-party options picker: it builds the wheel view once in init, then takes lists of
 * T, shows their display strings and keeps the lists so selected indices can be turned back into
 * text. Data comes in one of three modes: a single list, two independent lists, or a first list
 * with one sub-list per entry. Confirm asks the view to return its data to this object, which is
 * registered as the select listener. onOptionsSelect then formats the text and forwards it with
 * the indices. Set the data before calling setCurrentItems, because clamping reads the stored
 * lists.
 */
package app.dialogs

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.calnelix.yxt.R
import display.DisplayNameProvider

/**
 *    desc   : 选项选择器
 */
@Suppress("UNCHECKED_CAST", "MemberVisibilityCanBePrivate")
internal class OptionsPicker<T>(context: Context) : OptionsPickerBuilder(context, null), OnOptionsSelectListener {

    /** 标题集合 */
    private var titleView: TextView? = null
    /**
     * Assigned in bindViews together with titleView.
     */
    private var cancelView: TextView? = null
    private var confirmView: TextView? = null

    /** 滚轮控件 */
    private var pickerView: OptionsPickerView<String>? = null

    /** 选项监听 */
    private var optionListener: OnSelectListener? = null

    /** 第一个选项集合 */
    private var firstOptions: List<T>? = null
    /** 级联选项集合 */
    private var cascadeOptions: List<List<T>>? = null

    /** 第二个选项集合 */
    private var secondOptions: List<T>? = null

    /**
     * The select listener is registered before build(), so the built view reports selections to
     * onOptionsSelect.
     */
    init {
        // 当前对像赋值
        setOptionsSelectListener(this)

        // bindViews gets the view passed to this callback, and the title, cancel and confirm views
        // stay null until it runs. The line spacing is the ratio of two pixel sizes, e.g. 150 / 48.
        pickerView = setLayoutRes(R.layout.pickerview_custom) { view -> bindViews(view) }
            .setContentTextSize(16)
            .setTitleSize(14)
            .setLineSpacingMultiplier(context.resources.getDimensionPixelOffset(R.dimen.dp_50).toFloat() /
                    context.resources.getDimensionPixelOffset(R.dimen.dp_16))
            .setDividerColor(Color.parseColor("#F1F1F1"))
            .setTextColorCenter(Color.parseColor("#333333"))
            .setTextColorOut(Color.parseColor("#D1D1D1"))
            .setOutSideCancelable(false)
            .build()

        // This runs after pickerView is assigned; the safe call would skip it if it ran before.
        setCurrentItem(0)
    }

    /**
     * 绑定控件
     */
    private fun bindViews(view: View) {
        titleView = view.findViewById(R.id.tv_pickerview_custom_title)
        cancelView = view.findViewById(R.id.tv_pickerview_custom_cancel)
        confirmView = view.findViewById(R.id.tv_pickerview_custom_confirm)
        cancelView?.setOnClickListener { view -> onCancelClick(view) }
        confirmView?.setOnClickListener { view -> onConfirmClick(view) }
    }

    /**
     * [TextView.OnClickListener]
     */
    private fun onCancelClick(view: View) {
        pickerView?.dismiss()
    }

    /**
     * [TextView.OnClickListener]
     */
    private fun onConfirmClick(view: View) {
        // returnData hands the current wheel positions to the registered listener.
        pickerView?.returnData()
        // Confirm returns the data and then dismisses. Cancel only dismisses.
        pickerView?.dismiss()
    }

    /**
     * 获取文本
     */
    private fun itemText(item: T?): String {
        // A null item, or a DisplayNameProvider whose name is null, gives an empty string. An Int
        // is turned into its digits, so 5 becomes "5".
        if (item == null) {
            return ""
        }
        return if (item is DisplayNameProvider) { // 文本接口
            item.getDisplayName() ?: ""

        } else if (item is Int) { // int 类型，使其正常显示
            "" + item

        } else item.toString()
    }

    /**
     * 设置选中
     *
     * @param optionsMain 设置选项位置
     */
    fun setCurrentItem(optionsMain: Int): OptionsPicker<T> {
        // Only the first column's position is set.
        pickerView?.setSelectOptions(optionsMain)
        return this
    }

    /**
     * 设置选中
     *
     * @param optionsMain 设置选项位置
     * @param optionsCascade 设置级联选中位置
     */
    fun setCurrentItems(optionsMain: Int, optionsCascade: Int): OptionsPicker<T> {
        // Clamps requested positions to the last valid index. With 3 first options, a request of 3
        // or 5 becomes 2.
        var positionMain = optionsMain
        var positionCascade = optionsCascade

        // The first position is clamped only in cascade mode with a non-empty cascade list. In
        // pair mode positionMain passes through unchanged.
        if (firstOptions != null && cascadeOptions != null) {
            if (cascadeOptions!!.isNotEmpty()) {
                // 超出范围时取最后一项
                if (positionMain >= firstOptions!!.size) {
                    positionMain = firstOptions!!.size - 1
                }
            }
        }
        if (firstOptions != null && cascadeOptions != null) {
            if (cascadeOptions!!.isNotEmpty()) {
                // 超出范围时取最后一项
                positionCascade = if (positionMain >= cascadeOptions!!.size) {
                    cascadeOptions!![cascadeOptions!!.size - 1].size - 1
                } else if (optionsCascade < cascadeOptions!![positionMain].size) {
                    optionsCascade
                } else {
                    cascadeOptions!![positionMain].size - 1
                }
            }
        }
        // Pair mode compares the caller's original optionsCascade against the second list. With 3
        // second options, a request of 7 becomes 2.
        if (secondOptions != null) {
            if (secondOptions!!.isNotEmpty()) {
                if (optionsCascade >= secondOptions!!.size) {
                    positionCascade = secondOptions!!.size - 1
                }
            }
        }
        pickerView?.setSelectOptions(positionMain, positionCascade)
        return this
    }

    /**
     * 设置选项数据
     */
    fun setOptionsPair(firstList: List<T>, secondList: List<T>): OptionsPicker<T> {
        // Display strings are computed once here, so later changes to an item are not shown.
        // setNPicker makes the two columns independent of each other.
        pickerView?.setNPicker(firstList.map { itemText(it) }, secondList.map { itemText(it) })
        this.firstOptions = firstList
        this.secondOptions = secondList
        return this
    }

    /**
     * 设置选项监听
     */
    fun setOptionListener(listener: OnSelectListener): OptionsPicker<T> {
        this.optionListener = listener
        return this
    }

    /**
     * 设置选项数据
     *
     * @param list 数据items
     */
    fun setOptions(list: List<T>): OptionsPicker<T> {
        pickerView?.setPicker(list.map { itemText(it) })
        // Only firstOptions is replaced; second or cascade lists stored by an earlier call are
        // kept.
        this.firstOptions = list
        return this
    }

    /**
     * 设置级联数据
     */
    fun setCascadeOptions(list: List<T>, cascadeList: List<List<T>>): OptionsPicker<T> {
        // cascadeList[i] holds the second-column entries for list[i].
        pickerView?.setPicker(list.map { itemText(it) }, cascadeList.map { it.map { item -> itemText(item) } })
        this.firstOptions = list
        this.cascadeOptions = cascadeList
        return this
    }

    override fun onOptionsSelect(first: Int, second: Int, third: Int, v: View?) {
        if (optionListener != null) {
            // The text is the first item's text, followed by "-" and the second item's text when a
            // non-empty second list exists, for example "A-B". In cascade mode only the first
            // item's text is sent. The positions vararg carries first, second and third in that
            // order.
            var options = itemText(firstOptions?.get(first)!!)
            if (secondOptions != null && secondOptions!!.isNotEmpty()) {
                options += "-" + itemText(secondOptions?.get(second)!!)
            }
            optionListener?.onSelect(options, first, second, third)
        }
    }

    /**
     * 设置标题
     *
     * @param title 标题内容
     */
    fun setTitle(title: String): OptionsPicker<T> {
        // titleView is null until bindViews runs, and in that case the title is silently ignored.
        titleView?.text = title
        return this
    }

    fun show() {
        pickerView?.show()
    }

    interface OnSelectListener {
        /**
         * options is the joined display text, and positions holds the wheel indices in column
         * order.
         */
        fun onSelect(options: String?, vararg positions: Int)
    }
}
