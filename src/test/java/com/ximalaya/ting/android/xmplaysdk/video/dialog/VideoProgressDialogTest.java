package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.ProgressBar;

import com.ximalaya.ting.android.xmplaysdk.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written R's numbers name the built resources: its layout id inflates, its view ids find the views. */
@RunWith(RobolectricTestRunner.class)
public class VideoProgressDialogTest {

    @Test
    public void inflatesItsLayoutByTheHandWrittenIdAndShowsTheShare() {
        VideoProgressDialog dialog = new VideoProgressDialog(RuntimeEnvironment.getApplication(), 30, 60);
        ProgressBar bar = dialog.getContentView().findViewById(R.id.video_pb_progress);
        assertEquals(50, bar.getProgress());
        assertEquals(R.layout.video_progress_dialog, com.ximalaya.kidknowledge.R.layout.video_progress_dialog);
    }
}
