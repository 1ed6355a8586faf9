/*
 * Drives DebugActivity and its inner debug screens under Robolectric. Each test presses views in
 * code and checks what the screen leaves behind: the latest toast, the queue of started
 * activities, a WebView's last loaded URL, or the LocationHelper singleton. Started intents leave
 * the shadow's queue as they are read, so each check consumes them in start order.
 */
package com.ximalaya.kidknowledge.pages.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.common.HybridActivity;
import com.ximalaya.kidknowledge.utils.LocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * bily://debug opens the debug screen: a test location is set only with both coordinates, and a scanned code opens
 * the web screen only when it is one of the maker's pages. The inner debug screen shows the channel and opens the
 * mini-program jump (an empty AppId refused); the privacy page loads its asset.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void locationNeedsBothCoordinatesAndScannedPagesOpen() {
        // Resolving the implicit intent through the package manager checks that the manifest maps
        // the link to DebugActivity before the same intent builds it; setup() runs create, start
        // and resume so its views can be found.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://debug"));
        assertEquals(DebugActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();

        ((EditText) debug.findViewById(R.id.et_longitude)).setText("121.47");
        // With only the longitude filled, the button refuses, and the refusal shows as the latest
        // toast.
        debug.findViewById(R.id.bt_location).performClick();
        assertEquals("请确保经纬度不为空", ShadowToast.getTextOfLatestToast());

        ((EditText) debug.findViewById(R.id.et_latitude)).setText("31.23");
        debug.findViewById(R.id.bt_location).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The stored coordinates come back as the same strings that were typed, read from the
        // singleton obtained through the application.
        LocationHelper location = LocationHelper.getInstance(MainApplication.getInstance());
        assertEquals("121.47", location.getLongitude());
        assertEquals("31.23", location.getLatitude());

        debug.findViewById(R.id.scan).performClick();
        // Scanning starts a screen for a result, and its intent is taken off the queue; the
        // default of 0 makes a missing type extra fail.
        Intent scan = shadowOf(debug).getNextStartedActivityForResult().intent;
        assertEquals(1, scan.getIntExtra("type", 0));
        // receiveResult hands the scan screen's answer back to the debug screen under the
        // SCAN_RESULT extra; this local page is refused.
        shadowOf(debug).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1/note.html"));
        assertEquals("扫描失败请重试", ShadowToast.getTextOfLatestToast());
        // started drains the queue, so null means no intent for the web screen was started.
        assertEquals(null, started(debug, HybridActivity.class));

        debug.findViewById(R.id.scan).performClick();
        scan = shadowOf(debug).getNextStartedActivityForResult().intent;
        shadowOf(debug).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://m.solrovan.com/h5/team"));
        Intent web = started(debug, HybridActivity.class);
        assertEquals("https://m.solrovan.com/h5/team", web.getStringExtra("url"));
    }

    /** The batch and single download buttons, pressed before their batch or task is created, leave the screen open. */
    @Test
    public void downloadButtonsBeforeTheBatchIsCreatedKeepTheScreen() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://debug"))).setup().get();
        for (int id : new int[] {R.id.download_batch_begin, R.id.download_batch_listener,
                R.id.download_batch_single_init, R.id.download_batch_single_begin, R.id.download_batch_single_listener}) {
            debug.findViewById(id).performClick();
        }
        assertFalse(debug.isFinishing());
    }

    @Test
    public void innerDebugScreensOpen() throws Exception {
        Activity inner = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NewDebugActivity.class));
        assertTrue(((TextView) inner.findViewById(R.id.tv_channel_info)).getText().toString().startsWith("渠道到相关信息："));
        // nextStarted takes the intent the tap started off the queue, and Screens.start starts it
        // in turn as the jump screen.
        Screens.tap(inner.findViewById(R.id.btn_jump_small_app));
        Activity jump = Screens.start(Screens.nextStarted());
        Screens.tap(jump.findViewById(R.id.btn_jump));
        // With the AppId field left empty, the jump button sets an error on that field instead of
        // jumping.
        assertEquals("AppId不能为空", ((EditText) jump.findViewById(R.id.et_app_id)).getError().toString());

        DebugWebActivity.start(jump);
        Activity web = Screens.start(Screens.nextStarted());
        assertEquals("file:///android_asset/user_private.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Drains the activity shadow's queue in start order and discards every intent it passes. It
     * skips intents without an explicit component and returns the first whose class name matches,
     * or null once the queue is empty, so a second call cannot see the same intent.
     */
    private static Intent started(Activity activity, Class<?> screen) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
