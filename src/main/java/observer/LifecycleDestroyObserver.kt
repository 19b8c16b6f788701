/*
 * Lets an implementer register with any lifecycle but handle only its destruction.
 */
package observer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * desc   : calls onDestroy when its lifecycle reaches ON_DESTROY
 */
interface LifecycleDestroyObserver : LifecycleEventObserver {

    fun onDestroy()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Every event other than ON_DESTROY is ignored.
        if (event == Lifecycle.Event.ON_DESTROY) onDestroy()
    }
}
