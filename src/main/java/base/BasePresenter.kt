package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * desc   : Fragment 基类: 所依附的 Activity、布局、控件和数据初始化
 */
abstract class BasePresenter<A : BaseActivity> : Fragment(), View.OnClickListener {

    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = if (getLayoutId() > 0) inflater.inflate(getLayoutId(), container, false) else null
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
    }

    @Suppress("UNCHECKED_CAST")
    open fun getAttachActivity(): A? = activity as A?

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected open fun initView() {}

    protected open fun initData() {}

    open fun <V : View> findViewById(@IdRes id: Int): V? = rootView?.findViewById(id)

    fun setOnClickListener(vararg views: View?) {
        views.forEach { it?.setOnClickListener(this) }
    }

    override fun onClick(view: View) {}

    fun toast(@StringRes id: Int) = toast(getString(id))

    fun toast(text: CharSequence?) {
        val context = context ?: return
        if (!text.isNullOrEmpty()) Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
