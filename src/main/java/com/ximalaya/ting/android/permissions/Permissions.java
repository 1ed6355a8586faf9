/*
 * Marks a method for PermissionAspect, naming the permissions it needs, its request code, and
 * whether the method resumes after a grant.
 */
package com.ximalaya.ting.android.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permissions {

    String[] permissions();

    int requestCode() default 1;

    // 为 true 时，获取权限后继续执行被注解的方法；否则只回调 PermissionResultListener
    boolean needJoinPoint() default false;

    // 为 true 时，被注解的方法须有此权限：获取权限后继续执行，被拒绝则不执行
    boolean required() default false;

}
