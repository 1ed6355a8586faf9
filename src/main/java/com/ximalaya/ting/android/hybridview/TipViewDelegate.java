/*
 * Implements the tip interface for a HybridContainerView by driving the container's tip view and
 * reporting changes to its tip listener. Each method checks both for null, so calls work even
 * before getTipView has added a view. showTipAt, showTipWithIcon and showActionTip build retry and
 * close buttons from the small listener classes, which call back into this delegate and into the
 * container.
 */
package com.ximalaya.ting.android.hybridview;

import android.view.View;

import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.view.TipViewApi;

class TipViewDelegate implements TipViewApi {

    final HybridContainerView container;

    TipViewDelegate(HybridContainerView containerView) {
        this.container = containerView;
    }

    @Override
    public void showTipWithCode(int type) {

        if (container.tipView != null) {
            container.tipView.showTipWithCode(type);
        }
        // The listener is notified even when the view is null, and in that case it receives the
        // null view.
        if (container.tipViewListener != null) {
            container.tipViewListener.onTipShown(type, container.tipView);
        }

    }

    @Override
    public void resetTips() {
        if (container.tipView != null) {
            container.tipView.resetTips();
        }
    }

    @Override
    public void showTipWithIcon(final String message, int comp, int type) {
        if (container.tipView != null) {
            // A nonzero comp adds a retry button that hides the tip and then reloads the
            // container; zero leaves only the close button, which finishes the page.
            container.tipView.showTipWithButtons(message, comp != 0 ? new RetryReloadListener2(this) : null, new FinishPageListener3(this), type);
        }
        if (container.tipViewListener != null) {
            container.tipViewListener.onTipMessage(type, message, container.tipView);
        }
    }

    @Override
    public void showTipAt(final String message, int comp, int type) {
        if (container.tipView != null) {
            container.tipView.showTipWithButtons(message, comp != 0 ? new RetryReloadListener(this) : null, new FinishPageListener(this), type);
        }
        if (container.tipViewListener != null) {
            container.tipViewListener.onTipMessage(type, message, container.tipView);
        }
    }

    @Override
    public void showActionTip(final String message, final View.OnClickListener resetListener, int type) {
        if (container.tipView != null) {
            // The caller's listener is wrapped so the tip is hidden before it runs; a null
            // listener means no retry button at all.
            container.tipView.showTipWithButtons(message, resetListener == null ? null : new RetryWrapListener(this, resetListener), new FinishPageListener2(this), type);
        }
        if (container.tipViewListener != null) {
            container.tipViewListener.onTipMessage(type, message, container.tipView);
        }
    }

    @Override
    public void showTipWithText(int type, String message) {

        if (container.tipView != null) {
            container.tipView.showTipWithText(type, message);
        }
        if (container.tipViewListener != null) {
            // This reports onTipReady, not onTipMessage, even though a message is shown.
            container.tipViewListener.onTipReady(container.tipView);
        }
    }

    @Override
    public void showTipWithTime(int type, long time) {

        // Unlike the show methods above, showTipWithTime, dismissTip and resetTips do not notify
        // the tip listener.
        if (container.tipView != null) {
            container.tipView.showTipWithTime(type, time);
        }
    }

    @Override
    public void dismissTip() {
        if (container.tipView != null) {
            container.tipView.dismissTip();
        }
    }

    @Override
    public void hideTip() {
        // Every retry listener calls this before its own action, so onTipReady also fires on each
        // retry.
        if (container.tipView != null) {
            container.tipView.hideTip();
        }

        if (container.tipViewListener != null) {
            container.tipViewListener.onTipReady(container.tipView);
        }
    }

    @Override
    public void showComponentTip(Component component, CompPage page, View.OnClickListener callback) {

    }

}
