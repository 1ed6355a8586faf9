package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stands in for the GeTui SDK's GTIntentService (not served): the push service started with the
 * intent PushManager builds hands the client id or message it carries to the subclass.
 */
public abstract class GTIntentService extends Service {
    static final String EXTRA_KIND = "gt_kind";
    static final String KIND_CLIENT_ID = "clientId";
    static final String KIND_NOTIFICATION = "notification";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String kind = intent.getStringExtra(EXTRA_KIND);
            if (KIND_CLIENT_ID.equals(kind)) {
                onReceiveClientId(this, intent.getStringExtra("clientid"));
            } else if (KIND_NOTIFICATION.equals(kind)) {
                onNotificationMessageArrived(this, new GTNotificationMessage(
                        intent.getStringExtra("taskid"), intent.getStringExtra("messageid"),
                        getPackageName(), intent.getStringExtra("clientid"),
                        intent.getStringExtra("title"), intent.getStringExtra("content")));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
