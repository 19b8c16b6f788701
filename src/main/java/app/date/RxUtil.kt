package app.date

import android.util.Log
import hf.e_2
import ie.b0_2
import ie.h0_2
import ie.l_2
import le.a_2
import lf.b_2
import ne.c_2
import qe.g_2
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
    ): b0_2<Long> {
        // Emits once right away and then once per interval, counting down from totalTime. interval
        // must be positive: with zero, totalTime / 0.0 is infinite and the emission count is no
        // longer a valid positive number.
        return b0_2.b3(0L, interval, unit)
            // 发射次数：总时间内的间隔数，再加上立即发射的第一次
            .X5((floor(totalTime.toDouble() / interval).toInt() + 1).toLong())
            .x3 { time -> totalTime - time * interval }
            .p0(schedulersTransformer<Long>())
    }

    fun subscribeCountdown(
        totalTime: Long,
        subscriber: e_2<Long>,
    ): c_2 {
        // Always a one-second step, so each emitted value is the seconds left.
        return countdown(totalTime, 1L, TimeUnit.SECONDS).H5(subscriber)
    }

    // ---------------- 延时操作 ----------------

    fun delayed(delayTime: Long, unit: TimeUnit): b0_2<Long> {
        return b0_2.M6(delayTime, unit)
            .Y3(a_2.c())
    }

    fun <T> delayedJust(t: T, delayTime: Long, unit: TimeUnit): b0_2<T> {
        return b0_2.j3(t)
            .u1(delayTime, unit)
            .Y3(a_2.c())
    }

    fun delaySubscribe(delayTime: Long, unit: TimeUnit, subscriber: e_2<Long>): c_2 {
        return delayed(delayTime, unit).H5(subscriber)
    }

    fun delayConsume(
        delayTime: Long,
        unit: TimeUnit,
        consumer: g_2<Long>,
        errorConsumer: g_2<Throwable>,
    ): c_2 {
        return l_2.q7(delayTime, unit)
            .h4(a_2.c())
            .c6(consumer, errorConsumer)
    }

    fun delayConsumeInSeconds(delayTime: Long, consumer: g_2<Long>): c_2 {
        // Errors are only logged under TAG and never passed on to the caller.
        return delayConsume(delayTime, TimeUnit.SECONDS, consumer) { throwable ->
            Log.e(TAG, "订阅发生错误", throwable)
        }
    }

    fun <T> delayedJustSubscribe(
        t: T,
        delayTime: Long,
        unit: TimeUnit,
        subscriber: e_2<T>
    ): c_2 {
        return delayedJust(t, delayTime, unit).H5(subscriber)
    }

    // ---------------- 固定周期操作 (interval) ----------------

    fun periodicSeconds(interval: Long): l_2<Long> {
        // Starts with no initial delay, so the first tick comes at once.
        return periodic(0L, interval, TimeUnit.SECONDS)
    }

    fun periodic(initialDelay: Long, interval: Long, unit: TimeUnit): l_2<Long> {
        return l_2.j3(initialDelay, interval, unit)
            .h4(a_2.c())
    }

    fun periodicConsume(
        initialDelay: Long,
        interval: Long,
        unit: TimeUnit,
        consumer: g_2<Long>,
        errorConsumer: g_2<Throwable>,
    ): c_2 {
        return l_2
            .j3(initialDelay, interval, unit)
            .h4(a_2.c())
            .c6(consumer, errorConsumer)
    }

    fun periodicConsumeInSeconds(
        initialDelay: Long,
        interval: Long,
        consumer: g_2<Long>,
    ): c_2 {
        return periodicConsume(initialDelay, interval, TimeUnit.SECONDS, consumer) { throwable ->
            Log.e(TAG, "订阅发生错误", throwable)
        }
    }

    fun periodicConsumeFromZero(
        interval: Long,
        consumer: g_2<Long>,
    ): c_2 {
        // Zero initial delay, seconds as the unit, and errors only logged.
        return periodicConsumeInSeconds(0L, interval, consumer)
    }

    /**
     * 线程调度变换：在 IO 线程订阅，在主线程观察
     */
    fun <T> schedulersTransformer(): h0_2<T, T> {
        return h0_2 { upstream ->
            upstream.G5(b_2.d()).Y3(a_2.c())
        }
    }
}
