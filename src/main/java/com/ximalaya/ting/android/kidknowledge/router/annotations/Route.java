/*
 * Type-level annotation, kept in class files but not visible at runtime, that declares route
 * paths, whether login is required, and an activity class that defaults to DefaultActivity.
 */
package com.ximalaya.ting.android.kidknowledge.router.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface Route {
    String[] paths();
    boolean login() default false;
    Class activity() default DefaultActivity.class;
}
