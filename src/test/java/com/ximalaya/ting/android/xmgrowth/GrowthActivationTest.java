/*
 * After the user agrees to the terms and the SDKs start, growth activation should reach the local
 * backend. The test reads the first device record the backend stored and checks that its bundle id
 * is the app's package name and its device type is android.
 */
package com.ximalaya.ting.android.xmgrowth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.utils.KidUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Once the user has agreed, growth activation posts the device's info RSA-encrypted and signed; the backend opens and checks it. */
@RunWith(RobolectricTestRunner.class)
public class GrowthActivationTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void activationPostsTheDeviceEncryptedAndSigned() {
        Context app = RuntimeEnvironment.getApplication();
        Screens.agreeToTerms(1);
        KidUtils.initSdksIfAgreed();

        // Activation does not finish synchronously, so the test polls until the backend has stored
        // at least one device record.
        assertTrue(Screens.waitFor(() -> backend.get().records("devices").size() > 0));
        JsonObject device = backend.get().records("devices").get(0).getAsJsonObject();
        assertEquals(app.getPackageName(), device.get("bundleId").getAsString());
        assertEquals("android", device.get("deviceType").getAsString());
    }
}
