// Stands in for the ZX device-id SDK's com.zx.internal.core.StartErrorCallback (SDK not served): the
// ZXTask error callback of a start, holding the core whose message listener hears the failure.
package com.zx.internal.core;

import com.zx.sdk.common.utils.ZXTask;

public class StartErrorCallback implements ZXTask.ErrorCallback {
    public final Core owner;

    public StartErrorCallback(Core owner) {
        this.owner = owner;
    }

    public static class Core {
        public MessageListener messageListener;
    }

    public interface MessageListener {
        void onMessage(String type, String message);
    }
}
