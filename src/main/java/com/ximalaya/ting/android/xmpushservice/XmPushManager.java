/*
 * Singleton that holds the push configuration and the request-parameter supplier, starts the GeTui
 * channel and routes push clicks to the app. setConfig must run before registerGeTuiIntentService,
 * which refuses and logs INIT_LOG while no config is set. setConfig also installs a ClickReceiver
 * on XmPushServiceManager. Of the receiver's callbacks, only the Xiaomi and GeTui notification
 * clicks are handled, and each passes the message text as a link to the click listener. The user
 * id starts from the config and can be replaced later with setUid.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.ximalaya.ting.android.xmpushservice.getui.XmGeTuiIntentService;

/**
 * The app's push entry: takes the push configuration, starts the GeTui channel, binds the user id
 * and opens the link of a clicked push through the click listener.
 */
public class XmPushManager {
    private static final XmPushManager INSTANCE = new XmPushManager();

    private PushInitConfig config;
    private PushParamsSupplier paramsSupplier;
    private PushClickListener clickListener;
    private boolean registerStarted;
    private long uid;

    public static XmPushManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(PushInitConfig config, PushParamsSupplier supplier) {
        this.config = config;
        this.paramsSupplier = supplier;
        // A null config resets the uid to 0 instead of keeping an earlier value.
        this.uid = config == null ? 0 : config.uid;
        // Each call installs a fresh receiver. The receiver reads clickListener only when a click
        // arrives, so the listener may be set before or after this call.
        XmPushServiceManager.getInstance().setXmPushReceiver(new ClickReceiver());
    }

    /** Starts the GeTui channel; its intent service hands tokens and messages to the app. */
    public void registerGeTuiIntentService(Context context) {
        // Without a config the channel is not started and registerStarted stays false.
        if (config == null) {
            PushLogEvent.INIT_LOG.log("XmPushManager", "no push config");
            return;
        }
        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), XmGeTuiIntentService.class);
        // Set only after the SDK call returns, and never reset to false.
        registerStarted = true;
    }

    public boolean isRegisterStarted() {
        return registerStarted;
    }

    public void setClickListener(PushClickListener listener) {
        this.clickListener = listener;
    }

    public void setUid(Context context, long uid) {
        // The context is unused; only the stored uid changes, and nothing is rebound here.
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public PushInitConfig getConfig() {
        return config;
    }

    public PushParamsSupplier getParamsSupplier() {
        return paramsSupplier;
    }

    private class ClickReceiver implements IXmPushReceiver {
        @Override
        public boolean onReceivePassThroughMessage(Context context, MiPushMessage message) {
            // Returns false, as every callback in this receiver does except the two click handlers
            // when they open a link.
            return false;
        }

        @Override
        public boolean onNotificationMessageClicked(Context context, MiPushMessage message) {
            // For a Xiaomi click, the message content is treated as the link; a null message is
            // reported as not handled.
            return message != null && openUrl(message.getContent());
        }

        @Override
        public boolean onCommandResult(Context context, MiPushCommandMessage cmdMessage) {
            return false;
        }

        @Override
        public boolean onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
            return false;
        }

        @Override
        public boolean onNotificationMessageArrived(Context context, MiPushMessage message) {
            return false;
        }

        @Override
        public boolean onGeTuiMessageArrived(Context context, String title, String msg) {
            return false;
        }

        @Override
        public boolean onGeTuiMessageClicked(Context context, String message) {
            // A GeTui click passes its message text straight through as the link.
            return openUrl(message);
        }

        private boolean openUrl(String url) {
            // A missing listener, a null link and an empty link all return false, so the caller
            // sees the click as not opened.
            if (clickListener == null || url == null || url.isEmpty()) {
                return false;
            }
            clickListener.onClickUrl(url);
            return true;
        }
    }
}
