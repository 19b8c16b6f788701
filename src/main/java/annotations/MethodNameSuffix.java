/*
 * Marks methods with one optional string; kept only in source, so reflection never sees it.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface MethodNameSuffix {
    String ifNameSuffix() default "";
}
