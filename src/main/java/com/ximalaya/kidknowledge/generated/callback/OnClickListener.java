/*
 * Adapts a View click to a shared Listener and tags each call with the source id given at
 * construction, so one listener can serve several views.
 */
package com.ximalaya.kidknowledge.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener.onViewClicked(mSourceId, callbackArg_0);
    }

    public interface Listener {
        void onViewClicked(int sourceId, android.view.View callbackArg_0);
    }
}
