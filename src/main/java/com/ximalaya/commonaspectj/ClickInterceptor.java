/*
 * Single-method callback that takes a View and returns a boolean.
 */
package com.ximalaya.commonaspectj;

import android.view.View;

public interface ClickInterceptor {
    public boolean intercept(View v);
}
