package com.ximalaya.kidknowledge.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.user.SmsCodeBean;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.network.PassportAPI;
import com.ximalaya.kidknowledge.network.PassportRetrofitManager;
import com.ximalaya.kidknowledge.utils.SHA1;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;
import com.ximalaya.kidknowledge.utils.crypto.Rsa;
import com.ximalaya.ting.android.kidknowledge.account.AccountManager;
import com.ximalaya.ting.android.kidknowledge.account.AccountProvider;
import com.ximalaya.ting.android.kidknowledge.account.ThirdPartyLoginHandler;
import com.ximalaya.ting.android.kidknowledge.account.config.AccountConfig;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;
import com.ximalaya.ting.android.kidknowledge.account.service.impl.BaseAccountService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Login against the local backend with the app's passport steps: SMS code (nonce, RSA-encrypted mobile, SHA-1
 * signature, code check, code login) and password (AES-encrypted passport and password, as the password page sends
 * them); the account module keeps the user (teaencrypt stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class PassportLoginTest {
    private static final String MOBILE = "13800000001";
    private static final String TEMPLATE_ID = "tpld7244fe4e8c4432f";

    private static LocalBackend backend;
    private static PassportAPI passport;
    private static ApiService api;

    private BaseAccountService<Account> accountService;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = LocalBackend.start().pointAppHere();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void initAccountModule() {
        // The app's environment switch is read inside the test's Android environment.
        PassportRetrofitManager manager = PassportRetrofitManager.ApiClientHolder.getInstance();
        manager.resetRetrofit();
        passport = manager.getPassportApi();
        api = manager.getRetrofit().create(ApiService.class);
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.init(new AccountConfig.Builder(app, "ximalaya").setProvider(new Provider()).build());
        accountService = newService();
    }

    @Test
    public void smsCodeLoginKeepsTheAccountAcrossARestartAndLogoutClearsIt() throws Exception {
        assertEquals(0, sendCode(MOBILE, signKey()).ret);
        SmsCodeBean checked = api.validateSmsCodeWithTemplate(AesUtil.encrypt(MOBILE), TEMPLATE_ID, sentCode(MOBILE)).blockingGet();
        assertEquals(0, checked.ret);

        Map<String, String> params = new HashMap<>();
        params.put("passport", AesUtil.encrypt(MOBILE));
        params.put("token", checked.data.token);
        UserInfoBean user = api.fastLogin(params).blockingGet().body();
        assertEquals(0, user.ret);

        List<Account> changes = new ArrayList<>();
        accountService.addAccountListener((oldAccount, account) -> changes.add((Account) account));
        accountService.onSuccess(new Account(user));

        String stored = RuntimeEnvironment.getApplication().getSharedPreferences(BaseAccountService.PREF_NAME, Context.MODE_PRIVATE)
                .getString(BaseAccountService.KEY_ACCOUNT, null);
        assertNotNull(stored);
        assertFalse(stored.contains(MOBILE));
        assertEquals(1, changes.size());

        BaseAccountService<Account> restarted = newService();
        assertTrue(restarted.isLoggedIn());
        assertEquals(1001, restarted.getAccount().getUserInfo().uid);
        assertEquals("Lin Mei", restarted.getAccount().getUserInfo().nickname);

        restarted.logout();
        assertNull(accountService.getAccount());
        assertFalse(accountService.isLoggedIn());
    }

    @Test
    public void aWrongCodeIsRefusedAndCannotLogIn() throws Exception {
        assertEquals(0, sendCode("13800000002", signKey()).ret);
        String right = sentCode("13800000002");
        String wrong = right.equals("000000") ? "111111" : "000000";
        SmsCodeBean refused = api.validateSmsCodeWithTemplate(AesUtil.encrypt("13800000002"), TEMPLATE_ID, wrong).blockingGet();
        assertEquals(-2301, refused.ret);
        assertNull(refused.data);

        Map<String, String> params = new HashMap<>();
        params.put("passport", AesUtil.encrypt("13800000002"));
        params.put("token", "not-a-token");
        assertNotEquals(0, api.fastLogin(params).blockingGet().body().ret);
    }

    @Test
    public void aSendWithAnotherSignatureKeyIsRefused() throws Exception {
        assertNotEquals(0, sendCode("13800000009", "another-key").ret);
    }

    @Test
    public void passwordLoginChecksTheStoredPassword() {
        Map<String, String> params = new HashMap<>();
        params.put("passport", AesUtil.encrypt("13800000002"));
        params.put("password", AesUtil.encrypt("wrong"));
        UserInfoBean refused = api.pwdLogin(params).blockingGet();
        assertEquals(-2310, refused.ret);
        assertNull(refused.data);

        params.put("password", AesUtil.encrypt("secret42"));
        UserInfoBean user = api.pwdLogin(params).blockingGet();
        assertEquals(0, user.ret);
        assertEquals(1002, user.data.uid);
    }

    private static BaseAccountService<Account> newService() {
        return new BaseAccountService<Account>() {
            @Override
            public void refresh() {
            }
        };
    }

    private static String signKey() {
        return AppConstants.ENABLED ? "PRODUCT_SIGN_KEY_PLACEHOLDER" : "TEST_SIGN_KEY_PLACEHOLDER";
    }

    /** The passport send as LoginModel signs it. */
    private static BaseBean sendCode(String mobile, String signKey) throws Exception {
        String nonce = passport.getNonce(String.valueOf(System.currentTimeMillis())).blockingGet().body().nonce;
        String encrypted = Rsa.encryptByPublicKey(mobile);
        String sign = SHA1.encode(("mobile=" + encrypted + "&nonce=" + nonce + "&sendType=1&templateId=" + TEMPLATE_ID
                + "&" + signKey).toUpperCase()).toLowerCase();
        JsonObject body = new JsonObject();
        body.addProperty("templateId", TEMPLATE_ID);
        body.addProperty("signature", sign);
        body.addProperty("sendType", "1");
        body.addProperty("nonce", nonce);
        body.addProperty("mobile", encrypted);
        return passport.sendSmsCode(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).blockingGet();
    }

    /** What the backend "sent", read through its own test API. */
    private static String sentCode(String mobile) throws Exception {
        try (InputStream in = new URL(backend.baseUrl() + "/__test/sms?mobile=" + mobile).openStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return answer.get("data").getAsString();
        }
    }

    private static class Provider implements AccountProvider<Account> {
        @Override
        public Account getAccount(String json) {
            try {
                return new Account(json);
            } catch (Account.AccountException e) {
                return null;
            }
        }

        @Override
        public AccountService<Account> getRegistry() {
            return null;
        }

        @Override
        public ThirdPartyLoginHandler<Account> getLoginHandler() {
            return null;
        }
    }
}
