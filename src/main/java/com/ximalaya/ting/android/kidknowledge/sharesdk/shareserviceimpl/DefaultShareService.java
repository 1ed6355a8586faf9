/*
 * Routes share requests to channel-specific handlers and reports each result back through one
 * ShareListener. A request with exactly one channel goes straight to shareToChannel. Otherwise a
 * panel listener is installed, and it calls shareToChannel once the user picks a channel.
 * shareToChannel checks the network and whether the client app is installed, loads the share data
 * through the model, hands QQ/QZone to BroadcastShareHandler and WeChat to WeChatShareHandler,
 * then registers this object for result broadcasts. onReceive unregisters and turns the broadcast
 * into listener calls; because the callback field is overwritten on each request, results go to
 * the most recent listener.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.shareserviceimpl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.ting.android.kidknowledge.basiccore.utils.NetworkUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.PackageChecker;
import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.SharePanel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService.ShareChannel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService.ShareContentType;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService.ShareListener;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService.ShareMediaType;
import com.ximalaya.ting.android.kidknowledge.sharesdk.handler.BroadcastShareHandler;
import com.ximalaya.ting.android.kidknowledge.sharesdk.handler.WeChatShareHandler;
import com.ximalaya.ting.android.kidknowledge.sharesdk.sharedialogimpl.DefaultShareDialog;

import java.util.Map;

/**
 * The service is its own receiver, so the result broadcast reaches the same instance that holds
 * the callback.
 */
public class DefaultShareService extends BroadcastReceiver implements ShareService {

    /**
     * Used for toasts, network and package checks and the broadcast manager, instead of the
     * activity.
     */
    private    Context                 appContext;
    private    Activity                hostActivity;
    private    LocalBroadcastManager   localBroadcastManager;
    /**
     * Doubles as the "registered" flag: it is non-null only between registration in shareToChannel
     * and the reset in onReceive or release.
     */
    private    IntentFilter            receiverFilter;
    /**
     * Listener of the latest request, read by shareToChannel and onReceive.
     */
    private    ShareListener           callback;

    /**
     * A null activity throws NullPointerException at getApplicationContext, so hostActivity is set
     * whenever construction succeeds.
     */
    private DefaultShareService(Activity activity) {
        this.appContext = activity.getApplicationContext();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        this.hostActivity = activity;
    }

    public static ShareService create(Activity activity) {
        return new DefaultShareService(activity);
    }

    @Override
    public ShareService share(IshareDataModel model, ShareChannel[] channels, SharePanel sharePanel, final ShareListener listener) throws Exception {
        // Exactly one channel skips the panel, e.g. {CHANNEL_QQ} shares to QQ at once. Null, empty
        // or several channels, e.g. {CHANNEL_QQ, CHANNEL_WEIXIN}, go to the panel path. Exceptions
        // from the single-channel share propagate to the caller.
        if (channels != null && channels.length == 1) {
            // 直接分享&不弹panel
            share(model,channels[0],listener);
        } else {
            // 使用自定义panel,分享面板和操作分离
            if (sharePanel == null) {
                // As in every guard here, the listener gets onStart("") before the exception is
                // thrown.
                if (listener != null) {
                    listener.onStart("");
                }
                throw new Exception("请直接使用包含默认dialog的分享方法");
            }
            if (model == null) {
                if (listener != null) {
                    listener.onStart("");
                }
                throw new Exception("分享数据为空");
            }
            // Nothing is shared yet; shareToChannel runs only when the panel reports an action. It
            // then uses the panel's shareType, not the model's.
            sharePanel.setListener(new SharePanel.PanelListener() {
                @Override
                public void onAction(ShareContentType shareType, ShareChannel channel) {
                    // The callback is bound at tap time, so the listener of this request replaces
                    // any set by a share call made after setup.
                    callback = listener;
                    shareToChannel(model, shareType, channel);
                }
            });

            // channels reaches the panel unchanged, including null.
            sharePanel.setChannels(channels);
            sharePanel.setShareType(model.getShareType());

            return this;
        }

        return this;
    }

