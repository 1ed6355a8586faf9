package com.ximalaya.kidknowledge.pages.mine.myinfo;

import static com.ximalaya.kidknowledge.Screens.account;
import static com.ximalaya.kidknowledge.Screens.waitFor;
import static com.ximalaya.kidknowledge.Screens.lastToast;
import static com.ximalaya.kidknowledge.Screens.signIn;
import static com.ximalaya.kidknowledge.Screens.nextStarted;
import static com.ximalaya.kidknowledge.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.login.LoginActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * J4: my info (bily://my_info) shows the logged-in user; a new name set on the name page and a gender chosen in its
 * dialog are saved on the backend and shown; with a login the server no longer knows, the name is refused and the app
 * logs out to the login hub; the phone number is changed with a code for the old number and one for the new; account
 * and security (from settings) masks the number and opens the password change for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void aNewNameIsSavedOnTheBackendAndShown() throws Exception {
        signIn("13800000001", "pass1234");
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
        assertTrue("the saved name", waitFor(modify::isFinishing));

        shadowOf(info).receiveResult(namePage, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("Lin Mei-Hua", name.getText().toString());
        assertEquals("Lin Mei-Hua", QxtRetrofitManager.Companion.getInstance().getServerApi().getUserInfo()
                .blockingFirst().data.nickname);
    }

    @Test
    public void aNameSentWithAnExpiredLoginIsRefusedAndLogsOut() throws Exception {
        signIn("13800000002", "secret42");
        QxtRetrofitManager.Companion.getInstance().getServerApi().logout().blockingGet();

        Intent namePage = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://modify_name")).putExtra("key_emp_name", "Zhao Gang");
        Activity modify = start(namePage);
        ((EditText) modify.findViewById(R.id.etName)).setText("Zhao Gang 2");
        modify.findViewById(R.id.tv_finish).performClick();

        assertTrue("the refusal", waitFor(() -> "用户没有登陆".equals(lastToast())));
        assertFalse(modify.isFinishing());
        // An expired login logs the app out and sends it to the login hub.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(account().isLoggedIn());
    }

    @Test
    public void aPhoneNumberIsChangedWithCodesForTheOldAndTheNewNumber() throws Exception {
        signIn("13800000003", "harbor77");
        Activity info = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_info")));
        info.findViewById(R.id.layout_tele_number).performClick();
        Activity change = start(nextStarted());
        change.findViewById(R.id.btn_change_number).performClick();
        assertTrue("the old number page", waitFor(() -> change.findViewById(R.id.etNewNumber) != null));

        ((EditText) change.findViewById(R.id.etNewNumber)).setText("13800000003");
        change.findViewById(R.id.btn_Next).performClick();
        assertTrue("the old number's code page", waitFor(() -> change.findViewById(R.id.et_code) != null));
        ((EditText) change.findViewById(R.id.et_code)).setText(sentCode("13800000003"));
        assertTrue("the new number page", waitFor(() -> change.findViewById(R.id.et_code) == null));

        ((EditText) change.findViewById(R.id.etNewNumber)).setText("13900000033");
        change.findViewById(R.id.btn_Next).performClick();
        assertTrue("the new number's code page", waitFor(() -> change.findViewById(R.id.et_code) != null));
        ((EditText) change.findViewById(R.id.et_code)).setText(sentCode("13900000033"));
        assertTrue("the change", waitFor(change::isFinishing));

        assertEquals("13900000033", QxtRetrofitManager.Companion.getInstance().getServerApi().getUserInfo()
                .blockingFirst().data.mobile);
    }

    @Test
    public void theAccountPageFromSettingsMasksTheNumberAndChangesThePasswordForIt() throws Exception {
        signIn("13800000001", "pass1234");
        Activity settings = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://settings")));
        settings.findViewById(R.id.tv_settings_account).performClick();
        Activity account = start(nextStarted());
        assertEquals("138****0001", ((TextView) account.findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("去绑定", ((TextView) account.findViewById(R.id.chatName)).getText().toString());

        account.findViewById(R.id.tvPasswordTitle).performClick();
        Intent password = nextStarted();
        assertEquals(Uri.parse("bily://password"), password.getData());
        assertEquals("13800000001", password.getStringExtra("TELE_NUMBER"));
    }

    @Test
    public void aGenderChosenInTheDialogIsSavedAndShown() throws Exception {
        signIn("13800000002", "secret42");
        Activity info = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_info")));
        TextView gender = info.findViewById(R.id.tv_gender);
        assertEquals("男", gender.getText().toString());

        info.findViewById(R.id.layout_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llFemale).performClick();
        assertTrue("the saved gender", waitFor(() -> "女".equals(gender.getText().toString())));
        assertEquals(2, QxtRetrofitManager.Companion.getInstance().getServerApi().getUserInfo().blockingFirst().data.gender);
    }

    /** What the backend "sent", read through its own test API. */
    private static String sentCode(String mobile) throws Exception {
        try (InputStream in = new URL(backend.get().baseUrl() + "/__test/sms?mobile=" + mobile).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("data").getAsString();
        }
    }
}
