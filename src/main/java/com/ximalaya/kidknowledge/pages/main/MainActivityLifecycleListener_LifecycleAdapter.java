/*
 * Routes lifecycle events to a MainActivityLifecycleListener: only a regular ON_CREATE dispatch
 * calls requestCustomSplashCover, while the any-event pass and every other event do nothing.
 */
package com.ximalaya.kidknowledge.pages.main;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainActivityLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    final MainActivityLifecycleListener listener;

    MainActivityLifecycleListener_LifecycleAdapter(MainActivityLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // With a logger, the call runs only if the logger approves it, which stops the same
            // method running twice in one dispatch; without a logger it always runs.
            if (!hasLogger || logger.approveCall("requestCustomSplashCover", 1)) {
                listener.requestCustomSplashCover();
            }
        }
    }
}
