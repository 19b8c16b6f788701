/*
 * Base fragment tied to a BaseActivity type A: it inflates its layout, then runs initView and
 * initData once the view exists, and looks views up only inside its own root. Clicks registered
 * through setOnClickListener all reach the one onClick. The root view is kept only between
 * onCreateView and onDestroyView.
 */
package base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * desc   : Fragment 基类: 所依附的 Activity、布局、控件和数据初始化
 */
public abstract class BasePresenter<A extends BaseActivity> extends Fragment implements View.OnClickListener {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of 0 gives no view; Fragment then skips onViewCreated, so initView and
        // initData do not run.
        rootView = getLayoutId() > 0 ? inflater.inflate(getLayoutId(), container, false) : null;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that findViewById returns null while the view is gone, instead of searching a
        // stale tree.
        rootView = null;
    }

    /** The activity this fragment is attached to (Kotlin callers may read it as attachActivity). */
    @SuppressWarnings("unchecked")
    @Nullable
    public A getAttachActivity() {
        // Null before attach and after detach; the cast to A is not checked.
        return (A) getActivity();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected void initView() {}

    protected void initData() {}

    @Nullable
    public <V extends View> V findViewById(@IdRes int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(@NonNull View view) {}

    public void toast(@StringRes int id) {
        toast(getString(id));
    }

    public void toast(@Nullable CharSequence text) {
        // Shows nothing when the fragment is detached (no context) or when the text is null or
        // empty.
        if (getContext() != null && !TextUtils.isEmpty(text)) Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
