package aop

/**
 * desc   : 日志注解 (plain annotation)
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Log
