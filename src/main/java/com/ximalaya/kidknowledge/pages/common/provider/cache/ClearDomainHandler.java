/*
 * Handles the clear command by deleting every cached item of the caller's domain on a worker
 * thread and then reporting success. The callback gets a success response in every case, because
 * clearDomain catches its own SQL errors and returns nothing.
 */
package com.ximalaya.kidknowledge.pages.common.provider.cache;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.util.ThreadUtils;

import org.json.JSONObject;

public class ClearDomainHandler extends CacheHandlerBase {

    @Override
    public void onCommand(final HybridPageContainer container, JSONObject jsonObject, final JsCommand.Callback2 callback, final Component
            callerComp, String commandName) {
        super.onCommand(container, jsonObject, callback, callerComp, commandName);
        final String domain = resolveDomain(callerComp, commandName);
        // The database work runs off the calling thread, and the callback is delivered from the
        // worker thread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                CacheStorage.getInstance().clearDomain(domain);
                callback.deliver(NativeResponse.successResponse());
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
