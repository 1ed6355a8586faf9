/*
 * Builds a client-info update message, fills its map with an identifier-derived value and an
 * optional space id, and hands it to a sender using the shared MiPushClient context. Nothing is
 * sent when the opening check holds or when neither availability check passes.
 */
package com.xiaomi.mipush.sdk;

import android.text.TextUtils;

import com.xiaomi.push.az;
import com.xiaomi.push.bo;
import com.xiaomi.push.hh;
import com.xiaomi.push.hr;
import com.xiaomi.push.i;
import com.xiaomi.push.ig;
import com.xiaomi.push.j;
import com.xiaomi.push.service.bd;

import java.util.HashMap;

final class ClientInfoUpdateTask implements Runnable {
    @Override
    public void run() {
        // When this check holds, the task returns before building anything.
        if (j.d_9()) {
            return;
        }
        // The identifier is looked up again below; this call only decides whether to proceed.
        boolean isImeiAvailable = i.c(MiPushClient.sContext) != null;
        if (isImeiAvailable || az.a(MiPushClient.sContext).a()) {
            ig clientInfoUpdate = new ig();
            clientInfoUpdate.b(b.a_5(MiPushClient.sContext).a_6());
            clientInfoUpdate.c(hr.ClientInfoUpdate.a_5);
            clientInfoUpdate.a(bd.a());
            // The map must exist before the later steps put entries into it.
            clientInfoUpdate.a(new HashMap<String, String>());

            //upload imei
            String imei = i.c(MiPushClient.sContext);
            String imeiMd5;
            if (!TextUtils.isEmpty(imei)) {
                imeiMd5 = "" + bo.a(imei);
            } else {
                imeiMd5 = "";
            }
            String meid = i.e(MiPushClient.sContext);
            // meid is appended only when the first value is non-empty, so "x" and "y" become
            // "x,y", while meid alone is dropped.
            if (!TextUtils.isEmpty(imeiMd5) && !TextUtils.isEmpty(meid)) {
                imeiMd5 = imeiMd5 + "," + meid;
            }
            if (!TextUtils.isEmpty(imeiMd5)) {
                clientInfoUpdate.a_6().put("imei_md5", imeiMd5);
            }

            az.a(MiPushClient.sContext).a(clientInfoUpdate.a_6());

            int mipushSpaceId = i.a();
            // A negative value leaves space_id out of the map.
            if (mipushSpaceId >= 0) {
                clientInfoUpdate.a_6().put("space_id", Integer.toString(mipushSpaceId));
            }

            ao.a(MiPushClient.sContext).a(clientInfoUpdate, hh.Notification, false, null);
        }
    }
}
