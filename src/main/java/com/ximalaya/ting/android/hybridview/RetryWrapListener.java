/*
 * Click handler that first hides the tip, which also fires the tip listener's onTipReady, and then
 * passes the click on to the wrapped listener.
 */
package com.ximalaya.ting.android.hybridview;

import android.util.Log;
import android.view.View;

class RetryWrapListener implements View.OnClickListener {

    final TipViewDelegate delegate;
    final View.OnClickListener listener;

    RetryWrapListener(final TipViewDelegate delegate, View.OnClickListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Log.d(HybridView.TAG, "set click retry");
        delegate.hideTip();
        // TipViewDelegate only builds this wrapper around a non-null listener, so this call has a
        // target.
        listener.onClick(v);
    }
}
