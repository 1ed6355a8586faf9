package com.ximalaya.kidknowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The one test helper: start the local backend (a rule), sign a stored user in as the password page does, start
 * screens as the system does, let the app's background requests answer, and read and tap what a screen shows.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * The local backend as a JUnit rule: started and the app pointed at it, stopped after; for the test class as a
     * static {@code @ClassRule}, for each test as a {@code @Rule}.
     */
    public static Backend backend() {
        return new Backend();
    }

    public static final class Backend implements TestRule {
        private LocalBackend server;
        private String mobile;
        private String password;

        /** Signs the user in before each test (a static field then carries {@code @Rule} beside {@code @ClassRule}). */
        public Backend signedIn(String mobile, String password) {
            this.mobile = mobile;
            this.password = password;
            return this;
        }

        public LocalBackend get() {
            return server;
        }

        /** The SMS code the backend last "sent" to the mobile, read through its own test API. */
        public String sentCode(String mobile) throws IOException {
            try (InputStream in = new URL(server.baseUrl() + "/__test/sms?mobile=" + mobile).openStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("data").getAsString();
            }
        }

        @Override
        public Statement apply(Statement base, Description description) {
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    boolean starts = server == null;
                    if (starts) {
                        server = LocalBackend.start().pointAppHere();
                    }
                    try {
                        if (description.isTest() && mobile != null) {
                            signIn(mobile, password);
                        }
                        base.evaluate();
                    } finally {
                        if (starts) {
                            server.stop();
                            server = null;
                        }
                    }
                }
            };
        }
    }

    /** Logs in by password through the app's API (the session cookie is kept) and keeps the account as the app does. */
    public static Account signIn(String mobile, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("passport", AesUtil.encrypt(mobile));
        params.put("password", AesUtil.encrypt(password));
        UserInfoBean user = QxtRetrofitManager.Companion.getInstance().getServerApi().pwdLogin(params).blockingGet();
        assertEquals(user.msg, 0, user.ret);
        Account account = new Account(user);
        account().applyAccount(account);
        shadowOf(Looper.getMainLooper()).idle();
        return account;
    }

    public static AccountDelegate account() {
        return (AccountDelegate) MainApplication.getInstance().getService("account");
    }

    /** The service-agreement answer (1 agreed), written where the app reads it: the preferences it opened at start. */
    public static void agreeToTerms(int agreed) {
        ((SharedPreferences) ReflectionHelpers.getStaticField(KidUtils.class, "prefs")).edit()
                .putInt("USER_AGREEMENT", agreed).commit();
    }

    /** The one bound of a wait for something that must happen: long enough for a busy machine. */
    public static final Duration WAIT = Duration.ofSeconds(60);

    /** Runs the main looper, its clock (frames, timers) and worker threads until the condition holds or {@link #WAIT} passes. */
    public static boolean waitFor(BooleanSupplier done) {
        for (long end = System.nanoTime() + WAIT.toNanos(); System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Starts a local server that answers the path with the whole video as a 206 range from 0; the caller stops it. */
    public static HttpServer serveVideo(String path, byte[] video) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Range", "bytes 0-" + (video.length - 1) + "/" + video.length);
            exchange.sendResponseHeaders(206, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
        return server;
    }

    /**
     * Waits for the pager to come to rest on its current page. Its slide moves as the screen draws frames, which
     * Robolectric does not do, so each wait steps it.
     */
    public static boolean pagerSettled(androidx.viewpager.widget.ViewPager pager) {
        return waitFor(() -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
        });
    }

    /** Lets the app's background requests answer and their main-thread callbacks run (about a second). */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The next activity intent the app starts (waits for it). */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no activity started (last toast: " + lastToast() + ")", next[0]);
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
        return text != null && !text.isEmpty() ? text : (toast.getView() == null ? null : String.join(" ", texts(toast.getView())));
    }

    /** The texts of the shown text views under the view, in view order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text view under root that shows the text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view under root that shows the text (or the nearest of its parents that listens for clicks). */
    public static void click(View root, String text) {
        View target = find(root, text);
        assertNotNull("nothing shows " + text, target);
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        tap(target);
    }

    /**
     * Taps the view as a finger does: it must be shown, sized and wholly inside its window, and the touch goes at its
     * centre to whatever the window has there (so a view lying over it takes the tap).
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle(); // its size is the one laid out
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Taps the view as {@link #tap(View)} does, at the point (x, y) inside it. */
    public static void tap(View view, float x, float y) {
        shadowOf(Looper.getMainLooper()).idle(); // the window lays out what it shows before a finger finds it
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect bounds = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        assertTrue(view + " is not shown in its window with a size: " + bounds.toShortString() + " in "
                        + window.getWidth() + "x" + window.getHeight(),
                view.isShown() && !bounds.isEmpty() && new Rect(0, 0, window.getWidth(), window.getHeight()).contains(bounds));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row (a RecyclerView's child) that shows the text; the caller waits for its answer. */
    public static void tapRow(View root, String text) {
        View view = find(root, text);
        assertNotNull("no row shows " + text, view);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
