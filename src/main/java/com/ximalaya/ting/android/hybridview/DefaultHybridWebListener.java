/*
 * Default web listener whose attach and detach hooks do nothing. It sends every request to
 * RequestUtil and reports a fixed timeout.
 */
package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.hybridview.util.RequestUtil;

public class DefaultHybridWebListener implements HybridWebListener {

    /**
     * Fixed value returned by getTimeout; subclasses change the timeout by overriding getTimeout.
     */
    public static final int TIMEOUT = 30000;


    @Override
    public void onAttach(HybridContext context) {

    }

    @Override
    public void onDetach(HybridContext context) {

    }

    @Override
    public String handle(HybridContext context, String request) {
        // The context is ignored, so the result depends only on the request string.
        return RequestUtil.handle(request);
    }

    @Override
    public int getTimeout() {
        return TIMEOUT;
    }
}
