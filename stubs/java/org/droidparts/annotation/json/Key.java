/*
 * Stand-in for droidparts' older JSON API (org.droidparts.annotation.json.Key), which
 * droidparts 2.9.6 from Maven Central no longer has. Written from the app's own callers.
 */
package org.droidparts.annotation.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Key {
    /** JSON key; the field name when empty. */
    String name() default "";

    boolean optional() default false;
}
