package manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * desc   : 界面管理: the app's open screens in the order they were created (AppApplication registers it)
 */
class ActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    private val activities = ArrayList<Activity>()

    /** The screen created last that is still open, or null. */
    fun getTopActivity(): Activity? = activities.lastOrNull()

    /** Closes every open screen, which leaves the app. */
    fun finishAllActivities() {
        ArrayList(activities).asReversed().forEach { if (!it.isFinishing) it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = instance
    }
}
