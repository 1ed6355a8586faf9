/*
 * Base for a native command that JS calls. It records each call's callback under the calling
 * HybridContext and registers itself as a lifecycle listener on that context. When the context
 * reports attach or detach, every callback recorded for it is removed and deactivated, and from
 * then on deliver drops any late result. Subclasses override handle, call super first and answer
 * through the callback.
 */
package com.ximalaya.ting.android.hybridview.plugin;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.HybridMarker;
import com.ximalaya.ting.android.hybridview.LifecycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;

import java.util.LinkedList;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class JsCommand extends LifecycleListener.LifecycleAdapter implements HybridMarker {

    /**
     * Weak keys let an entry go away once nothing else holds its context.
     */
    private WeakHashMap<HybridContext, LinkedList<Callback2>> callbacks = new WeakHashMap<>();

    @CallSuper
    public void handle(HybridContext context, JSONObject jsonObject, Callback2 callback, String jsVersion) {
        // Registration happens on every call, before the callback is recorded.
        context.addLifeCycleListener(this);
        LinkedList<Callback2> list = callbacks.get(context);
        if (list == null) {
            list = new LinkedList<>();
            callbacks.put(context, list);
        }
        list.add(callback);
    }

    @Deprecated
    public NativeResponse execute(HybridContext context, JsCmdArgs cmdArgs, String jsVersion) {
        // Callers of the deprecated path get a fail response unless a subclass overrides this.
        return NativeResponse.failResponse();
    }

    @Override
    @CallSuper
    public void onAttach(HybridContext context) {
        LinkedList<Callback2> list = callbacks.remove(context);
        // Attach also clears the calls pending for that context, so callbacks from before it
        // deliver nothing.
        if (list != null && list.size() > 0) {
            for (Callback2 callback : list) {
                if (callback != null) {
                    callback.deactivate();
                }
            }
        }
    }

    @Override
    @CallSuper
    public void onDetach(HybridContext context) {
        // Forgets and deactivates the callbacks, so nothing is delivered to the gone context.
        LinkedList<Callback2> list = callbacks.remove(context);
        if (list != null) {
            for (Callback2 callback : list) {
                if (callback != null) {
                    callback.deactivate();
                }
            }
        }
    }

    protected boolean isEnabled() {
        return true;
    }

    /**
     * A one-way switch that gates results. It starts active, and once deactivated it drops every
     * later deliver. AuthorizedJsService wraps the caller's callback in another Callback2, and
     * each layer checks its own flag.
     */
    public static abstract class Callback2 {

        private boolean active = true;

        protected boolean isActive() {
            return active;
        }

        protected void deactivate() {
            active = false;
        }

        public final void deliver(NativeResponse jsCmdResult) {
            if (isActive()) {
                onResult(jsCmdResult);
            }
        }

        protected abstract void onResult(NativeResponse jsCmdResult);
    }
}
