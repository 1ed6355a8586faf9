package com.ximalaya.kidknowledge.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.network.PassportAPI;
import com.ximalaya.kidknowledge.network.PassportRetrofitManager;
import com.ximalaya.kidknowledge.utils.SHA1;
import com.ximalaya.kidknowledge.utils.crypto.Rsa;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The passport's SMS send as the login model signs it (nonce, RSA-encrypted mobile, SHA-1 signature with the app's
 * key): the backend sends with the app's key and refuses another.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportLoginTest {
    private static final String TEMPLATE_ID = "tpld7244fe4e8c4432f";

    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void aSendSignedWithAnotherKeyIsRefused() throws Exception {
        String appKey = AppConstants.ENABLED ? "PRODUCT_SIGN_KEY_PLACEHOLDER" : "TEST_SIGN_KEY_PLACEHOLDER";
        assertEquals(0, sendCode("13800000009", appKey).ret);
        assertNotEquals(0, sendCode("13800000009", "another-key").ret);
    }

    private static BaseBean sendCode(String mobile, String signKey) throws Exception {
        // The passport client is made once a process; a new backend is a new environment, which the app resets it for.
        PassportRetrofitManager.ApiClientHolder.getInstance().resetRetrofit();
        PassportAPI passport = PassportRetrofitManager.ApiClientHolder.getInstance().getPassportApi();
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
}
