/*
 * Keeps one process-wide holder for the push receiver, guard config, guard listener, work listener
 * and init callback that the app registers, plus the latest token each push channel reported. The
 * token map is read and written only inside a lock on the map itself. The other references are
 * plain fields, read and written without locking.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the push receivers and listeners the GeTui/MiPush entry points hand their messages to,
 * and the push tokens each channel reported.
 */
public class XmPushServiceManager {
    public static final int CHANNEL_GETUI = 1;
    public static final int CHANNEL_XIAOMI = 2;

    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final XmPushServiceManager INSTANCE = new XmPushServiceManager();

    private IXmPushReceiver xmPushReceiver;
    private PushGuardConfig pushGuardConfig;
    private IPushGuardListener pushGuardListener;
    private IPushProcessWorkListener pushProcessWorkListener;
    private IPushInitCallback pushInitCallback;
    /**
     * Keyed by the channel constants above and holds one token per channel.
     */
    private final Map<Integer, String> pushTokens = new HashMap<>();

    public static XmPushServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null or empty token is ignored and leaves the earlier token for that channel in place;
     * otherwise the new token replaces it. Only the channel and the token are stored.
     */
    public void onReceivePushToken(int channel, Context context, String token, String regId, String extra, Object data) {
        if (token == null || token.isEmpty()) {
            return;
        }
        synchronized (pushTokens) {
            pushTokens.put(channel, token);
        }
    }

    /**
     * Returns null for a channel that has not yet reported a non-empty token.
     */
    public String getPushToken(int channel) {
        synchronized (pushTokens) {
            return pushTokens.get(channel);
        }
    }

    public IXmPushReceiver getXmPushReceiver() {
        return xmPushReceiver;
    }

    public void setXmPushReceiver(IXmPushReceiver receiver) {
        this.xmPushReceiver = receiver;
    }

    public PushGuardConfig getPushGuardConfig() {
        return pushGuardConfig;
    }

    public void setPushGuardConfig(PushGuardConfig config) {
        this.pushGuardConfig = config;
    }

    public IPushGuardListener getPushGuardListener() {
        return pushGuardListener;
    }

    public void setPushGuardListener(IPushGuardListener listener) {
        this.pushGuardListener = listener;
    }

    public IPushProcessWorkListener getPushProcessWorkListener() {
        return pushProcessWorkListener;
    }

    public void setPushProcessWorkListener(IPushProcessWorkListener listener) {
        this.pushProcessWorkListener = listener;
    }

    public IPushInitCallback getPushInitCallback() {
        return pushInitCallback;
    }

    public void setPushInitCallback(IPushInitCallback callback) {
        this.pushInitCallback = callback;
    }
}
