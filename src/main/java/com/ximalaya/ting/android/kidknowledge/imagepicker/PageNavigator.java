/*
 * Contract for opening a page from its class, an int page type and any extra arguments.
 */
package com.ximalaya.ting.android.kidknowledge.imagepicker;

public interface PageNavigator {
    void navigate(Class<?> clazz, int pageType, Object... params);
}
