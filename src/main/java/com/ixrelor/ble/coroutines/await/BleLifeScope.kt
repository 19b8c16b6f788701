/*
 * Runs coroutines on the main thread under a supervisor job, and cancels all of them when it is
 * closed. When it is built with a Lifecycle, the owner's destroy event closes it and unregisters
 * the observer. Work is started through launchWithCallbacks, which runs the block, reports any
 * failure to an optional callback and always runs a final callback. A failing launch does not
 * cancel its sibling launches.
 */
package com.ixrelor.ble.coroutines.await

import androidx.lifecycle.Lifecycle
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import observer.LifecycleDestroyObserver

/**
 * BleLifeScope for Lifecycle
 */
class BleLifeScope : Closeable {

    constructor()

    /**
     * On destroy, close runs first and the observer then removes itself, so it fires at most once
     * for that lifecycle.
     */
    constructor(lifecycle: Lifecycle) : this() {
        lifecycle.addObserver(object : LifecycleDestroyObserver {
            override fun onDestroy() {
                close()
                lifecycle.removeObserver(this)
            }
        })
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the others. Main.immediate runs the
     * start of a block at once when the caller is already on the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        // Errors go to printStackTrace, because no onError callback is given.
        return launchWithCallbacks(block, null)
    }

    fun launchWithCallbacks(
        block: suspend CoroutineScope.() -> Unit,
        onError: ((Throwable) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onFinally: (() -> Unit)? = null
    ): Job {
        return scope.launch {
            try {
                // coroutineScope waits for every child the block starts, so their failures reach
                // the catch below as well. onStart runs inside the coroutine, on the main
                // dispatcher.
                coroutineScope {
                    onStart?.invoke()
                    block.invoke(this)
                }
            } catch (e: Throwable) {
                // errors are only reported to the callback while the launching scope is still active
                if (null != onError && isActive) {
                    try {
                        onError.invoke(e)
                    } catch (callbackError: Throwable) {
                        // A throwing onError callback is only printed, so it cannot escape and
                        // affect the other launches.
                        callbackError.printStackTrace()
                    }
                } else {
                    e.printStackTrace()
                }
            } finally {
                // This runs after success, failure or cancellation, including cancellation caused
                // by close.
                onFinally?.invoke()
            }
        }
    }

    override fun close() {
        // Cancels every running launch, and each of them still runs its onFinally.
        scope.cancel()
    }
}
