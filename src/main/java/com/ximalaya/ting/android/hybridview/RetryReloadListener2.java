package com.ximalaya.ting.android.hybridview;

import android.util.Log;
import android.view.View;

/**
 * The tip is hidden before reload, so the reload starts with the tip gone. hideTip also fires
 * onTipReady.
 */
class RetryReloadListener2 implements View.OnClickListener {

    final TipViewDelegate delegate;

    RetryReloadListener2(final TipViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        Log.d(HybridView.TAG, "set click retry");
        delegate.hideTip();
        delegate.container.reload();
    }
}
