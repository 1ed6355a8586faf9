/*
 * Reports login state and supplies the intent Router starts instead of a login-only route.
 */
package com.ximalaya.ting.android.kidknowledge.router.impl;

import android.content.Intent;

public interface LoginChecker {
    boolean isLoggedIn();

    Intent getLoginIntent();
}
