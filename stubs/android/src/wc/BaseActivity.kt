// Stand-in for the capture screen of the QR scanning library that ScanActivity is written against
// (a camera device; the library is named in the code only as wc/xc and is not served): the
// subclass's layout with no camera behind it, its arguments read from the start intent, click
// wiring, and the hook a decoded code is handed to. The torch has no camera to light.
package wc

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.Result

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        applyArguments()
        bindViews()
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun applyArguments() {}

    open fun bindViews() {}

    fun getInt(key: String): Int = intent.getIntExtra(key, 0)

    fun setOnClickListener(vararg views: View?) {
        views.forEach { it?.setOnClickListener(this) }
    }

    override fun onClick(view: View) {}

    fun updateFlushOpen(open: Boolean) {}

    abstract fun onScanResult(result: Result)
}
