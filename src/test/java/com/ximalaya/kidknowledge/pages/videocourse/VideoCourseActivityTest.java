package com.ximalaya.kidknowledge.pages.videocourse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.backend.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoCourseActivityTest {
    private LocalBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = LocalBackend.start().pointAppHere();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void lessonOpenedFromItsAlbumPlays() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://videoplayer"));
        intent.putExtra("lessonId", 3002L);
        intent.putExtra("courseId", 201L);
        intent.putExtra("totalCount", 2);
        intent.putExtra("type", true);
        ActivityController<VideoCourseActivity> controller = Robolectric.buildActivity(VideoCourseActivity.class, intent).setup();
        VideoCourseActivity activity = controller.get();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        TextView title = activity.findViewById(R.id.video_course_title);
        assertEquals("Giving feedback", title.getText().toString());
    }
}
