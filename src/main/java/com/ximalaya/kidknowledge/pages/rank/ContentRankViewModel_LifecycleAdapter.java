/*
 * Routes lifecycle events of an owner to ContentRankViewModel. Only ON_CREATE is acted on, by
 * calling onCreate with the owner, and calls flagged onAny are ignored.
 */
package com.ximalaya.kidknowledge.pages.rank;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ContentRankViewModel_LifecycleAdapter implements GeneratedAdapter {
    final ContentRankViewModel receiver;

    ContentRankViewModel_LifecycleAdapter(ContentRankViewModel receiver) {
        this.receiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // With no logger the call always runs; with a logger it runs only if the logger
            // approves this method name and call type.
            if (!hasLogger || logger.approveCall("onCreate", 2)) {
                receiver.onCreate(owner);
            }
        }
    }
}