    @Override
    public ShareService share(IshareDataModel model, ShareChannel shareChanel, ShareListener listener) throws Exception {
        if (model == null) {
            if (listener != null) {
                listener.onStart("");
            }
            throw new Exception("分享数据为空");
        }

        if (hostActivity == null) {
            if (listener != null) {
                listener.onStart("");
            }
            throw new Exception("activity 为空");
        }
        // Must be set before shareToChannel, whose checks report failures through callback.
        callback = listener;

        // This path uses the model's own share type, since no panel supplies one.
        shareToChannel(model, model.getShareType(), shareChanel);

        return this;
    }

    /**
     * Builds a DefaultShareDialog on the host activity and delegates to the panel overload. With
     * exactly one channel the dialog is still created, but the share bypasses it.
     */
    @Override
    public ShareService share(IshareDataModel model, ShareChannel[] channels, final ShareListener listener) throws Exception {
        if (hostActivity == null) {
            if (listener != null) {
                listener.onStart("");
            }
            throw new Exception("activity 为空");
        }

        SharePanel sharePanel = new DefaultShareDialog(hostActivity);
        return share(model, channels, sharePanel, listener);
    }

    /**
     * Checks run in a fixed order: network, then QQ installed, then WeChat installed, then data
     * load. The first failing check ends the call without loading data.
     */
    private void shareToChannel(final IshareDataModel model, final ShareContentType shareType, final ShareChannel channel) {

        // A network failure both shows a toast and calls onSuccess(-1). The install checks below
        // show a toast only when there is no callback.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            Toast.makeText(appContext, "网络异常，请稍后再试...", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onSuccess(-1, "网络异常，请稍后再试...");
            }
            return;
        }

        // Only QQ and QZone are checked against the QQ package. Weibo and a null channel pass both
        // install checks; a null channel is handled in the load callback.
        if (!PackageChecker.isPackageInstalled(appContext, "com.tencent.mobileqq") && (channel == ShareChannel.CHANNEL_QQ || channel == ShareChannel.CHANNEL_QQ_ZONE)) {
            if (callback != null) {
                callback.onSuccess(-1, "QQ未安装");
            } else {
                Toast.makeText(appContext, "QQ未安装", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (!PackageChecker.isPackageInstalled(appContext, "com.tencent.mm") && (channel == ShareChannel.CHANNEL_WEIXIN || channel == ShareChannel.CHANNEL_WEIXIN_GROUP)) {
            if (callback != null) {
                callback.onSuccess(-1, "微信未安装");
            } else {
                Toast.makeText(appContext, "微信未安装", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (model != null) {

            // The channel is passed to load as well, and the handlers only run inside this
            // callback.
            model.load(new IshareDataModel.IshareDataListener() {
                @Override
                public void callback(Map map, ShareMediaType mediaType) {
                    // A null channel is reported as onStart("") and no receiver is registered.
                    if (channel == null) {
                        if (callback != null) {
                            callback.onStart("");
                        }
                        return;
                    }
                    switch (channel) {
                        case CHANNEL_QQ:
                        case CHANNEL_QQ_ZONE: {
                            // The handler is built from the application context, so the activity
                            // is set on it separately.
                            BroadcastShareHandler broadcastShareHandler = new BroadcastShareHandler(appContext);
                            broadcastShareHandler.setActivity(hostActivity);
                            // Handler exceptions are reported as onSuccess(-1), and no receiver
                            // is registered for that share.
                            try {
                                broadcastShareHandler.share(BroadcastShareHandler.toBundle(map), channel, mediaType);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onSuccess(-1, e.getMessage());
                                }
                                return;
                            }
                            break;
                        }
                        case CHANNEL_WEIXIN:
                        case CHANNEL_WEIXIN_GROUP: {
                            WeChatShareHandler weChatShareHandler = new WeChatShareHandler(hostActivity);
                            try {
                                // WeChat shares always use ShareMediaType.PIC, whatever mediaType
                                // the model reported.
                                weChatShareHandler.share(WeChatShareHandler.toBundle(map), channel, ShareMediaType.PIC);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onSuccess(-1, e.getMessage());
                                }
                                return;
                            }
                            break;
                        }
                        // Weibo and any other channel start no handler here, but still reach the
                        // receiver registration below.
                        default:
                            break;
                    }

                    // Registration happens only while the filter is null, so repeated shares
                    // before a result do not register twice. Channel package names serve as the
                    // broadcast actions; WEIXIN_GROUP has no action of its own.
                    if (receiverFilter == null) {
                        receiverFilter = new IntentFilter();
                        receiverFilter.addAction(ShareService.ShareChannel.CHANNEL_WEIBO.packageName);
                        receiverFilter.addAction(ShareService.ShareChannel.CHANNEL_WEIXIN.packageName);
                        receiverFilter.addAction(ShareService.ShareChannel.CHANNEL_QQ.packageName);
                        receiverFilter.addAction(ShareService.ShareChannel.CHANNEL_QQ_ZONE.packageName);
                        localBroadcastManager.registerReceiver(DefaultShareService.this, receiverFilter);
                    }
                }
            }, channel);
        } else {
            if (callback != null) {
                callback.onStart("");
            }
        }
    }

    /**
     * Unregisters before dispatching, so one broadcast ends the registration. An unregister
     * exception is only printed, and the finally block clears the filter anyway so the next share
     * can register again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // 分享回调释放注册的receiver
        try {
            localBroadcastManager.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            receiverFilter = null;
        }

        // QQ, QZone and Weibo map the "status" extra the same way: -1 to onSuccess(-2), 0 to
        // onCancel, 1 to onStart. Any other value, including the default -10 when the extra is
        // missing, goes to onSuccess(-1).
        if (ShareChannel.CHANNEL_QQ.packageName.equals(intent.getAction())) {
            int status = intent.getIntExtra("status", -10);
            String msg = intent.getStringExtra("msg");
            if (callback != null) {
                switch (status) {
                    case -1: {
                        callback.onSuccess(-2, msg);
                        break;
                    }
                    case 0: {
                        callback.onCancel(msg);
                        break;
                    }
                    case 1: {
                        callback.onStart(msg);
                        break;
                    }
                    default:
                        callback.onSuccess(-1, msg);
                        break;
                }
            }
        }

        // Same status mapping as the QQ branch, for the QZone action.
        if (ShareService.ShareChannel.CHANNEL_QQ_ZONE.packageName.equals(intent.getAction())) {
            int status = intent.getIntExtra("status", -10);
            String msg = intent.getStringExtra("msg");
            if (callback != null) {
                switch (status) {
                    case -1: {
                        callback.onSuccess(-2, msg);
                        break;
                    }
                    case 0: {
                        callback.onCancel(msg);
                        break;
                    }
                    case 1: {
                        callback.onStart(msg);
                        break;
                    }
                    default:
                        callback.onSuccess(-1, msg);
                        break;
                }
            }
        }

        // Same status mapping again, for the Weibo action.
        if (ShareService.ShareChannel.CHANNEL_WEIBO.packageName.equals(intent.getAction())) {
            int status = intent.getIntExtra("status", -10);
            String msg = intent.getStringExtra("msg");
            if (callback != null) {
                switch (status) {
                    case -1: {
                        callback.onSuccess(-2, msg);
                        break;
                    }
                    case 0: {
                        callback.onCancel(msg);
                        break;
                    }
                    case 1: {
                        callback.onStart(msg);
                        break;
                    }
                    default:
                        callback.onSuccess(-1, msg);
                        break;
                }
            }
        }

        // WeChat reads the "errorCode" and "errStr" extras instead: -2 to onStart, 0 to onCancel,
        // anything else including the default -10 to onSuccess(-1).
        if (ShareChannel.CHANNEL_WEIXIN.packageName.equals(intent.getAction())) {
            int errorCode = intent.getIntExtra("errorCode", -10);
            String errStr = intent.getStringExtra("errStr");
            if (callback != null) {
                switch (errorCode) {
                    case -2:
                        callback.onStart(errStr);
                        break;

                    case 0:
                        callback.onCancel(errStr);
                        break;

                    default:
                        callback.onSuccess(-1, errStr);
                        break;
                }

            }
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // If nothing is registered, unregisterReceiver's exception is caught and printed. The
        // finally block clears the filter so a later shareToChannel registers afresh.
        try {
            localBroadcastManager.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            receiverFilter = null;
        }
    }
}
