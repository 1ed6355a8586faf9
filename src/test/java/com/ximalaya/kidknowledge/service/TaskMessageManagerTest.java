package com.ximalaya.kidknowledge.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import com.google.gson.JsonElement;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.pages.debug.DebugActivity;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.tasktoast.TaskToastDialog;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.igexin.sdk.PushManager;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;
import com.ximalaya.ting.android.xmpushservice.XmPushServiceManager;
import com.ximalaya.ting.android.kidknowledge.router.RouterFacade;
import com.ximalaya.ting.android.xmpushservice.getui.XmGeTuiIntentService;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Push and task messages. Once the app is in the foreground the task messages are polled: the user's newest unread
 * notice shows in the task toast, and "later" marks it read at the backend. Push starts with the app (after the
 * terms were agreed), takes GeTui's client id, opens a clicked push's link and follows the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskMessageManagerTest {

    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @After
    public void stopPolling() {
        TaskMessageManager.INSTANCE.stop();
        Screens.agreeToTerms(0);
    }

    @Test
    public void newestNoticeShowsInTheTaskToastAndLaterMarksItRead() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Screens.signIn("13800000001", "pass1234");
        // As the main screen leaves it once its first-run guide is done.
        AppConstants.SESSION_COUNT = 1;
        Robolectric.buildActivity(DebugActivity.class).setup();

        TaskToastDialog toast = TaskToastDialog.Companion.getINSTANCE();
        Screens.waitFor(toast::isShowing);
        assertTrue(toast.isShowing());
        assertEquals("考试提醒", toast.getTitle2());
        assertEquals("周五前完成结业考试", toast.getContent());

        Screens.tap(toast.getView().findViewById(R.id.buttonNeg));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toast.isShowing());
        Screens.waitFor(() -> status(9002) != 0);
        assertEquals(1, status(9002));
        assertEquals(0, status(9001));

        // The next notice's "查看详情" opens its page.
        TaskMessageManager.INSTANCE.start();
        Screens.waitFor(toast::isShowing);
        assertEquals("新任务", toast.getTitle2());
        Screens.tap(toast.getView().findViewById(R.id.buttonPos));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("bily://common_web"), page.getData());
        assertEquals(backend.get().baseUrl() + "/h5/train/801", page.getStringExtra("url"));
        // the page links to the training's screen
        Matcher link = Pattern.compile("href=\"(bily://[^\"]+)\"").matcher(
                new String(new URL(page.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(link.find());
        Activity train = Screens.start(RouterFacade.resolveIntent(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1)))));
        assertTrue(Screens.waitFor(() -> Screens.texts(train.getWindow().getDecorView()).contains("New manager training")));
    }

    @Test
    public void pollingGoesOnOnceTheTaskToastIsPutAway() {
        shadowOf(Looper.getMainLooper()).idle();
        Screens.signIn("13800000002", "secret42");
        AppConstants.SESSION_COUNT = 1;
        Robolectric.buildActivity(DebugActivity.class).setup();
        // A notice as a poll hands it over, before the first poll; "later" puts it away.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent(TaskMessageManager.ACTION_RECEIVE_MESSAGE).putExtra(TaskMessageManager.EXTRA_MESSAGE,
                        new TaskMessageManager.Message(1L, "通知", 0, "稍后再看", null, null)));
        shadowOf(Looper.getMainLooper()).idle();
        TaskToastDialog toast = TaskToastDialog.Companion.getINSTANCE();
        assertTrue(toast.isShowing());
        Screens.tap(toast.getView().findViewById(R.id.buttonNeg));
        shadowOf(Looper.getMainLooper()).idle();

        // The next poll shows the user's unread notice.
        assertTrue(Screens.waitFor(() -> toast.isShowing() && "新经理培训".equals(toast.getContent())));
        Screens.tap(toast.getView().findViewById(R.id.buttonNeg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushFollowsTheSignedInUser() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // A start after the user agreed to the terms.
        Screens.agreeToTerms(1);
        KidUtils.initSecondaryServices();
        assertTrue(XmPushManager.getInstance().isRegisterStarted());
        // GeTui hands the service the app registered a client id; a delivered push shows, and tapping it opens its link
        // through the router (one without a link opens nothing).
        android.app.Application app = RuntimeEnvironment.getApplication();
        deliver(PushManager.getInstance().clientIdIntent(app, "cid-7"));
        assertEquals("cid-7", XmPushServiceManager.getInstance().getPushToken(1));
        for (String link : new String[]{"bily://debug", ""}) {
            deliver(PushManager.getInstance().notificationIntent(app, "t7", "学习提醒", link));
            Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
            assertEquals("学习提醒", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            deliver(shadowOf(shown.contentIntent).getSavedIntent());
        }
        assertEquals(DebugActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        Screens.signIn("13800000002", "secret42");
        assertEquals(1002, XmPushManager.getInstance().getUid());
        ((AccountDelegate) MainApplication.getInstance().getService("account")).logout();
        assertEquals(0, XmPushManager.getInstance().getUid());
    }

    private static void deliver(Intent intent) {
        Robolectric.buildService(XmGeTuiIntentService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int status(long noticeId) {
        for (JsonElement e : backend.get().records("notices")) {
            if (e.getAsJsonObject().get("noticeId").getAsLong() == noticeId) {
                return e.getAsJsonObject().get("status").getAsInt();
            }
        }
        throw new AssertionError(noticeId);
    }
}
