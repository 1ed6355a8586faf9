/*
 * Tracks whether the user accepted the privacy policy and reports that choice to a status
 * endpoint. The choice is cached in a static Boolean backed by PolicyStore's persisted state,
 * where 1 means agreed, 0 refused and -1 nothing stored. submitResult records the choice locally
 * and, for agreement, posts it on a background thread through sendStatus, which tries at most
 * twice. A failed post is parked as a pending value that resubmitStoredAgreement posts again.
 */
package com.mob.mini.internal;

import android.text.TextUtils;

import com.mob.mini.MiniSDK;
import com.mob.mini.clt.PolicyReporter;
import com.mob.mini.device.MoidProvider;
import com.mob.mini.network.NetworkHelper;
import com.mob.mini.tools.DeviceHelper;
import com.mob.mini.tools.JsonUtils;
import com.mob.mini.tools.PolicyStore;

import java.util.HashMap;

public class PrivacyPolicy {
    private static Boolean agreement;
    private static final String statusUrl = MiniSDK.domainUrl("c.data.vendor.example/privacy/policy/authorization/status");

    public static boolean isAgreed() {
        Boolean loadAgreement = loadAgreement();
        return loadAgreement == null ? false : loadAgreement.booleanValue();
    }

    /**
     * Reads persisted state only while the field is null; -1 leaves it null, so isAgreed reports
     * false until a choice is stored.
     */
    public static Boolean loadAgreement() {
        if (agreement == null) {
            int stored = PolicyStore.getAgreementState();
            if (stored != -1) {
                agreement = Boolean.valueOf(stored == 1);
            }
        }
        return agreement;
    }

    public static void submitResult(boolean agreed) {
        // Only agreement is posted to the server; a refusal is just stored locally below.
        if (agreed) {
            submitAgreementAsync(agreed);
        }
        Logger2.log("submitPpResult().");
        Logger2.log("grtd: " + agreed);
        if (!agreed) {
            agreement = Boolean.valueOf(false);
            PolicyStore.setAgreementState(0);
            return;
        }
        // Read before the field is set, so PolicyReporter starts only on the change from not
        // agreed to agreed, not on a repeated agreement.
        boolean isAgreed = isAgreed();
        Logger2.log("bfdIsAgrPp: " + isAgreed);
        if (!isAgreed) {
            agreement = Boolean.valueOf(true);
            PolicyStore.setAgreementState(1);
            final Runnable clt = new Runnable() {
                @Override
                public void run() {
                    new PolicyReporter();
                }
            };
            new Thread(clt).start();
        }
    }

    public static void submitAgreementAsync(final boolean agreed) {
        final Runnable clt = new Runnable() {
            @Override
            public void run() {
                try {
                    PrivacyPolicy.sendStatus(0, agreed);
                    // Clearing the pending value on success stops resubmitStoredAgreement from
                    // posting it again.
                    PolicyStore.setPendingAgreement(null);
                } catch (Throwable th) {
                    Logger2.logError(th);
                    // Kept so resubmitStoredAgreement can post it later, since sendStatus has
                    // already used both attempts.
                    PolicyStore.setPendingAgreement(Boolean.valueOf(agreed));
                }
            }
        };
        new Thread(clt).start();
    }

    public static void resubmitStoredAgreement() {
        final Runnable clt = new Runnable() {
            @Override
            public void run() {
                // Does anything only if an earlier post failed and left a value; the post itself
                // runs on yet another thread.
                Boolean b = PolicyStore.getPendingAgreement();
                if (b != null) {
                    PrivacyPolicy.submitAgreementAsync(b.booleanValue());
                }
            }
        };
        new Thread(clt).start();
    }

    /**
     * earlierAttempts counts earlier attempts. A call with 0 retries once with 1, and that call rethrows because
     * attempts reaches 2.
     */
    private static void sendStatus(int earlierAttempts, boolean agreed) throws Throwable {
        int attempts = earlierAttempts + 1;
        boolean retried = false;
        try {
            DeviceHelper helper = DeviceHelper.getInstance(MiniSDK.getContext());
            HashMap hashMap = new HashMap();
            hashMap.put("appkey", MiniSDK.getAppkey());
            hashMap.put("apppkg", helper.getPackageName());
            hashMap.put("appver", helper.getAppVersionName());
            hashMap.put("plat", String.valueOf(helper.getPlatformCode()));
            hashMap.put("networktype", helper.getNetworkType());
            // getDeviceId never generates an id, so duid is left out when none is stored.
            String deviceId = ConfigStore.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                hashMap.put("duid", deviceId);
            }
            hashMap.put("isAgreePp", String.valueOf(agreed));
            HashMap hashMap2 = new HashMap();
            hashMap2.put("User-Identity", MiniSDK.getUserIdentity());
            hashMap2.put("moid", MoidProvider.getMoid(MiniSDK.getContext(), ConfigStore.isDeviceInfoEnabled()));
            Logger2.log("Request: " + statusUrl + "\nHeaders: " + hashMap2 + "\nValues: " + hashMap);
            String request = NetworkHelper.request(true, statusUrl, hashMap, hashMap2, null, false, 5000, 10000, null);
            new JsonUtils();
            HashMap response = JsonUtils.fromJson(request);
            if (response == null) {
                if (attempts >= 2) {
                    throw new Throwable("Response is illegal: " + request);
                }
                retried = true;
                sendStatus(attempts, agreed);
                return;
            }
            // A missing code gives "null", which counts as a failure and is retried like an
            // unreadable response.
            if (!"200".equals(String.valueOf(response.get("code")))) {
                if (attempts >= 2) {
                    throw new Throwable("Response code is not 200: " + request);
                }
                retried = true;
                // There is no return here, but nothing follows in the try, so the method ends
                // after the retry.
                sendStatus(attempts, agreed);
            }
        } catch (Throwable th) {
            Logger2.logException(th);
            // retried stops the outer call from trying a third time when the inner retry throws;
            // an exception on the first attempt, such as a network error, retries once.
            if (attempts >= 2 || retried) {
                throw th;
            }
            sendStatus(attempts, agreed);
        }
    }
}
