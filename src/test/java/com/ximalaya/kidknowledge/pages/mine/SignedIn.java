package com.ximalaya.kidknowledge.pages.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.cookie.CookieSyncHelper;
import com.ximalaya.kidknowledge.service.cookie.CookieSyncService;
import com.ximalaya.kidknowledge.service.resource.ResourceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Signs a stored user of the local backend in through the app's own API client and account service. */
public final class SignedIn {
    private SignedIn() {
    }

    public static Account as(String mobile, String password) throws Exception {
        connectCookieService();
        // Each test has a new Application; the play-record manager singleton would still hold an earlier one's database and account.
        Field records = ResourceManager.class.getDeclaredField("sInstance");
        records.setAccessible(true);
        records.set(null, null);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        UserInfoBean user = QxtRetrofitManager.Companion.getInstance().getServerApi().pwdLogin(params).blockingGet();
        Account account = new Account(user);
        ((AccountDelegate) MainApplication.getInstance().getService("account")).applyAccount(account);
        shadowOf(Looper.getMainLooper()).idle();
        return account;
    }

    /**
     * The system hands a bound service's binder to the app's connection; Robolectric hands none, so the app's cookie
     * service (which the app reads the session cookie from) is connected here as the system would.
     */
    private static void connectCookieService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, CookieSyncService.class);
        Field connection = CookieSyncHelper.class.getDeclaredField("connection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(CookieSyncHelper.getInstance(app)))
                .onServiceConnected(new ComponentName(app, CookieSyncService.class), Robolectric.setupService(CookieSyncService.class).onBind(bind));
    }

    /** The texts shown under root, in view order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** Runs the main looper (the app's requests answer on other threads) until the condition holds or 10 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Clicks the view under root that shows the text (or the nearest of its parents that listens for clicks). */
    public static void click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View target = root;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                click(group.getChildAt(i), text);
            }
        }
    }
}
