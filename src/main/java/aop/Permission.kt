package aop

/**
 * desc   : 权限申请注解 (plain annotation: the permissions are declared in the manifest)
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Permission(val value: Array<String>, val isExistDialog: Boolean = false, val message: String = "")
