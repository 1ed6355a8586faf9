/*
 * Shows a brightness level as a progress bar inside a gesture dialog, taking a fraction from 0 to
 * 1 and mapping it onto a scale of 0 to 1000.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.R;

public class BrightnessDialog extends VideoGestureDialog {

    private ProgressBar progressBar;

    public BrightnessDialog(@NonNull Context context, float brightness) {
        super(context);
        progressBar = getContentView().findViewById(R.id.video_pb_brightness);
        progressBar.setMax(1000);
        setBrightness(brightness);
    }

    public void setBrightness(float brightness) {
        if (brightness < 0) {
            brightness = 0;
        }
        if (brightness > 1) {
            brightness = 1;
        }
        // Input is clamped before scaling, and the cast truncates: 0.4567 becomes 456, 1.3 becomes
        // 1000 and -0.2 becomes 0.
        int progress = (int) (brightness * 1000);
        this.progressBar.setProgress(progress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_brightness_dialog;
    }
}
