package com.igexin.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stands in for the GeTui SDK's GTIntentService (not served): the push service started with the
 * intent PushManager builds hands the client id or message it carries to the subclass, shows a
 * notification message and hands its tap back as a click.
 */
public abstract class GTIntentService extends Service {
    static final String EXTRA_KIND = "gt_kind";
    static final String KIND_CLIENT_ID = "clientId";
    static final String KIND_NOTIFICATION = "notification";
    static final String KIND_CLICK = "click";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String kind = intent.getStringExtra(EXTRA_KIND);
            if (KIND_CLIENT_ID.equals(kind)) {
                onReceiveClientId(this, intent.getStringExtra("clientid"));
            } else if (KIND_NOTIFICATION.equals(kind)) {
                onNotificationMessageArrived(this, message(intent));
                show(intent);
            } else if (KIND_CLICK.equals(kind)) {
                onNotificationMessageClicked(this, message(intent));
            }
        }
        return START_NOT_STICKY;
    }

    private GTNotificationMessage message(Intent intent) {
        return new GTNotificationMessage(intent.getStringExtra("taskid"), intent.getStringExtra("messageid"),
                getPackageName(), intent.getStringExtra("clientid"), intent.getStringExtra("title"), intent.getStringExtra("content"));
    }

    /** Posts the delivered notification, as the SDK does; tapping it starts this service again with the click. */
    private void show(Intent intent) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("getui", "推送", NotificationManager.IMPORTANCE_DEFAULT));
        Intent click = new Intent(intent).putExtra(EXTRA_KIND, KIND_CLICK);
        int id = String.valueOf(intent.getStringExtra("taskid")).hashCode();
        manager.notify(id, new Notification.Builder(this, "getui").setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("content")).setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(this, id, click, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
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
