package com.ximalaya.kidknowledge.pages.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.cookie.CookieSyncHelper;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test steps shared by the login, profile and settings tests: screens started as the system starts them. */
public final class Screens {

    private Screens() {
    }

    /**
     * Each test is a new start of the app, but the sandbox keeps the cookie service's process-wide binding from the
     * test before, whose connection may never have been delivered: it is bound again, on the main thread, and
     * connected before the app's background requests ask for it.
     */
    public static void bindCookieService() throws ReflectiveOperationException {
        Field instance = CookieSyncHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainApplication.getInstance().getService("cookie");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(MainApplication.getInstance().getService("cookie"));
    }

    /** Runs the main looper while the app's background requests answer, until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity intent the app starts. */
    public static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        await("a started activity", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity the intent resolves to (through the manifest, as the system does), resumed. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing resolves " + intent, info);
            name = info.activityInfo.name;
        }
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** The text of the last toast shown (the app's toasts carry their text in their own view). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text != null && !text.isEmpty() ? text : textIn(toast.getView());
    }

    private static String textIn(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    public static AccountDelegate account() {
        return (AccountDelegate) MainApplication.getInstance().getService("account");
    }

    /** Logs in by password through the app's API (the session cookie is kept) and keeps the account as the app does. */
    public static Account logIn(String mobile, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("passport", AesUtil.encrypt(mobile));
        params.put("password", AesUtil.encrypt(password));
        UserInfoBean user = QxtRetrofitManager.Companion.getInstance().getServerApi().pwdLogin(params).blockingGet();
        assertEquals(0, user.ret);
        Account account = new Account(user);
        account().applyAccount(account);
        return account;
    }
}
