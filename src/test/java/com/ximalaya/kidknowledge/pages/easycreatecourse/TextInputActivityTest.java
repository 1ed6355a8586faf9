/*
 * Builds the text-input screen, registers a local-broadcast receiver through the companion's
 * addReceiver with a callback that records each text it gets, types a sentence and presses Enter.
 * The test then checks that the callback got the text exactly once and that the screen is
 * finishing.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.kidknowledge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextInputActivityTest {

    @Test
    public void enterSendsTheTextOnceToTheCourseEditorAndCloses() {
        ActivityController<TextInputActivity> controller = Robolectric.buildActivity(TextInputActivity.class).setup();
        TextInputActivity activity = controller.get();
        // Each delivered text is appended here, so a second delivery would show up as a size of 2.
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = TextInputActivity.Companion.addReceiver(activity, text -> {
            received.add(text);
            return kotlin.Unit.INSTANCE;
        });

        AppCompatEditText input = activity.findViewById(R.id.appCompatEditTextInput);
        input.setText("Pause after each question");
        // Both the down and the up event are sent, so a handler that reacted to each edge would
        // deliver twice and fail the size check.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Runs the work posted to the main looper, so the broadcast reaches the receiver before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("Pause after each question", received.get(0));
        assertTrue(activity.isFinishing());
        // The receiver was registered with the activity's LocalBroadcastManager, so it is removed
        // from that same instance.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }
}
