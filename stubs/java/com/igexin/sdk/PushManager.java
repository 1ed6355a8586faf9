package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the GeTui SDK's PushManager (not served): no push server; the intent service
 * registered here is handed the client id and the notifications "delivered" through it.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends GTIntentService> intentService;
    private int silentBeginHour = -1;
    private int silentDuration;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        this.intentService = service;
    }

    public boolean setSilentTime(Context context, int beginHour, int duration) {
        this.silentBeginHour = beginHour;
        this.silentDuration = duration;
        return true;
    }

    public int getSilentBeginHour() {
        return silentBeginHour;
    }

    public int getSilentDuration() {
        return silentDuration;
    }

    /** Builds the intent that starts the registered service with a client id. */
    public Intent clientIdIntent(Context context, String clientId) {
        Intent intent = new Intent(context, intentService);
        intent.putExtra(GTIntentService.EXTRA_KIND, GTIntentService.KIND_CLIENT_ID);
        intent.putExtra("clientid", clientId);
        return intent;
    }

    /** Builds the intent that starts the registered service with an arrived notification. */
    public Intent notificationIntent(Context context, String taskId, String title, String content) {
        Intent intent = new Intent(context, intentService);
        intent.putExtra(GTIntentService.EXTRA_KIND, GTIntentService.KIND_NOTIFICATION);
        intent.putExtra("taskid", taskId);
        intent.putExtra("messageid", taskId);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        return intent;
    }
}
