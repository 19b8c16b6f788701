// Stand-in for the design support library's CoordinatorLayout (not served): SmartRefreshLayout's
// kernel (built against the support library) asks whether its content is one; the app uses none.
package android.support.design.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
