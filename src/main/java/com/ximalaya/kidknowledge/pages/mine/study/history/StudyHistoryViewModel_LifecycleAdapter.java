/*
 * Routes lifecycle events to StudyHistoryViewModel. Only ON_CREATE is handled, by calling onCreate
 * with the owner, and onAny dispatches return without doing anything.
 */
package com.ximalaya.kidknowledge.pages.mine.study.history;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class StudyHistoryViewModel_LifecycleAdapter implements GeneratedAdapter {
    final StudyHistoryViewModel mReceiver;

    StudyHistoryViewModel_LifecycleAdapter(StudyHistoryViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_CREATE) {
            // With a logger, the call runs only if the logger approves it, which stops onCreate
            // running twice for one receiver.
            if (!hasLogger || logger.approveCall("onCreate", 2)) {
                mReceiver.onCreate(owner);
            }
            return;
        }
    }
}
