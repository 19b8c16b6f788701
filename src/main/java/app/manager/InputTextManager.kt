/*
 * Enables a main view only while every added EditText holds text. build watches each field and
 * runs the check once; after that, each change reruns the check over all fields. Give the fields
 * and the main view before build, because fields added later are not watched.
 */
package app.manager

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/**
 * desc   : 输入框监听: the main view (a commit button) is enabled only while every added input
 *          holds text
 */
class InputTextManager private constructor() : TextWatcher {

    private val views = ArrayList<EditText>()
    private var main: View? = null

    fun addView(view: EditText?): InputTextManager {
        view?.let { views.add(it) }
        return this
    }

    fun setMain(view: View): InputTextManager {
        main = view
        return this
    }

    fun build(): InputTextManager {
        views.forEach { it.addTextChangedListener(this) }
        // Sets the starting state before any typing; with no fields, all gives true and the main
        // view is enabled.
        afterTextChanged(null)
        return this
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        main?.isEnabled = views.all { !it.text.isNullOrEmpty() }
    }

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun with(activity: Activity): InputTextManager = InputTextManager()
    }
}
