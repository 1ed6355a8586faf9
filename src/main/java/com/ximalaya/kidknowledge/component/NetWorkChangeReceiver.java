/*
 * Reacts to connectivity broadcasts and keeps one process-wide record of the last seen network
 * type, which other code can read through getCurrentNetworkType. onReceive drops anything that is
 * not a connectivity change, marks the state invalid when no usable network is active, and acts
 * only when the type differs from the stored one. On Wi-Fi it lets downloads run and may restart
 * playback that stopped with an error. On mobile data it records the connect time, lets downloads
 * run only when the user or the video-condition check allows it, and otherwise pauses online
 * playback, posting a warning dialog when one can be shown.
 */
package com.ximalaya.kidknowledge.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.download.NetworkVideoConditionManager;
import com.ximalaya.kidknowledge.service.record.MainAudioService;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

/**
 * 网络变化的广播接收者
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    private final String TAG = NetWorkChangeReceiver.class.getSimpleName();

    /**
     * Looked up once from the application's service registry in the constructor.
     * setDownloadsAllowed forwards to it, so the registry must already hold a
     * CourseDownloadManager under downloadKey when the receiver is created.
     */
    private final CourseDownloadManager downloadManager;


    /**
     * Static and volatile, so every receiver instance shares one value and a read from another
     * thread sees the latest write. It starts as invalid, so the first usable network of any type
     * counts as a change.
     */
    private static volatile NetworkType.NetWorkType currentNetworkType;

    static {
        currentNetworkType = NetworkType.NetWorkType.NETWORKTYPE_INVALID;
    }

    /**
     * The cast fails if the service stored under downloadKey is not a CourseDownloadManager.
     */
    public NetWorkChangeReceiver() {
        MainApplication application = MainApplication.getInstance();
        downloadManager = (CourseDownloadManager) application.getService(ServiceKeys.downloadKey);
    }

    public static NetworkType.NetWorkType getCurrentNetworkType() {
        return currentNetworkType;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        Logger.d(TAG, "网络发送了变化");

        // Any other action returns before the stored type is touched.
        if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo;
        // If the lookup throws, the method returns and the stored type keeps its old value.
        try {
            networkInfo = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A missing, unavailable or disconnected network resets the stored type to invalid. The
        // next connection, even of the same type as before, then passes the equality check below
        // and runs its branch again.
        if (networkInfo == null || (!networkInfo.isAvailable()) || (!networkInfo.isConnected()) ) {
            Logger.i(TAG, "MyAsyncTask 网络无效 ---------- 暂停所有下载---------");
            currentNetworkType = NetworkType.NetWorkType.NETWORKTYPE_INVALID;
            return;
        }

        DensityUtils.keepAlive(context.getApplicationContext(), 10000);
        NetworkType.NetWorkType netWorkType = NetworkType.getNetWorkType(context);
        // Repeated broadcasts for an unchanged type stop here. For example, two Wi-Fi broadcasts
        // in a row act only on the first.
        if (currentNetworkType == netWorkType) {
            return;
        }
        currentNetworkType = netWorkType;
        Logger.d(TAG, "网络的状态是  " + netWorkType);
        // On Wi-Fi, retry failed playback and allow downloads
        if (netWorkType == NetworkType.NetWorkType.NETWORKTYPE_WIFI) {

            // A Wi-Fi connection within 60000 ms of the last mobile connection clears the
            // timestamp. For example, mobile at t and Wi-Fi at t + 30000 gives 30000 < 60000, so
            // it is reset to 0.
            if ((System.currentTimeMillis() - lastMobileConnectTime) < 60 * 1000) {
                lastMobileConnectTime = 0;
            }
            retryPlaybackAfterError(context);
            setDownloadsAllowed(true);
        } else if (NetworkType.isConnectMOBILE(context)) {
            lastMobileConnectTime = System.currentTimeMillis();
            final XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
            // Downloads are allowed if either the user has confirmed ignoring the network or
            // NetworkVideoConditionManager permits it.
            final boolean allowed = MainAudioService.getInstance().confirmIgnoreNetwork()
                    || NetworkVideoConditionManager.isAllowed();
            if (allowed) {
                setDownloadsAllowed(true);
                // Only the user confirmation restarts errored playback and ends handling here.
                // When permission came from NetworkVideoConditionManager alone, control falls
                // through to the playback check below.
                if (MainAudioService.getInstance().confirmIgnoreNetwork()) {
                    retryPlaybackAfterError(context);
                    return;
                }
            }

            Activity activity = MainApplication.getInstance().getTopActivity();
            // Online playback is paused whether or not the dialog is shown. The dialog needs
            // canShowDialog to pass and a top activity that is not finishing, and it is posted to
            // the main looper.
            if (playerManager.isPlaying() && playerManager.isOnlineSource()) {
                if (DensityUtils.canShowDialog(MainApplication.getInstance()) && activity != null && !activity.isFinishing()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MainAudioService.getInstance().showMobileDialog(activity);
                        }
                    });

                }
                playerManager.pause();
            }

        }
    }

    private void setDownloadsAllowed(boolean allowed){
        downloadManager.scheduleDownload(allowed);
    }

    private static boolean mobileWarningShown;

    /**
     * Time in ms of the last switch to mobile data. A value of 0 means no time is recorded.
     */
    private static long lastMobileConnectTime = 0;

    /**
     * Restarts playback only while an error is showing and the last error is under 90000 ms old.
     * For example, an error at t and Wi-Fi at t + 100000 is too old, so nothing is played.
     */
    private void retryPlaybackAfterError(Context context) {
        if (!MainAudioService.getInstance().isErrorShowing()) {
            return;
        }

        Context appContext = context.getApplicationContext();
        if (System.currentTimeMillis() - MainAudioService.getInstance().getLastErrorTime() < 90000) {
            try {
                // A failure while clearing the error flag is printed and does not stop the restart
                // that follows.
                MainAudioService.getInstance().resertPlayErrorSign();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            DensityUtils.keepAlive(appContext, 10000);

            XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
            playerManager.play();
        }
    }
}
