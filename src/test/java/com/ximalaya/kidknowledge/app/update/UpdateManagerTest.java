/*
 * Runs the app's update check against a local backend started from the stub data file, with the
 * reported version or the force flag rewritten for each test. The check helper starts the backend,
 * builds a bare activity and runs the check with a callback that records the found flag. It then
 * waits for both the answer and its visible result, the upgrade dialog or a toast. The stored
 * backend is stopped after every test.
 */
package com.ximalaya.kidknowledge.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.kidknowledge.R;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.backend.LocalBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The version check (as settings runs it) finds the backend's newer version and offers it; at that version it finds none. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Set by whichever test starts the backend, so the after-method can stop it; each test starts
     * exactly one.
     */
    private LocalBackend backend;

    @After
    public void stop() {
        backend.stop();
    }

    /** A callback that keeps whether an update was found. */
    private static UpdateManager.UpdateCallback recording(AtomicReference<Boolean> found) {
        // The callback only records: the flag it is given is also its return value, so a found
        // update returns true and none returns false.
        return new UpdateManager.UpdateCallback() {
            @Override
            public boolean onUpdateChecked(boolean hasUpdate) {
                found.set(hasUpdate);
                return hasUpdate;
            }

            @Override
            public void onError() {
            }
        };
    }

    /**
     * Returns the activity once the found flag is set and either the upgrade dialog is attached or
     * a toast has been shown, so callers can assert on either outcome without waiting.
     */
    private AppCompatActivity check(String latestVersion, AtomicReference<Boolean> found) throws Exception {
        String data = new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()), StandardCharsets.UTF_8);
        // The replace matches only this exact text and spacing; if the stub writes its version
        // line differently, nothing is replaced and the backend keeps reporting 3.11.0. Passing
        // 3.11.0 leaves the data unchanged.
        backend = LocalBackend.start(data.replace("\"version\": \"3.11.0\"", "\"version\": \"" + latestVersion + "\"")).pointAppHere();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new UpdateManager(activity).checkForUpdate(false, recording(found));
        // Waiting for the flag and then for its visible result keeps the assertions from running
        // between the answer and the dialog or toast it leads to.
        Screens.waitFor(() -> found.get() != null);
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(UpdateManager.TAG_UPGRADE_DIALOG) != null
                || ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void aNewerVersionIsOffered() throws Exception {
        AtomicReference<Boolean> found = new AtomicReference<>();
        // The stub's own version, unchanged, which the test expects to count as newer.
        AppCompatActivity activity = check("3.11.0", found);
        assertEquals(Boolean.TRUE, found.get());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(UpdateManager.TAG_UPGRADE_DIALOG));
    }

    @Test
    public void theCurrentVersionFindsNone() throws Exception {
        AtomicReference<Boolean> found = new AtomicReference<>();
        // Expects no update, no dialog, and the toast text read from the custom toast layout's
        // text view.
        AppCompatActivity activity = check("3.10.1", found);
        assertEquals(Boolean.FALSE, found.get());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UpdateManager.TAG_UPGRADE_DIALOG));
        assertEquals("当前已经是最新版，无需更新", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void aForcedUpdateFoundWhileTheScreenIsAwayShowsWhenItIsBack() throws Exception {
        String data = new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()), StandardCharsets.UTF_8);
        backend = LocalBackend.start(data.replace("\"forceUpdate\": false", "\"forceUpdate\": true")).pointAppHere();
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // Paused and stopped before the check, so the answer arrives while the screen is away.
        screen.pause().stop();
        AtomicReference<Boolean> found = new AtomicReference<>();
        new UpdateManager(screen.get()).checkForUpdate(false, recording(found));
        assertTrue(Screens.waitFor(() -> found.get() != null));
        // Runs the main-looper work queued by the answer while the screen is still stopped; the
        // dialog must appear only after start and resume.
        shadowOf(Looper.getMainLooper()).idle();
        screen.start().resume();
        assertTrue(Screens.waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag(UpdateManager.TAG_UPGRADE_DIALOG) != null));
    }
}
