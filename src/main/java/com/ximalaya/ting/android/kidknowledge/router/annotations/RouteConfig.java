/*
 * Type-level annotation, kept in class files but not visible at runtime, that gives a URI scheme
 * (default "iting"), a string array of modules (default empty) and a default activity class.
 */
package com.ximalaya.ting.android.kidknowledge.router.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface RouteConfig {
    String scheme() default "iting";
    String[] modules() default {};
    Class<?> defaultActivity() default DefaultActivity.class;
}
