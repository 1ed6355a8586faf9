package com.ximalaya.kidknowledge.pages.settings;

import static com.ximalaya.kidknowledge.Screens.account;
import static com.ximalaya.kidknowledge.Screens.waitFor;
import static com.ximalaya.kidknowledge.Screens.signIn;
import static com.ximalaya.kidknowledge.Screens.nextStarted;
import static com.ximalaya.kidknowledge.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.app.update.UpdateManager;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Settings (bily://settings) clears the cache and logs out (back to the login hub, or to the password page after
 * a password login); the data-flow switch is kept; the privacy switch is sent to the backend, for that user only; the
 * version row shows the app's version and its check offers the backend's newer one.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * A class rule, so one backend is created once and used by every test below.
     */
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void clearsTheCacheAndLogsOutToTheLoginHub() throws Exception {
        signIn("13800000001", "pass1234");
        // A 4096-byte file in the cache directory makes the cache non-empty, so its size (4 KB) is
        // shown in KB rather than as bytes.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        Files.write(cached.toPath(), new byte[4096]);
        Activity settings = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://settings")));
        TextView cacheText = settings.findViewById(R.id.tv_settings_cache);
        assertTrue(cacheText.getText().toString().endsWith("KB"));

        // Clearing happens within the click: right after it the file is gone and the label reads
        // "0B", with no wait.
        settings.findViewById(R.id.ll_settings_cache).performClick();
        assertFalse(cached.exists());
        assertEquals("0B", cacheText.getText().toString());

        settings.findViewById(R.id.btn_settings_logout).performClick();
        // Logout is checked on three sides: the local account, the login link started next, and
        // the backend.
        assertFalse(account().isLoggedIn());
        assertEquals(Uri.parse("bily://login"), nextStarted().getData());
        // After logout, fetching the user info from the backend must come back with a non-zero
        // ret; the wait allows for the server-side logout to land later.
        assertTrue("the server's logout", waitFor(() -> QxtRetrofitManager.Companion.getInstance().getServerApi().getUserInfo()
                .blockingFirst().ret != 0));
    }

    @Test
    public void afterAPasswordLoginLogoutReturnsToThePasswordPage() throws Exception {
        signIn("13800000002", "secret42");
        Activity settings = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://settings")));
        // The value is written after the screen starts but before logout, and the same 3 must come
        // back as PAGE_TYPE on the next intent, so logout reads it at click time.
        settings.getSharedPreferences("MAIN", Context.MODE_PRIVATE).edit().putInt("LAST_LOGIN_TYPE", 3).commit();

        settings.findViewById(R.id.btn_settings_logout).performClick();
        Intent next = nextStarted();
        assertEquals(Uri.parse("bily://password"), next.getData());
        assertEquals(3, next.getIntExtra("PAGE_TYPE", 0));
        // Logging out also finishes the settings screen, not only the session.
        assertTrue(settings.isFinishing());
        assertFalse(account().isLoggedIn());
    }

    @Test
    public void theDataFlowSwitchIsKeptForTheNextVisit() throws Exception {
        signIn("13800000002", "secret42");
        Activity settings = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://settings")));
        SwitchCompat flow = settings.findViewById(R.id.sw_settings_flow);
        // The switch is flipped from whatever state it starts in, so the test holds whatever the
        // default is.
        boolean before = flow.isChecked();
        flow.performClick();

        Activity again = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://settings")));
        // A second, separate settings screen must read back the flipped state, so the value has
        // been stored and not just held by the first screen's view.
        assertEquals(!before, ((SwitchCompat) again.findViewById(R.id.sw_settings_flow)).isChecked());
    }

    @Test
    public void thePrivacySwitchIsSentToTheBackend() throws Exception {
        signIn("13800000002", "secret42");
        Activity settings = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://settings")));
        settings.findViewById(R.id.tv_settings_privacy).performClick();
        // The privacy row starts the privacy page by intent, which is launched here.
        Activity privacy = start(nextStarted());
        View flow = privacy.findViewById(R.id.flow_enabled);
        // The switch stays hidden until the privacy setting has loaded, so the test waits for it
        // to become visible before clicking.
        assertTrue("the privacy setting", waitFor(() -> flow.getVisibility() == View.VISIBLE));

        flow.performClick();
        // After the click, the backend must report dataShow 0 for the signed-in user; the wait
        // allows for the request to finish.
        assertTrue("the stored setting", waitFor(() -> QxtRetrofitManager.Companion.getInstance().getServerApi().getPrivacy()
                .blockingGet().getData().getUserConfig().getDataShow() == 0));
        // assertNotEquals against Boolean.TRUE also passes when the tag is null.
        assertNotEquals(Boolean.TRUE, flow.getTag());
        // another user's switch stays as it was
        signIn("13800000001", "pass1234");
        // Signing in as the other user and reading their privacy setting gives 1, so the change
        // stayed with the first user.
        assertEquals(1, QxtRetrofitManager.Companion.getInstance().getServerApi().getPrivacy().blockingGet().getData().getUserConfig().getDataShow());
    }

    @Test
    public void theVersionRowShowsTheAppsVersionAndItsCheckOffersTheNewerOne() throws Exception {
        signIn("13800000001", "pass1234");
        AppCompatActivity settings = (AppCompatActivity) start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://settings")));
        // The version row must hold both its label and the version string; on failure the message
        // lists the row's texts.
        assertTrue(Screens.texts(settings.findViewById(R.id.ll_settings_version)).toString(),
                Screens.texts(settings.findViewById(R.id.ll_settings_version)).containsAll(Arrays.asList("版本更新", "3.10.1")));

        settings.findViewById(R.id.ll_settings_version).performClick();
        View marker = settings.findViewById(R.id.v_settings_new_version);
        // The check must both show the new-version marker and add the upgrade dialog fragment
        // under its tag.
        assertTrue("the newer version", waitFor(() -> marker.getVisibility() == View.VISIBLE
                && settings.getSupportFragmentManager().findFragmentByTag(UpdateManager.TAG_UPGRADE_DIALOG) != null));
        // No progress dialog may still be showing once the check has finished.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
