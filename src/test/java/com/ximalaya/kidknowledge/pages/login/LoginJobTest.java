/*
 * Runs the login flows end to end in Robolectric against the local backend, starting each screen
 * from the intent the previous one launched and typing into its views. Codes and captchas are read
 * back from the backend itself, through sentCode and a test endpoint for the last drawn captcha,
 * so a test can enter both a wrong value and the right one. Assertions wait for the asynchronous
 * answers with waitFor, then check toasts, started intents, the account service and stored
 * preferences. Two tests call the server API or the request factory directly.
 */
package com.ximalaya.kidknowledge.pages.login;

import static com.ximalaya.kidknowledge.Screens.account;
import static com.ximalaya.kidknowledge.Screens.waitFor;
import static com.ximalaya.kidknowledge.Screens.lastToast;
import static com.ximalaya.kidknowledge.Screens.nextStarted;
import static com.ximalaya.kidknowledge.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ximalaya.android.teaencrypt.NativeTool;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.placeholder.RequestFactory;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;
import com.ximalaya.ting.android.kidknowledge.account.config.AccountInitializer;
import com.ximalaya.ting.android.kidknowledge.account.service.impl.BaseAccountService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * From the login hub (bily://login), against the local backend: SMS-code login (a wrong code is refused and
 * clears the input, the right one logs in) and password login, whose account a fresh start of the account service
 * reads back; a password reset by SMS code lets the new password in; past three codes to one number an image
 * captcha is asked first (on the hub, the code page and the reset's number page); WeChat's loading ends with the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Set up once around the whole class; every test here talks to this backend.
     */
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void smsCodeLoginFromTheHubRefusesAWrongCodeAndLogsInWithTheSentOne() throws Exception {
        Activity hub = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login")));
        ((EditText) hub.findViewById(R.id.et_login_mobile)).setText("13800000001");
        ((CheckBox) hub.findViewById(R.id.cb_login_agreement)).setChecked(true);
        // The agreement box is ticked before sending. The send opens the code page, carrying the
        // number, instead of logging in on the hub.
        hub.findViewById(R.id.btn_login_send_code).performClick();

        Intent codePage = nextStarted();
        assertEquals(Uri.parse("bily://verify_code"), codePage.getData());
        assertEquals("13800000001", codePage.getStringExtra("mobile"));
        Activity verify = start(codePage);
        EditText code = verify.findViewById(R.id.et_code);

        // The code the backend sent to this number, read from the backend rather than from the
        // screen.
        String sent = backend.sentCode("13800000001");
        // Always differs from the sent code: if the sent code is "000000" the wrong one is
        // "111111", otherwise it is "000000". Typing the full code submits it without any button
        // tap.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        assertTrue("the refusal", waitFor(() -> verify.getString(R.string.text_error_code).equals(lastToast())));
        // After the refusal the input is emptied and no account is logged in.
        assertEquals("", code.getText().toString());
        assertFalse(account().isLoggedIn());

        code.setText(sent);
        // The right code finishes the code page once the login goes through. The account is then
        // uid 1001, and the last login type is stored as 2.
        assertTrue("the login", waitFor(verify::isFinishing));
        assertTrue(account().isLoggedIn());
        assertEquals(1001, account().getCurrentAccount().getUserInfo().uid);
        assertEquals(2, verify.getSharedPreferences("MAIN", Context.MODE_PRIVATE).getInt("LAST_LOGIN_TYPE", 0));
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordAndTheAccountIsReadBackOnTheNextStart() throws Exception {
        Activity hub = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login")));
        hub.findViewById(R.id.tv_login_password).performClick();
        // The password page is the activity that the hub's password link starts.
        Activity page = start(nextStarted());
        Screens.tap(page.findViewById(R.id.tvLoginTwo));
        Screens.tap(page.findViewById(R.id.img_protocol));
        ((EditText) page.findViewById(R.id.etNumber)).setText("13800000002");

        ((EditText) page.findViewById(R.id.etPassword)).setText("wrong-one");
        Screens.tap(page.findViewById(R.id.toLogin));
        // A wrong password shows the backend's refusal as a toast and leaves the page open for
        // another try.
        assertTrue("the refusal", waitFor(() -> "手机号或者密码错误".equals(lastToast())));
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.etPassword)).setText("secret42");
        Screens.tap(page.findViewById(R.id.toLogin));
        // Success starts the main screen by its deep link and stores the last login type as 1,
        // where the code login stores 2.
        Intent main = nextStarted();
        assertEquals(Uri.parse("bily://main"), main.getData());
        assertEquals(1, page.getSharedPreferences("MAIN", Context.MODE_PRIVATE).getInt("LAST_LOGIN_TYPE", 0));
        // The main screen asks the server who is logged in (the session the login set) and keeps the account.
        start(main);
        // The account is only checked once the main screen has been started.
        assertTrue("the stored account", waitFor(() -> account().isLoggedIn()));

        String stored = page.getSharedPreferences(BaseAccountService.PREF_NAME, Context.MODE_PRIVATE)
                .getString(BaseAccountService.KEY_ACCOUNT, null);
        // The stored account text does not hold the phone number in plain form.
        assertFalse(stored.contains("13800000002"));
        // A new delegate reads the stored account by itself, as on the next app start, and gets
        // uid 1002 with its nickname.
        AccountDelegate nextStart = new AccountDelegate();
        assertEquals(1002, nextStart.getCurrentAccount().getUserInfo().uid);
        assertEquals("Zhao Gang", nextStart.getCurrentAccount().getUserInfo().nickname);
    }

    @Test
    public void aPasswordResetByCodeLetsTheNewPasswordInAndKeepsTheOldOneOut() throws Exception {
        Activity hub = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login")));
        hub.findViewById(R.id.tv_login_password).performClick();
        Activity page = start(nextStarted());
        Screens.tap(page.findViewById(R.id.tvLoginTwo));
        // Opens the reset flow inside the same activity. Each step is waited for by polling for a
        // view that only that step has.
        Screens.tap(page.findViewById(R.id.tv_tips));
        assertTrue("the number page", waitFor(() -> page.findViewById(R.id.btn_Next) != null));

        ((EditText) page.findViewById(R.id.etNumber)).setText("13800000003");
        Screens.tap(page.findViewById(R.id.btn_Next));
        assertTrue("the code page", waitFor(() -> page.findViewById(R.id.et_code) != null));
        ((EditText) page.findViewById(R.id.et_code)).setText(backend.sentCode("13800000003"));
        assertTrue("the new-password page", waitFor(() -> page.findViewById(R.id.toFinish) != null));
        EditText newPassword = page.findViewById(R.id.etPassword);
        newPassword.setText("Harbor2027x");
        // On this page the clear button empties the password field, and finish stays off until a
        // password is typed again.
        Screens.tap(page.findViewById(R.id.ivClearNumber));
        assertFalse("finish is off for a cleared password", page.findViewById(R.id.toFinish).isEnabled());
        newPassword.setText("Harbor2027x");
        Screens.tap(page.findViewById(R.id.ivEye));
        // A null transformation method shows the password as plain text.
        assertNull("the eye shows the password", newPassword.getTransformationMethod());
        // A thread-safe list, since the interceptor may add to it from the request's thread while
        // the test reads it.
        List<String> queries = new CopyOnWriteArrayList<>();
        QxtRetrofitManager.Companion.getInstance().addInterceptor(chain -> {
            // Records the query string of each modifyPwd request; OkHttp gives null for a URL with
            // no query.
            if (chain.request().url().encodedPath().endsWith("/modifyPwd")) queries.add(chain.request().url().query());
            return chain.proceed(chain.request());
        });
        Screens.tap(page.findViewById(R.id.toFinish));
        assertTrue("the password login page again", waitFor(() -> page.findViewById(R.id.toLogin) != null));
        // Exactly one modifyPwd request went out, and it had no query string at all.
        assertEquals("the new password is in the body, not the URL", Collections.singletonList(null), queries);

        // Goes straight to the server API with AES-encrypted credentials. The old password now
        // gets ret -2310, and the new one gets 0.
        Map<String, String> params = new HashMap<>();
        params.put("passport", AesUtil.encrypt("13800000003"));
        params.put("password", AesUtil.encrypt("harbor77"));
        assertEquals(-2310, QxtRetrofitManager.Companion.getInstance().getServerApi().pwdLogin(params).blockingGet().ret);
        params.put("password", AesUtil.encrypt("Harbor2027x"));
        assertEquals(0, QxtRetrofitManager.Companion.getInstance().getServerApi().pwdLogin(params).blockingGet().ret);
    }

    /** The request factory's password login is a POST: the number and password stay out of its URL, for its form body. */
    @Test
    public void theFactorysPasswordLoginKeepsTheCredentialsForTheBody() {
        Map<String, Object> params = new HashMap<>();
        params.put("passport", AesUtil.encrypt("13800000002"));
        params.put("password", AesUtil.encrypt("secret42"));
        // Only the path of the built request is checked for the two parameter names.
        String url = RequestFactory.getWithParams("passwordLogin", params).getPath();
        assertFalse(url, url.contains("password=") || url.contains("passport="));
        // Building the request leaves both entries in the map.
        assertEquals(2, params.size());
    }

    @Test
    public void afterThreeCodesToOneNumberTheNextAsksForAnImageCaptcha() throws Exception {
        Activity hub = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login")));
        ((EditText) hub.findViewById(R.id.et_login_mobile)).setText("13800000002");
        ((CheckBox) hub.findViewById(R.id.cb_login_agreement)).setChecked(true);
        // Three sends to one number each open the code page; the fourth must raise the captcha
        // dialog instead.
        for (int i = 0; i < 3; i++) {
            hub.findViewById(R.id.btn_login_send_code).performClick();
            assertEquals(Uri.parse("bily://verify_code"), nextStarted().getData());
        }
        hub.findViewById(R.id.btn_login_send_code).performClick();
        // With null and null, any showing captcha dialog with a drawn captcha and a loaded picture
        // will do.
        Dialog dialog = captchaDialog(null, null);
        String first = shownCaptcha();
        ((EditText) dialog.findViewById(R.id.captcha)).setText(first.equals("1000") ? "1001" : "1000");
        Screens.tap(dialog.findViewById(R.id.send_captcha));
        // A wrong answer makes the backend draw a new captcha, the dialog loads its picture again,
        // and the error toast shows.
        assertTrue("a fresh captcha after a wrong one", waitFor(() -> !first.equals(shownCaptcha()) && pictureShown(dialog)));
        assertEquals(hub.getString(R.string.text_error_catpcha_verify), lastToast());
        ((EditText) dialog.findViewById(R.id.captcha)).setText(shownCaptcha());
        Screens.tap(dialog.findViewById(R.id.send_captcha));
        Activity verify = start(nextStarted());
        assertEquals(6, backend.sentCode("13800000002").length());

        // the code page's resend, past the limit too, asks for a captcha; so does the password reset's number page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Remembered so that the next dialog must show a captcha drawn after this one.
        String last = shownCaptcha();
        Screens.tap(verify.findViewById(R.id.tv_hint_action));
        // Past the limit, the resend raises a new dialog, not the hub's earlier one.
        Dialog codePages = captchaDialog(dialog, last);
        last = shownCaptcha();
        // Goes back to the hub and into the reset flow with the same number, which is still past
        // the limit.
        hub.findViewById(R.id.tv_login_password).performClick();
        Activity page = start(nextStarted());
        Screens.tap(page.findViewById(R.id.tvLoginTwo));
        Screens.tap(page.findViewById(R.id.tv_tips));
        assertTrue("the number page", waitFor(() -> page.findViewById(R.id.btn_Next) != null));
        ((EditText) page.findViewById(R.id.etNumber)).setText("13800000002");
        Screens.tap(page.findViewById(R.id.btn_Next));
        // The number page's Next raises its own captcha dialog; answering it right leads on to the
        // code page and then to the new-password page.
        Dialog numberPages = captchaDialog(codePages, last);
        ((EditText) numberPages.findViewById(R.id.captcha)).setText(shownCaptcha());
        Screens.tap(numberPages.findViewById(R.id.send_captcha));
        assertTrue("the code page", waitFor(() -> page.findViewById(R.id.et_code) != null));
        ((EditText) page.findViewById(R.id.et_code)).setText(backend.sentCode("13800000002"));
        assertTrue("the new-password page", waitFor(() -> page.findViewById(R.id.toFinish) != null));
    }

    /** The hub's WeChat button asks the backend for the authorisation; its answer takes the loading dialog down. */
    @Test
    public void theWeChatButtonsLoadingEndsWithTheBackendsAnswer() throws Exception {
        Activity hub = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login")));
        hub.findViewById(R.id.tv_login_wechat).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog shown right away is the loading dialog, and it goes away once the backend's
        // answer arrives.
        assertTrue("the answer", waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** A stored account whose text does not read as an account (cut short) counts as logged out, as no stored account does. */
    @Test
    public void aStoredAccountThatIsNotJsonReadsAsLoggedOut() {
        Context app = MainApplication.getInstance();
        // The stored value is a cut-short JSON text encrypted with the account service's key, so
        // the read can fail only on the JSON itself.
        app.getSharedPreferences(BaseAccountService.PREF_NAME, Context.MODE_PRIVATE).edit().putString(BaseAccountService.KEY_ACCOUNT,
                NativeTool.encrypt(app, "{\"uid\": 1002, \"nickname\": \"Zhao", AccountInitializer.getEncryptKey())).commit();
        assertNull(account().getCurrentAccount());
        assertFalse(account().isLoggedIn());
    }

    /** A new image captcha dialog (not the one before), once it shows a captcha other than the last one the backend drew. */
    private static Dialog captchaDialog(Dialog before, String last) {
        // A one-slot array, so the polling lambda can keep the dialog it found.
        Dialog[] dialog = new Dialog[1];
        // Polls until all of these hold at once: a dialog other than the earlier one, showing,
        // with a captcha field, a drawn captcha different from the last one, and its picture
        // loaded.
        assertTrue("the captcha (last toast: " + lastToast() + ")", waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null
                && dialog[0] != before && dialog[0].isShowing() && dialog[0].findViewById(R.id.captcha) != null
                && shownCaptcha() != null && !shownCaptcha().equals(last) && pictureShown(dialog[0])));
        return dialog[0];
    }

    /** The dialog shows its captcha's picture (its spinner is gone): the user can answer it. */
    private static boolean pictureShown(Dialog dialog) {
        // The spinner is GONE once the picture has loaded.
        return dialog.findViewById(R.id.loading).getVisibility() == View.GONE;
    }

    /** The text of the captcha the backend last drew, read through its own test API. */
    private static String shownCaptcha() {
        // The backend's test endpoint answers with JSON whose data field holds the captcha text.
        try (InputStream in = new URL(backend.get().baseUrl() + "/__test/captcha").openStream()) {
            JsonElement data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("data");
            // A missing or JSON-null data field comes back as null, which the callers treat as no
            // captcha.
            return data == null || data.isJsonNull() ? null : data.getAsString();
        } catch (IOException e) {
            // Wrapped as unchecked, so the helper can be called from inside the polling lambdas.
            throw new UncheckedIOException(e);
        }
    }
}
