/*
 * Gesture popup that shows a playback position two ways: as formatted time text, and as a 0 to 100
 * bar scaled against a total stored in the object.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmplaysdk.video.util.AppUtils;

public class VideoProgressDialog extends VideoGestureDialog {

    private static final int MAX_PROGRESS = 100;

    private TextView progressText;
    private ProgressBar progressBar;

    /**
     * Upper bound for updateProgress. setTotal does not redraw, so a new total takes effect on the
     * next update.
     */
    private long total;

    public VideoProgressDialog(@NonNull Context context, int progress, long total) {
        super(context);
        progressText = getContentView().findViewById(R.id.video_tv_progress);
        progressBar = getContentView().findViewById(R.id.video_pb_progress);
        progressBar.setMax(MAX_PROGRESS);
        this.total = total;
        updateProgress(progress);
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void updateProgress(long progress) {
        // The position is clamped to 0..total before display. For total 200000 and progress 50000
        // the bar gets 50000 * 100 / 200000 = 25. With total 0, any progress clamps to 0 and the
        // bar shows 0.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > total) {
            progress = total;
        }
        progressText.setText(AppUtils.formatDuration(progress));
        progressBar.setProgress(total > 0 ? (int) (progress * 100 / total) : 0);
    }

    public void setProgressBarVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // GONE frees the bar's space in the layout, but the popup keeps the size measured at
            // construction.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_progress_dialog;
    }

}
