/*
 * Passes a token into GeTui's MessageManger in two steps: registerThirdToken starts this service
 * with the token under the "tokenId" extra, and onStartCommand wraps a non-empty token in a
 * MessageBean of type "token" and queues it.
 */
package com.ximalaya.ting.android.xmpushservice.getui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.igexin.assist.MessageBean;
import com.igexin.assist.action.MessageManger;
import com.ximalaya.ting.android.xmutil.logger.XmLogger;

public class XmGeTuiRegisterThirdTokenService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void registerThirdToken(final Context context, final String  token) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, XmGeTuiRegisterThirdTokenService.class);
            intent.putExtra("tokenId", token);
            context.startService(intent);   //启动服务
            // Logged only when startService did not throw; any Throwable is printed instead.
            XmLogger.getLogger("xmpushservice").d("GetuiXmPushManager", "ThirdToken -> " + token);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String tokenId = intent.getStringExtra("tokenId");

            try {
                // A missing or empty token is ignored without error.
                if (!TextUtils.isEmpty(tokenId)) {

                    MessageBean bean = new MessageBean(XmGeTuiRegisterThirdTokenService.this, "token", tokenId);
                    MessageManger.getInstance().addMessage(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Not sticky, so the system does not restart the service after killing it unless more
        // start requests are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
