/*
 * Registers a local receiver with the push service manager and XmGeTuiIntentService with
 * PushManager, then feeds that service two intents that PushManager builds: first a client id,
 * then a notification. Each intent goes through deliver, which runs the service and drains the
 * main looper before the assertions read the results. After the client id, the test checks the
 * token that getPushToken(1) reports and PushManager's silent-hour values. After the notification,
 * it checks the string that the inner Receiver wrote into the shared arrived field.
 */
package com.ximalaya.ting.android.xmpushservice.getui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.ximalaya.ting.android.xmpushservice.IXmPushReceiver;
import com.ximalaya.ting.android.xmpushservice.XmPushServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** GeTui hands the app's intent service a client id and a notification; the local receiver passes them on. */
@RunWith(RobolectricTestRunner.class)
public class GeTuiMessageTest {

    /**
     * Set only by Receiver.onGeTuiMessageArrived, as title and message joined by "|". It stays
     * null if no notification reaches the receiver, so the last assertion fails then.
     */
    private String arrived;

    @Test
    public void clientIdAndNotificationReachTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before any intent is delivered, so the notification has a receiver to reach.
        XmPushServiceManager.getInstance().setXmPushReceiver(new Receiver());
        PushManager.getInstance().registerPushIntentService(app, XmGeTuiIntentService.class);

        deliver(PushManager.getInstance().clientIdIntent(app, "cid-42"));
        assertEquals("cid-42", XmPushServiceManager.getInstance().getPushToken(1));
        // The test also expects PushManager's silent window to read as beginning at 23 with a
        // duration of 8 at this point.
        assertEquals(23, PushManager.getInstance().getSilentBeginHour());
        assertEquals(8, PushManager.getInstance().getSilentDuration());

        deliver(PushManager.getInstance().notificationIntent(app, "t1", "新任务", "完成本周学习"));
        assertEquals("新任务|完成本周学习", arrived);
    }

    /**
     * Builds, creates and starts a fresh service instance for each intent, with flags 0 and start
     * id 1. It then idles the main looper so that work posted there runs before the caller's
     * assertions.
     */
    private void deliver(Intent intent) {
        Robolectric.buildService(XmGeTuiIntentService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only the GeTui arrival callback records anything; every other callback ignores its arguments
     * and returns false.
     */
    private class Receiver implements IXmPushReceiver {
        @Override public boolean onReceivePassThroughMessage(Context c, MiPushMessage m) { return false; }
        @Override public boolean onNotificationMessageClicked(Context c, MiPushMessage m) { return false; }
        @Override public boolean onCommandResult(Context c, MiPushCommandMessage m) { return false; }
        @Override public boolean onReceiveRegisterResult(Context c, MiPushCommandMessage m) { return false; }
        @Override public boolean onNotificationMessageArrived(Context c, MiPushMessage m) { return false; }
        @Override public boolean onGeTuiMessageClicked(Context c, String m) { return false; }

        @Override
        public boolean onGeTuiMessageArrived(Context c, String title, String msg) {
            // For title "新任务" and message "完成本周学习" this gives "新任务|完成本周学习", the value the test
            // expects.
            arrived = title + "|" + msg;
            return true;
        }
    }
}
