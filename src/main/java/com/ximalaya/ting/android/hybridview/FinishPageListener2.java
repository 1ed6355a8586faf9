/*
 * Click handler for the close button built by showActionTip; it finishes the container's page,
 * which throws before attach.
 */
package com.ximalaya.ting.android.hybridview;

import android.view.View;

class FinishPageListener2 implements View.OnClickListener {
    final TipViewDelegate delegate;

    FinishPageListener2(final TipViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        delegate.container.finishPage();
    }
}
