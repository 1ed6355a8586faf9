package com.ximalaya.kidknowledge.pages.mine.myinfo;

import static com.ximalaya.kidknowledge.pages.login.Screens.await;
import static com.ximalaya.kidknowledge.pages.login.Screens.lastToast;
import static com.ximalaya.kidknowledge.pages.login.Screens.logIn;
import static com.ximalaya.kidknowledge.pages.login.Screens.nextStarted;
import static com.ximalaya.kidknowledge.pages.login.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.pages.login.Screens;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J4: my info (bily://my_info) shows the logged-in user; a new name set on the name page is saved on the backend
 * and shown; with a login the server no longer knows, the name is refused and the page stays.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private static LocalBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = LocalBackend.start().pointAppHere();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void bindCookieService() throws Exception {
        Screens.bindCookieService();
    }

    @Test
    public void aNewNameIsSavedOnTheBackendAndShown() throws Exception {
        logIn("13800000001", "pass1234");
        Activity info = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_info")));
        TextView name = info.findViewById(R.id.tv_name);
        assertEquals("Lin Mei", name.getText().toString());
        assertEquals("138****0001", ((TextView) info.findViewById(R.id.tv_phone_number)).getText().toString());

        info.findViewById(R.id.layout_nikName).performClick();
        Intent namePage = nextStarted();
        assertEquals("Lin Mei", namePage.getStringExtra("key_emp_name"));
        Activity modify = start(new Intent(namePage));
        ((EditText) modify.findViewById(R.id.etName)).setText("Lin Mei-Hua");
        modify.findViewById(R.id.tv_finish).performClick();
        await("the saved name", modify::isFinishing);

        shadowOf(info).receiveResult(namePage, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("Lin Mei-Hua", name.getText().toString());
        assertEquals("Lin Mei-Hua", QxtRetrofitManager.Companion.getInstance().getServerApi().getUserInfo()
                .blockingFirst().data.nickname);
    }

    @Test
    public void aNameSentWithAnExpiredLoginIsRefused() throws Exception {
        logIn("13800000002", "secret42");
        QxtRetrofitManager.Companion.getInstance().getServerApi().logout().blockingGet();

        Intent namePage = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://modify_name")).putExtra("key_emp_name", "Zhao Gang");
        Activity modify = start(namePage);
        ((EditText) modify.findViewById(R.id.etName)).setText("Zhao Gang 2");
        modify.findViewById(R.id.tv_finish).performClick();

        await("the refusal", () -> "用户没有登陆".equals(lastToast()));
        assertFalse(modify.isFinishing());
    }
}
