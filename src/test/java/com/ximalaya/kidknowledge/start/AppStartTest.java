package com.ximalaya.kidknowledge.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.pages.main.MainActivity;
import com.ximalaya.ting.android.config.service.ConfigService;

import org.junit.After;
import org.junit.Assume;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command's host (README "Start the app"): the local backend comes up, Robolectric creates the
 * Application the manifest names, the launcher activity starts and every activity the app starts after it is
 * started in turn, as the system would, while the main looper runs (splash, then the main screen). A link given as
 * {@code -Dlink=bily://...} is then delivered as a VIEW intent to the activity that declares it. The resumed
 * screen's windows are printed (texts, ids of shown views) and drawn into target/app-start.png.
 * <p>
 * Run: {@code mvn -B test -Dtest=AppStartTest [-Dlink=bily://search]}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** App time the host lets pass waiting for the next screen before it takes the current one as settled. */
    private static final long SETTLE_MILLIS = 10_000;
    private static final long STEP_MILLIS = 250;

    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    private ActivityController<? extends Activity> current;

    /** The screen a test ended on leaves, so the next test's app starts with nothing resumed. */
    @After
    public void leaveTheLastScreen() {
        if (current != null) {
            current.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void startsAtTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = resolve(launch);
        assertNotNull("the manifest names no launcher", launcher);
        Assume.assumeTrue("launcher " + launcher.name + " is not in the build yet", inBuild(launcher.name));
        Assume.assumeTrue("the manifest names no Application yet", app.getApplicationInfo().className != null);
        System.out.println("application: " + app.getClass().getName());

        start(launch);
        settle();

        String link = System.getProperty("link");
        String expected;
        if (link != null && !link.isEmpty()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityInfo target = resolve(view);
            assertNotNull("no activity declares " + link, target);
            System.out.println("link: " + link + " -> " + target.name);
            start(view);
            settle();
            expected = target.name;
        } else {
            ActivityInfo main = resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main")));
            assertNotNull("no activity declares bily://main", main);
            expected = main.name;
        }
        // With no account signed in, a screen that needs one hands over to the login screen.
        ActivityInfo login = resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login")));
        if (login != null && current.get().getClass().getName().equals(login.name)) {
            expected = login.name;
        }

        Activity resumed = current.get();
        report(resumed);
        assertEquals(expected, resumed.getClass().getName());
    }

    /** For a signed-in user: the account the password page keeps is read at the start, which ends on the main tabs. */
    @Test
    public void aSignedInUserStartsAtTheMainTabs() throws Exception {
        Screens.signIn("13800000002", "secret42");

        Application app = RuntimeEnvironment.getApplication();
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
        settle();

        Activity resumed = current.get();
        report(resumed);
        assertEquals(MainActivity.class, resumed.getClass());
        // the tabs stand in the order the code numbers them: home 0, discover 1, study 2, mine 3
        int[] tabs = {R.id.main_home, R.id.tab_discover, R.id.tab_study, R.id.tab_mine};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(View.VISIBLE, resumed.findViewById(tabs[i]).getVisibility());
            assertEquals(tabs[i], ((ViewGroup) resumed.findViewById(R.id.tab_main)).getChildAt(i).getId());
        }
        // Back from the background, the screen refreshes the remote config.
        current.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        current.restart().resume();
        ConfigService config = (ConfigService) MainApplication.getInstance().getService("config");
        Screens.waitFor(() -> config.getString("joinCorpByIdUrl", "").equals(backend.get().baseUrl() + "/media/joinCorp.html"));
        assertEquals(backend.get().baseUrl() + "/media/joinCorp.html", ((ConfigService) MainApplication.getInstance()
                .getService("config")).getString("joinCorpByIdUrl", ""));
        // First run: the service agreement is over the tabs; agreeing is kept, so it does not come again.
        View[] agree = {null};
        Screens.waitFor(() -> {
            for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
                View found = WindowManagerGlobal.getInstance().getRootView(name).findViewById(R.id.btn_p);
                agree[0] = found != null ? found : agree[0];
            }
            return agree[0] != null;
        });
        assertNotNull("no agreement dialog", agree[0]);
        Screens.tap(agree[0]);
        assertEquals(1, app.getSharedPreferences("MAIN", Context.MODE_PRIVATE).getInt("USER_AGREEMENT", 0));
    }

    /** The main screen, once destroyed (closed, or made again on a rotation), is kept by none of the account's listeners. */
    @Test
    public void aDestroyedMainScreenNoLongerFollowsTheAccount() throws Exception {
        Screens.signIn("13800000002", "secret42");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"))).setup();
        Set<?> listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(
                MainApplication.getInstance().getService(ServiceKeys.accountKey), "delegate"), "accountListeners");
        assertTrue(keeps(listeners, main.get()));
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // as a test's last screen leaves
        assertFalse(keeps(listeners, main.get()));
    }

    /** Whether one of the listeners holds the object in one of its fields. */
    private static boolean keeps(Set<?> listeners, Object held) throws IllegalAccessException {
        for (Object listener : listeners) {
            for (java.lang.reflect.Field field : listener.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.get(listener) == held) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Signed in, from the first start the home, discover and study tabs show the backend's pages (the
     * home tab, built before the first config answer, its default one); two links of each page open the screens that
     * show those items (ids handed on).
     */
    @Test
    public void theTabsShowTheBackendPagesWhoseLinksOpenTheScreens() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        Application app = RuntimeEnvironment.getApplication();
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
        settle();
        ActivityController<? extends Activity> main = current;
        for (int tab : new int[]{R.id.main_home, R.id.tab_discover, R.id.tab_study}) {
            Screens.tap(main.get().findViewById(tab));
            Screens.waitFor(() -> shownWebView(main.get().getWindow().getDecorView()) != null
                    && shadowOf(shownWebView(main.get().getWindow().getDecorView())).getLastLoadedUrl() != null);
            WebView web = shownWebView(main.get().getWindow().getDecorView());
            String page = shadowOf(web).getLastLoadedUrl();
            assertTrue(page, page.startsWith(backend.get().baseUrl() + "/h5"));
            Matcher link = Pattern.compile("href=\"bily://(\\w+)([^\"]*)\">([^<]+)<").matcher(
                    new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8));
            Set<String> followed = new HashSet<>();
            while (followed.size() < 2) {
                assertTrue("two links on " + page, link.find());
                if (!followed.add(link.group(1))) {
                    continue;
                }
                String url = "bily://" + link.group(1) + link.group(2).replace("&amp;", "&");
                assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
                start(Screens.nextStarted());
                assertTrue(url + " shows " + Screens.texts(current.get().getWindow().getDecorView()),
                        Screens.waitFor(() -> Screens.texts(current.get().getWindow().getDecorView()).contains(link.group(3))));
                current.pause().stop().destroy();
                current = main;
                main.restart().resume();
            }
        }
        // A link no screen declares shows the app's own message.
        shadowOf(app).checkActivities(true);
        WebView web = shownWebView(main.get().getWindow().getDecorView());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bily://nosuch?id=1"));
        assertTrue(Screens.lastToast(), Screens.lastToast().startsWith("无法打开链接"));
    }

    private static WebView shownWebView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = shownWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the activity the intent resolves to, pausing and stopping (or destroying, when finishing) the one before. */
    private void start(Intent intent) throws ClassNotFoundException {
        ActivityInfo info = intent.getComponent() != null ? activityInfo(intent.getComponent()) : resolve(intent);
        assertNotNull("nothing resolves " + intent, info);
        Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
        if (current != null && current.get().getClass() == type && !current.get().isFinishing()
                && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            current.newIntent(intent);
            return;
        }
        ActivityController<? extends Activity> previous = current;
        if (previous != null) {
            previous.pause();
        }
        current = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        System.out.println("started: " + type.getName() + (intent.getData() != null ? " (" + intent.getData() + ")" : ""));
    }

    /** Runs the main looper and starts each activity the app starts, until no new one comes within the settle time. */
    private void settle() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        long waited = 0;
        while (waited < SETTLE_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                waited = 0;
            } else {
                waited += STEP_MILLIS;
            }
        }
    }

    private static ActivityInfo resolve(Intent intent) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            info = pm.resolveActivity(intent, 0);
        }
        return info != null ? info.activityInfo : null;
    }

    private static ActivityInfo activityInfo(ComponentName component) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ActivityInfo info = new ActivityInfo();
            info.name = component.getClassName();
            return info;
        }
    }

    private static boolean inBuild(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Prints the windows of the screen (the activity's and any dialog over it) and draws them into a PNG. */
    private static void report(Activity activity) throws Exception {
        System.out.println("resumed: " + activity.getClass().getName()
                + (activity.getIntent().getData() != null ? " (" + activity.getIntent().getData() + ")" : ""));
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        roots.add(decor);
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != decor) {
                roots.add(root);
            }
        }
        for (View root : roots) {
            if (root == null || !root.isShown() || root.getContext() == null) {
                continue;
            }
            System.out.println(root == decor ? "window: activity" : "window: over it");
            print(root, "  ");
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            int save = canvas.save();
            if (root != decor) {
                canvas.drawColor(0x99000000);
                canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        File png = new File("target", "app-start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
        if (id != null || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (!text.isEmpty() ? " \"" + text.replace('\n', ' ') + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), id != null || !text.isEmpty() ? indent + "  " : indent);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
