/*
 * A centered vertical panel with an indeterminate 32 dp spinner over a white 12 sp speed label
 * that starts at "0.0KB/s". setNetSpeed rewrites the label. The setVisibility override tells every
 * registered listener about each change; VideoControllerDecor relies on this to start and stop its
 * once-per-second speed refresh.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

public class LoadingView extends LinearLayout {

    /**
     * "#0.0" keeps at least one integer digit and exactly one decimal, rounding half-even by
     * default; 12.34 becomes "12.3".
     */
    private static final DecimalFormat speedFormat = new DecimalFormat("#0.0");

    private TextView speedText;
    /**
     * This is a HashSet, so adding the same listener twice registers it once, and the notification
     * order is unspecified.
     */
    private Set<VisibilityListener> listeners = new HashSet<>();

    public LoadingView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.video_progressbar_loading));
        // The spinner is square: 32 dp converted to pixels for both width and height.
        int dp32 = DensityUtils.dipToPx(context, 32.0F);
        addView(progressBar, new LinearLayout.LayoutParams(dp32, dp32));

        speedText = new TextView(context);
        speedText.setText("0.0KB/s");
        speedText.setTextSize(12);
        speedText.setTextColor(Color.WHITE);
        addView(speedText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Values below 1000 are shown as KB/s. From 1000 up they are divided by 1024 and shown as
     * MB/s. Example: 512.0 gives "512.0KB/s", and 1500.0 gives 1500 / 1024 = 1.46, shown as
     * "1.5MB/s".
     */
    public void setNetSpeed(double speed) {
        if (speed < 1000.0) {
            speedText.setText(speedFormat.format(speed) + "KB/s");
        } else {
            speedText.setText(speedFormat.format(speed / 1024.0) + "MB/s");
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Listeners are called after the view has applied the value, and on every call, even when
        // the visibility does not actually change.
        super.setVisibility(visibility);
        for (VisibilityListener listener : listeners) {
            listener.onVisibilityChanged(visibility);
        }
    }

    public void addVisibilityListener(VisibilityListener listener) {
        this.listeners.add(listener);
    }

    public void removeVisibilityListener(VisibilityListener listener) {
        this.listeners.remove(listener);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }
}
