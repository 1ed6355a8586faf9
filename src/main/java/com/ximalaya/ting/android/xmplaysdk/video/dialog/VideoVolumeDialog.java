/*
 * Gesture popup showing volume on a fixed 0 to 100 scale, with a mute icon when the value is zero.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.R;

public class VideoVolumeDialog extends VideoGestureDialog {

    private static final int MAX_VOLUME = 100;

    private ImageView volumeIcon;
    private ProgressBar volumeBar;

    public VideoVolumeDialog(@NonNull Context context, int maxVolume, int volume) {
        super(context);
        volumeIcon = getContentView().findViewById(R.id.video_iv_volume);
        volumeBar = getContentView().findViewById(R.id.video_pb_volume);
        volumeBar.setMax(MAX_VOLUME);
        // Rescales the raw value to 0..100 with integer division: maxVolume 15 and volume 7 give
        // 700 / 15 = 46. maxVolume must be nonzero, or this throws ArithmeticException.
        setVolume(volume * MAX_VOLUME / maxVolume);
    }

    /**
     * Takes a value already on the 0..100 scale, not a raw device level. Values outside that range
     * are clamped.
     */
    public void setVolume(int volume) {
        if (volume < 0) {
            volume = 0;
        } else if (volume > MAX_VOLUME) {
            volume = MAX_VOLUME;
        }
        volumeIcon.setImageResource(volume == 0 ? R.drawable.video_ic_mute : R.drawable.video_ic_volume);
        volumeBar.setProgress(volume);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_volume_dialog;
    }

    /**
     * Returns the 100-step scale that setVolume expects, not the maxVolume given to the
     * constructor.
     */
    public int getMaxVolume() {
        return MAX_VOLUME;
    }
}
