/*
 * Maintains one shared static list of ClickInterceptor instances, rejecting null and duplicate
 * entries; interceptors can be appended, inserted at the front, or removed.
 */
package com.ximalaya.commonaspectj;

import java.util.ArrayList;
import java.util.List;

public class ClickInterceptorRegistry {

    public final static List<ClickInterceptor> interceptors = new ArrayList<>(1);

    public static void addInterceptor(ClickInterceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    /**
     * Index 0 puts this interceptor before every one already registered, for code that iterates in
     * list order.
     */
    public static void addInterceptorFirst(ClickInterceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(0, interceptor);
        }
    }

    public static void removeInterceptor(ClickInterceptor interceptor) {
        if (interceptor != null) {
            interceptors.remove(interceptor);
        }
    }

}
