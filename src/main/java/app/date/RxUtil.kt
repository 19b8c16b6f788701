/*
 * Wraps RxJava timers into countdown, one-shot delay and fixed-period streams whose items reach
 * the Android main thread. Some helpers return the stream, and others subscribe a caller's
 * observer or consumer and return the Disposable. The countdown subscribes on the IO scheduler
 * through schedulersTransformer, while the delay and periodic helpers only move delivery to the
 * main thread with observeOn. The interval-based periodic streams never complete, so callers must
 * keep the returned Disposable and dispose it to stop them.
 */
package app.date

import android.util.Log
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlin.math.floor

object RxUtil {

    const val TAG = "RxUtil"

    // ---------------- 倒计时操作 ----------------

    /**
     * 启动倒计时
     *
     * @param totalTime 总倒计时时间
     * @param interval  倒计时间隔
     * @param unit      时长单位：倒计时间隔
     * @return 根据总时间和间隔时间，计算出一个倒计时 Observable。它会发射出从总时间开始按间隔递减的剩余时间
     */
    @JvmOverloads
    fun countdown(
        totalTime: Long,
        interval: Long = 1L,
        unit: TimeUnit = TimeUnit.SECONDS,
    ): Observable<Long> {
        // The first tick fires at once with index 0, and tick n becomes totalTime - n*interval.
        // For example, totalTime 10 and interval 3 give floor(3.33) = 3, plus 1, so 4 items: 10,
        // 7, 4 and 1, then completion. Because of floor, the last value never drops below zero.
        return Observable.interval(0L, interval, unit)
            // 发射次数：总时间内的间隔数，再加上立即发射的第一次
            .take((floor(totalTime.toDouble() / interval).toInt() + 1).toLong())
            .map { time -> totalTime - time * interval }
            .compose(schedulersTransformer<Long>())
    }

    /**
     * subscribeWith hands back the same observer, so the caller can dispose the countdown through
     * the returned Disposable.
     */
    fun subscribeCountdown(
        totalTime: Long,
        subscriber: DisposableObserver<Long>,
    ): Disposable {
        return countdown(totalTime, 1L, TimeUnit.SECONDS).subscribeWith(subscriber)
    }

    // ---------------- 延时操作 ----------------

    fun delayed(delayTime: Long, unit: TimeUnit): Observable<Long> {
        // Emits a single 0L after the delay and then completes.
        return Observable.timer(delayTime, unit)
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Emits t once after the delay, and it is delivered on the main thread.
     */
    fun <T : Any> delayedJust(t: T, delayTime: Long, unit: TimeUnit): Observable<T> {
        return Observable.just(t)
            .delay(delayTime, unit)
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun delaySubscribe(delayTime: Long, unit: TimeUnit, subscriber: DisposableObserver<Long>): Disposable {
        return delayed(delayTime, unit).subscribeWith(subscriber)
    }

    fun delayConsume(
        delayTime: Long,
        unit: TimeUnit,
        consumer: Consumer<Long>,
        errorConsumer: Consumer<Throwable>,
    ): Disposable {
        // Runs the same single-shot timer as a Flowable. Errors go to errorConsumer instead of
        // reaching the global RxJava error handler.
        return Flowable.timer(delayTime, unit)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer, errorConsumer)
    }

    fun delayConsumeInSeconds(delayTime: Long, consumer: Consumer<Long>): Disposable {
        // Errors are only logged under TAG, so a failure does not reach the global RxJava error
        // handler.
        return delayConsume(delayTime, TimeUnit.SECONDS, consumer) { throwable ->
            Log.e(TAG, "订阅发生错误", throwable)
        }
    }

    fun <T : Any> delayedJustSubscribe(
        t: T,
        delayTime: Long,
        unit: TimeUnit,
        subscriber: DisposableObserver<T>
    ): Disposable {
        return delayedJust(t, delayTime, unit).subscribeWith(subscriber)
    }

    // ---------------- 固定周期操作 (interval) ----------------

    fun periodicSeconds(interval: Long): Flowable<Long> {
        return periodic(0L, interval, TimeUnit.SECONDS)
    }

    fun periodic(initialDelay: Long, interval: Long, unit: TimeUnit): Flowable<Long> {
        // Emits 0, 1, 2 and so on after initialDelay, once per interval, until disposed.
        return Flowable.interval(initialDelay, interval, unit)
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun periodicConsume(
        initialDelay: Long,
        interval: Long,
        unit: TimeUnit,
        consumer: Consumer<Long>,
        errorConsumer: Consumer<Throwable>,
    ): Disposable {
        // Builds the same stream as periodic but subscribes at once, so the caller keeps only the
        // Disposable.
        return Flowable
            .interval(initialDelay, interval, unit)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer, errorConsumer)
    }

    fun periodicConsumeInSeconds(
        initialDelay: Long,
        interval: Long,
        consumer: Consumer<Long>,
    ): Disposable {
        return periodicConsume(initialDelay, interval, TimeUnit.SECONDS, consumer) { throwable ->
            Log.e(TAG, "订阅发生错误", throwable)
        }
    }

    fun periodicConsumeFromZero(
        interval: Long,
        consumer: Consumer<Long>,
    ): Disposable {
        // An initial delay of 0 makes the first tick, value 0, arrive at once.
        return periodicConsumeInSeconds(0L, interval, consumer)
    }

    /**
     * 线程调度变换：在 IO 线程订阅，在主线程观察
     */
    fun <T : Any> schedulersTransformer(): ObservableTransformer<T, T> {
        // Whatever threads the upstream uses, downstream callbacks run on the main thread because
        // observeOn comes last.
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }
}
