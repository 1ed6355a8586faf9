/*
 * A JsCommand meant for hybrid pages. handle records the callback through the base class, then
 * calls onCommand with the page container's component and page id. onAttach and onDetach run the
 * page-level hooks before the base class deactivates pending callbacks.
 */
package com.ximalaya.ting.android.hybridview.plugin;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;

import org.json.JSONObject;

public abstract class PageCommand extends JsCommand {

    protected abstract boolean isAvailable();

    @Override
    @CallSuper
    public void handle(HybridContext context, JSONObject args, Callback2 callback, String jsVersion) {
        super.handle(context, args, callback, jsVersion);
        // With any other context the callback stays recorded, but onCommand never runs and nothing
        // is delivered.
        if(context instanceof HybridPageContainer){
            HybridPageContainer pageContainer = (HybridPageContainer) context;
            onCommand(pageContainer, args, callback, pageContainer.getComp(), pageContainer.getCompPage());
        }
    }

    @CallSuper
    public void onCommand(HybridPageContainer context, JSONObject args, Callback2 callback, Component component, String pageId) {
    }

    @CallSuper
    public void onAttach(HybridPageContainer context) {
    }

    @CallSuper
    public void onDetach(HybridPageContainer context) {
    }

    @Override
    public void onDetach(HybridContext context) {
        // The cast requires the context to be a HybridPageContainer. The page hook runs before
        // super, while the callbacks are still active.
        onDetach((HybridPageContainer) context);
        super.onDetach(context);
    }

    @Override
    public void onAttach(HybridContext context) {
        onAttach((HybridPageContainer)context);
        super.onAttach(context);
    }
}
