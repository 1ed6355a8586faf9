/*
 * Overlay that shows either a loading view or an error view, each inflated on first use and added
 * once, and hides itself on request or after a delay. showOnly is the single switch. It cancels
 * any pending auto-hide, makes the overlay visible and leaves at most one child showing. Any code
 * other than loading goes to the error view, whose message and buttons are set anew on each call.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.hybridview.R;

import org.aspectj.lang.JoinPoint;

/**
 * The page's tip overlay: a loading view (component_tip_loading) and an error view
 * (component_tip_error) with retry and back buttons; codes follow TipViewApi (200 loading,
 * 300 error, 400 empty).
 */
public class DefaultPageTipView extends FrameLayout {

    /**
     * Stays null until first needed; showOnly skips a view that has not been created yet.
     */
    private View loadingView;
    private View errorView;
    /**
     * One shared runnable, so every show or reset can cancel a pending timed hide through
     * removeCallbacks.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideTip();
        }
    };

    public DefaultPageTipView(Context context) {
        super(context);
        // Being clickable lets the overlay take touches, so they do not pass to views beneath it.
        setClickable(true);
    }

    static View inflateTipView(DefaultPageTipView tipView, LayoutInflater inflater, int layoutResId, ViewGroup root, JoinPoint joinPoint) {
        // attachToRoot is false, so the view gets layout params from the root without being
        // attached; the caller adds it.
        return inflater.inflate(layoutResId, root, false);
    }

    static View inflateTipLayout(DefaultPageTipView tipView, LayoutInflater inflater, int layoutResId, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(layoutResId, root, false);
    }

    private View loadingView() {
        if (loadingView == null) {
            // Inflated and added only once; later calls return the same view.
            loadingView = inflateTipView(this, LayoutInflater.from(getContext()), R.layout.component_tip_loading, this, null);
            addView(loadingView);
        }
        return loadingView;
    }

    private View errorView() {
        if (errorView == null) {
            errorView = inflateTipLayout(this, LayoutInflater.from(getContext()), R.layout.component_tip_error, this, null);
            addView(errorView);
        }
        return errorView;
    }

    private void showOnly(View shown) {
        // Cancelling first keeps the timer of an earlier showTipWithTime from hiding a tip shown
        // after it.
        removeCallbacks(hideRunnable);
        setVisibility(VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
        }
    }

    public void showTipWithCode(int code) {
        if (code == TipViewApi.STATUS_LOADING) {
            showOnly(loadingView());
        } else {
            // Non-loading codes reuse the error view with the default message and no buttons.
            showTipWithButtons(null, null, null, code);
        }
    }

    public void showTipWithText(int code, String text) {
        if (code == TipViewApi.STATUS_LOADING) {
            showOnly(loadingView());
            // The text is set only if the layout has tv_progress and text is non-null; otherwise
            // the previous text stays.
            TextView progress = loadingView.findViewById(R.id.tv_progress);
            if (progress != null && text != null) {
                progress.setText(text);
            }
        } else {
            showTipWithButtons(text, null, null, code);
        }
    }

    /** Shows the tip for the code, then hides it after delayMillis. */
    public void showTipWithTime(int code, long delayMillis) {
        showTipWithCode(code);
        if (delayMillis > 0) {
            // Posted after showing, because showOnly would otherwise cancel it. A zero or negative
            // delay keeps the tip up until hidden.
            postDelayed(hideRunnable, delayMillis);
        }
    }

    public void showTipWithButtons(String message, View.OnClickListener retry, View.OnClickListener back, int code) {
        View view = errorView();
        showOnly(view);
        TextView msg = view.findViewById(R.id.tv_error_msg);
        if (msg != null) {
            // A null or empty message falls back to the default error string.
            msg.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.host_tipview_error_default) : message);
        }
        View retryButton = view.findViewById(R.id.btn_no_net);
        if (retryButton != null) {
            // A null listener hides its button and also clears any listener set by an earlier
            // call.
            retryButton.setVisibility(retry != null ? VISIBLE : GONE);
            retryButton.setOnClickListener(retry);
        }
        View backButton = view.findViewById(R.id.btn_go_back);
        if (backButton != null) {
            backButton.setVisibility(back != null ? VISIBLE : GONE);
            backButton.setOnClickListener(back);
        }
    }

    public void resetTips() {
        removeCallbacks(hideRunnable);
        // Passing null leaves both children gone while the overlay itself stays visible.
        showOnly(null);
    }

    public void hideTip() {
        resetTips();
        // Hides the whole overlay after resetTips has removed both children from view.
        setVisibility(GONE);
    }

    public void dismissTip() {
        hideTip();
    }
}
