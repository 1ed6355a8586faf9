/*
 * Runs the in-app upgrade flow. checkForUpdate posts the app's package, channel, device and
 * version to a version-check endpoint, and its response callback turns the result into a Message
 * sent to this Handler. handleMessage reads the returned Data and either shows an optional or
 * forced upgrade dialog or a latest-version toast. Confirming a dialog passes a network-condition
 * check and then downloads the APK into a lazily computed directory, reporting progress through a
 * notification and local broadcasts. When the download completes, an install dialog checks the
 * file's size and MD5 against the stored Data before opening the package installer, and the
 * forceUpdate flag decides whether that dialog can be cancelled.
 */
package com.ximalaya.kidknowledge.app.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.apkupdate.CheckVersionResultBean;
import com.ximalaya.kidknowledge.network.QxtDomainManager;
import com.ximalaya.kidknowledge.service.download.DownloadListenerAdapter;
import com.ximalaya.kidknowledge.service.download.DownloadManager2;
import com.ximalaya.kidknowledge.service.download.NetworkAudioConditionManager;
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.upgrade.UpgradeAppDialogFragment;
import com.ximalaya.ting.android.http.CachePolicy;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.http.cache.CachingHttpService;
import com.ximalaya.ting.android.http.cache.HttpRequest;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.StorageUtils;
import com.ximalaya.ting.android.hybridview.util.FileDigestUtils;
import com.ximalaya.ting.android.net.BaseRequest;
import com.ximalaya.ting.android.net.BaseResponse;
import com.ximalaya.ting.android.net.ResponseCallback;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * UpdateManager
 * 升级所需 handler
 */
public class UpdateManager extends Handler {

    /**
     * Held softly so this Handler does not keep the activity strongly reachable; handleMessage,
     * downloadApk and handleResponse all return early once it has been cleared.
     */
    private SoftReference<AppCompatActivity> activityRef;
    /**
     * Values for Message.what that handleMessage dispatches on; checkForUpdate sends SHOW_DIALOG,
     * SHOW_FORCED_DIALOG or NO_UPDATE.
     */
    public final int MSG_SHOW_DIALOG = 10;
    public final int MSG_DOWNLOAD_DIRECTLY = 11;
    public final int MSG_SHOW_FORCED_DIALOG = 12;
    public final int MSG_NO_UPDATE = 13;

    // size tolerance in bytes
    public final int SIZE_TOLERANCE = 1000;

    /**
     * Overwritten by every message except NO_UPDATE and read again by the install dialog for size
     * and md5, so it holds the most recent check result when a download finishes.
     */
    private CheckVersionResultBean.Data data;
    /**
     * Built once in the static initializer and passed to Factory.makeJP before each dialog show,
     * so that PluginAgent's dialog-show advice receives a join point describing the call.
     */
    private static JoinPoint.StaticPart SHOW_DIALOG_JOIN_POINT_A;
    private static JoinPoint.StaticPart SHOW_DIALOG_JOIN_POINT_B;

    /**
     * TAG is static and so is already set when these instance fields are initialised from it.
     */
    @NonNull
    private final String PREFS_NAME = TAG + ".NAME_SHARED_PERFERENCE";
    @NonNull
    private final String KEY_IGNORED_VERSION = TAG + ".KEY_SHARED_PREFERENCES_VERSION_TO_IGNORE";
    /**
     * Default for getString; isVersionIgnored compares against it to tell "nothing stored yet"
     * apart from a stored version.
     */
    @NonNull
    private final String VALUE_UNKNOWN_IGNORED_VERSION = TAG + ".VALUE_SHARED_PREFERENCES_VERSION_TO_IGNORE_UNKNOWN";
    /**
     * Static, so it is shared by every instance; empty means not yet computed.
     * getDownloadDirectory fills it once, always ending with '/'.
     */
    @NonNull
    static String downloadDirectory = "";
    /**
     * Created once per manager; all of its notifications use a single ID, so progress updates
     * replace each other.
     */
    private DownloadNotificationManager notifier;
    /**
     * Set by handleMessage: false for an optional dialog or no update, true for a forced or direct
     * download. It makes the install dialog non-cancelable and finishes the activity after the
     * installer starts.
     */
    private boolean forceUpdate = false;
    //当前版本
    final String currentVersion = DeviceInfoUtil.getAppVersion();

    /**
     * 更新版本
     */
    @NonNull
    public static final String KEY_UPGRADE_VERSION = "upgrade_version";

    /**
     * 忽略此版本更新
     */
    @NonNull
    public static final String KEY_IGNORE_VERSION = "upgrade_ignore_version";

    @NonNull
    private static final String TAG = UpdateManager.class.getName();
    /**
     * Both the optional and the forced dialog are shown under this tag.
     */
    @NonNull
    public static final String TAG_UPGRADE_DIALOG = TAG + ".TagUpgradeDialogFragment";

    //region joint points
    static {
        // Runs before any instance exists, so both join-point parts are non-null by the time a
        // dialog is shown.
        initJoinPoints();
    }

    /**
     * Both static parts describe the same show(FragmentManager, String) call and differ only in
     * the trailing source-position argument.
     */
    private static void initJoinPoints() {
        Factory ajcFactory = new Factory("UpdateManager.java", UpdateManager.class);

        SHOW_DIALOG_JOIN_POINT_A = ajcFactory.makeSJP(JoinPoint.METHOD_CALL, ajcFactory.makeMethodSig("1", "show", "com.ximalaya.kidknowledge.widgets.upgrade.UpgradeAppDialogFragment", "androidx.fragment.app.FragmentManager:java.lang.String", "manager:tag", "", "void"), 165);
        SHOW_DIALOG_JOIN_POINT_B = ajcFactory.makeSJP(JoinPoint.METHOD_CALL, ajcFactory.makeMethodSig("1", "show", "com.ximalaya.kidknowledge.widgets.upgrade.UpgradeAppDialogFragment", "androidx.fragment.app.FragmentManager:java.lang.String", "manager:tag", "", "void"), 221);
    }
    //endregion

    //region construction
    public UpdateManager(@NonNull AppCompatActivity activity) {
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // handleMessage runs there even though sendMessage is called from the HTTP callback.
        super();
        activityRef = new SoftReference<>(activity);

        // On Android O and above, the notification channel is created here, before any download
        // can post to it.
        notifier = new DownloadNotificationManager(activity);
    }
    //endregion

    //region handle upgrade request response

    @Override
    public void handleMessage(Message msg) {
        // Copies the field to a local so the null check and get() act on the same reference.
        SoftReference<AppCompatActivity> reference = activityRef;
        if (reference == null) {
            return;
        }
        AppCompatActivity activity = reference.get();
        if (activity == null) {
            return;
        }

        // NO_UPDATE messages carry no obj, so they must be handled before obj is cast below.
        if (msg.what == MSG_NO_UPDATE) {
            forceUpdate = false;
            showLatestVersionToast(activity);
            return;
        }

        // Every other message is expected to carry a CheckVersionResultBean in obj; handleResponse
        // sets it only in the update branch.
        data = ((CheckVersionResultBean) msg.obj).getData();
        if (data == null) {
            return;
        }
        String versionInfo = data.getVersion();
        String downloadUrl = data.getDownload();
        switch (msg.what) {
            case MSG_SHOW_DIALOG: {
                forceUpdate = false;
                // arg1 carries the filter flag from checkForUpdate; when it is non-zero, an
                // ignored version suppresses this dialog.
                showUpgradeDialog(downloadUrl, data.getVersion(), activity, msg.arg1 != 0, data.getUpgradeDesc());
            }
            break;
            // A direct download skips every dialog but is still treated as forced, so the later
            // install dialog cannot be dismissed.
            case MSG_DOWNLOAD_DIRECTLY: {
                forceUpdate = true;
                promptDownload(downloadUrl, activity);
            }
            break;
            case MSG_SHOW_FORCED_DIALOG: {
                forceUpdate = true;
                showForcedUpgradeDialog(downloadUrl, versionInfo, activity, data.getUpgradeDesc());
            }
            break;
            default:
                break;
        }
    }
    //endregion

    //region version state management
    private void showUpgradeDialog(final String url, @Nullable String info, final AppCompatActivity activity,
                                   boolean showIgnoreOption, String upgradeDesc) {
        // The dialog is suppressed only when both conditions hold. For example, with "2.3.0"
        // stored as ignored, a server version of "2.3.0" and arg1 = 1, nothing is shown; the same
        // version with arg1 = 0 is still shown.
        if (info != null && isVersionIgnored(info) && showIgnoreOption) {
            return;
        }

        final FragmentManager supportManager = activity.getSupportFragmentManager();
        // After onSaveInstanceState, committing the fragment would throw, so in that state the
        // optional dialog is dropped rather than deferred, unlike the forced one.
        boolean isCommitting = supportManager.isStateSaved();
        if (!isCommitting) {
            //创建dialogfragment
            UpgradeAppDialogFragment dialogFragment = UpgradeAppDialogFragment.Companion.newInstance(
                    info,
                    upgradeDesc,
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog's confirm action goes through promptDownload, so the
                            // network-condition check always precedes the download.
                            promptDownload(url, activity);
                        }
                    });
            // Back presses and outside touches cannot dismiss it; only the dialog's own buttons
            // close it.
            dialogFragment.setCancelable(false);

            // The join point is made before show and the advice runs in finally, so PluginAgent is
            // notified even if show throws.
            JoinPoint pointA = Factory.makeJP(SHOW_DIALOG_JOIN_POINT_A, this, dialogFragment, supportManager, TAG_UPGRADE_DIALOG);
            try {
                dialogFragment.show(supportManager, TAG_UPGRADE_DIALOG);
            } finally {
                PluginAgent.getInstance().onDialogFragmentShowAdvice(pointA);
            }
        }
    }


    /**
     * Only one ignored version is stored, and each call replaces the previous one; apply writes
     * asynchronously.
     */
    public void saveIgnoredVersion(String versionInfo) {
        getPreferences()
                .edit()
                .putString(KEY_IGNORED_VERSION, versionInfo)
                .apply();
    }

    @NonNull
    private SharedPreferences getPreferences() {
        // Reads the application's preferences rather than the activity's, so the lookup works
        // whichever activity this manager belongs to.
        return MainApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * check if the version has been ignored
     *
     * @param versionInfo version to be checked
     */
    public boolean isVersionIgnored(String versionInfo) {

        // The sentinel default means an empty install returns false instead of matching a null or
        // empty version string.
        String ignoredVersion = getPreferences()
                .getString(KEY_IGNORED_VERSION, VALUE_UNKNOWN_IGNORED_VERSION);

        if (ignoredVersion.equals(VALUE_UNKNOWN_IGNORED_VERSION)) {
            return false;
        } else {
            return ignoredVersion.equals(versionInfo);
        }
    }

    /**
     * The single entry point for starting a download from the dialogs and from
     * MSG_DOWNLOAD_DIRECTLY.
     */
    private void promptDownload(String downloadUrl, AppCompatActivity activity) {
        downloadWithPermission(downloadUrl, activity);
    }

    /**
     * 强制升级弹框
     *
     * @param downloadUrl
     * @param info
     * @param activity
     */
    private void showForcedUpgradeDialog(final String downloadUrl, String info, final AppCompatActivity activity, String upgradeDesc) {
        // A destroyed activity can never resume, so there is no point deferring; the dialog is
        // abandoned.
        if (activity.isDestroyed()) {
            return;
        }

        // The flag true and a fixed confirm label set this apart from the optional dialog built in
        // showUpgradeDialog.
        final UpgradeAppDialogFragment dialogFragment = UpgradeAppDialogFragment.Companion.newInstance(
                "版本更新",
                info,
                upgradeDesc,
                true,
                "立即升级",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptDownload(downloadUrl, activity);
                    }
                });
        dialogFragment.setCancelable(false);
        FragmentManager supportManager = activity.getSupportFragmentManager();
        // A forced update cannot be dropped like the optional one, so the call is retried on the
        // next ON_RESUME.
        if (supportManager.isStateSaved()) {
            // A forced update can't be skipped: it is shown once the screen is back.
            activity.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // The observer removes itself before retrying, so it fires only once; if
                        // the state is still saved at that point, the retry registers a fresh
                        // observer.
                        source.getLifecycle().removeObserver(this);
                        showForcedUpgradeDialog(downloadUrl, info, activity, upgradeDesc);
                    }
                }
            });
            return;
        }
        // The same join-point pattern as the optional dialog, using the second static part.
        JoinPoint pointB = Factory.makeJP(SHOW_DIALOG_JOIN_POINT_B, this, dialogFragment, supportManager, TAG_UPGRADE_DIALOG);
        try {
            dialogFragment.show(supportManager, TAG_UPGRADE_DIALOG);
        } finally {
            PluginAgent.getInstance().onDialogFragmentShowAdvice(pointB);
        }
    }

    /**
     * tip about the latest version
     */
    private void showLatestVersionToast(Activity activity) {
        // Reached only through MSG_NO_UPDATE, which handleResponse sends only when filter is
        // false.
        ToastUtils.messageToast(activity, "当前已经是最新版，无需更新", Toast.LENGTH_SHORT);
    }

    //endregion

    //region download new version and notify user

    /**
     * checks whether downloading is allowed on the current network, then downloadApk
     */
    private void downloadWithPermission(final String url, final AppCompatActivity activity) {

        // When the current network condition is allowed, the download starts at once; otherwise
        // the condition dialog's positive listener starts it, and its second listener is null.
        boolean allowAudioPlay = NetworkAudioConditionManager.isAllowed();
        if (allowAudioPlay) {
            downloadApk(url, activity);
            return;
        }

        NetworkAudioConditionManager.showConditionDialog(activity, 10002,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadApk(url, activity);
                    }
                },
                null);
    }

    /**
     * download apk file
     *
     * @param downloadUrl url of the apk
     */
    private void downloadApk(String downloadUrl, Activity activity) {
        // Aborts if the owning activity has been collected, even though an activity reference is
        // passed in, because the completion callback needs activityRef later.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        final DownloadManager2 downloadService = DownloadManager2.getInstance(activity.getApplicationContext());
        // The file name comes from the installed app's version: "3.1.0" becomes "3.1.0.apk",
        // "3.1." becomes "3.1.apk", and an empty version becomes "1.apk".
        String saveFileName = DeviceInfoUtil.getAppVersion();

        if (!TextUtils.isEmpty(saveFileName)) {
            if (saveFileName.endsWith(".")) {
                saveFileName = saveFileName + "apk";
            } else {
                saveFileName = saveFileName + ".apk";
            }
        } else {
            saveFileName = "1.apk";
        }
        // One set of intents per download; the progress intent object is reused and its extras are
        // overwritten on each update.
        final UpgradeBroadcastIntents intents =
                new UpgradeBroadcastIntents();
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
        // getDownloadDirectory always ends with '/', so plain concatenation forms a valid path.
        final String filePath = getDownloadDirectory() + saveFileName;

        LoadingDialog.LoadingDialogBuilder builder =
                new LoadingDialog.LoadingDialogBuilder(activity);
        if (forceUpdate) {
            builder.setCancelable(false);
        }
        // The notification and start broadcast go out before startDownload, so listeners see
        // "start" before any progress or finish.
        notifier.showProgressNotification();
        broadcastManager.sendBroadcast(intents.getStartIntent());

        downloadService.startDownload(downloadUrl, filePath, new DownloadListenerAdapter() {

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);

                //update progress of notification
                double percent = 100.0 * soFarBytes / totalBytes;
                int progress = (int) percent;
                notifier.updateProgress(progress);
                // Receivers get the percentage with a fixed maximum of 100, read through
                // KEY_PROGRESS and KEY_MAX.
                broadcastManager.sendBroadcast(intents.getProgressIntent(progress, 100));

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // On success the notification is removed and receivers are told the download
                // finished before the install dialog is built from the current activity.
                notifier.cancelNotification();
                broadcastManager.sendBroadcast(intents.getFinishIntent());
                showInstallDialog(filePath, activityRef.get());
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // On failure receivers get the same finish broadcast as on success, but no install
                // dialog is shown.
                super.error(task, e);
                broadcastManager.sendBroadcast(intents.getFinishIntent());
                notifier.cancelNotification();
            }
        });
    }
    //endregion

    //region show and install downloaded apk

    /**
     * guide user to {@link android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES} to set permission for us.
     */
    private void openUnknownSourcesSettings(@NonNull Context context) {
        // The per-app unknown-sources settings screen exists only from Android O, so older systems
        // get nothing here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        settingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
        try {
            // A missing settings activity throws, and the exception is caught and printed instead
            // of crashing the install flow.
            context.startActivity(settingsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    private boolean canInstallPackages(@NonNull Context context) {
        // Before O the per-app install permission does not exist, so installing counts as allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
    }

    /***
     *
     * 安装 apk
     *
     * */
    private void showInstallDialog(String filePath, final Activity activity) {
        // Returns early unless BaseActivity.isActive accepts the activity, since the dialog needs
        // a live window.
        if (!BaseActivity.isActive(activity)) {
            return;
        }

        String shownMessage;

        //校验下载文件的size
        final File file = new File(filePath);
        // The digest is taken once, when the dialog is built, and reused if the user taps install
        // later.
        final String md5 = FileDigestUtils.md5(file);
        KidDialog.Builder builder = new KidDialog.Builder(activity);

        // In forced mode the dialog can't be cancelled and, further down, gets no negative button.
        if (forceUpdate) {
            shownMessage = "下载完成点击安装";
            builder.setCancelable(false);
        } else {
            shownMessage = "下载完成是否安装？";
        }

        builder.setMessage(shownMessage)
                .setPositiveButton("安装", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The install permission is checked before verifying the file; without it,
                        // the user is sent to settings and must tap install again.
                        if (!canInstallPackages(activity.getApplicationContext())) {
                            new KidDialog.Builder(activity).setTitle("没有权限").setMessage("在Android 8.0及以上的系统中 安装应用需要您手动授权，请在接下来的页面中授权。并返回重试").setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openUnknownSourcesSettings(activity);
                                }
                            }).buildAndShow();
                            return;

                        }

                        // The size must be within SIZE_TOLERANCE of data.size and the MD5 must
                        // match exactly. For example, an expected size of 5000000 and a file of
                        // 5000800 passes the size check (diff 800), but any digest mismatch
                        // deletes the file so the next attempt downloads it again.
                        if (Math.abs(file.length() - data.size) > SIZE_TOLERANCE || TextUtils.isEmpty(md5) || !md5.equals(data.md5)) {
                            file.delete();
                            ToastUtils.messageToast(activity, "安装包校验失败，请重新下载", Toast.LENGTH_SHORT);
                            return;
                        }


                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // StorageUtils supplies the URI and the read grant lets the installer open
                        // it; NEW_TASK is set as well.
                        Uri uri = StorageUtils.getUriForFile(MainApplication.getInstance(), file);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        activity.startActivity(intent);
                        // After the installer starts in forced mode, the activity finishes so the
                        // old version cannot continue to be used.
                        if (forceUpdate) {
                            activity.finish();
                        }
                    }
                });

        // Only optional updates get a cancel button, and its listener does nothing beyond letting
        // the dialog close.
        if (!forceUpdate) {
            builder.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        builder.buildAndShow();
    }
    //endregion

    //region apk download notification
    private static class DownloadNotificationManager {

        /**
         * The activity passed to UpdateManager's constructor, used as the context for the builder
         * and the notification service.
         */
        @NonNull
        private Context context;
        @NonNull
        final NotificationManagerCompat notificationManager;
        /**
         * Neither field changes after construction, so showProgressNotification always posts 0 of
         * 100.
         */
        private int maxProgress = 100;
        private int progress = 0;
        /**
         * A single fixed ID, so every update replaces the same notification and cancelNotification
         * removes it.
         */
        private final static int NOTIFICATION_ID = 1;
        @NonNull
        private final static String CHANNEL_ID = "com.ximalaya.kidknowledge.app.update.UpdateManager.$DownloadNotificationManager.CHANNEL_ID_DOWNLOAD_NOTIFICATION";
        @NonNull
        private final static String CHANNEL_NAME = "示例应用升级通知";
        /**
         * Held softly; if it has been collected, buildNotification creates and caches a new
         * builder with the same settings.
         */
        @Nullable
        private SoftReference<NotificationCompat.Builder> cachedBuilder;

        DownloadNotificationManager(@NonNull Context context) {
            this.context = context;
            notificationManager = NotificationManagerCompat.from(context);
            // Channels exist only from O; the channel is low importance with lights, vibration and
            // sound off, so frequent progress updates stay quiet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    channel.setSound(null,null);
                    nm.createNotificationChannel(channel);
                }
            }
        }

        public void showProgressNotification() {
            // Posts the initial 0 of 100 state through the same path that updateProgress uses.
            notificationManager.notify(NOTIFICATION_ID, buildNotification(progress, maxProgress));

        }

        @NonNull
        private Notification buildNotification(int progress, int maxProgress) {
            NotificationCompat.Builder builder;
            // Reusing the builder keeps title, icon and category, and only the progress below
            // changes per call.
            if (cachedBuilder != null && cachedBuilder.get() != null) {
                builder = cachedBuilder.get();
            } else {
                builder = new NotificationCompat.Builder(getContext(), CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                        .setProgress(this.maxProgress, this.progress, false)
                        .setContentTitle("下载中请稍候")
                        .setOnlyAlertOnce(true);

                cachedBuilder = new SoftReference<>(builder);
            }
            // setOnlyAlertOnce means later builds with the same ID update silently.
            return builder.setProgress(maxProgress, progress, false).build();
        }

        @NonNull
        public Context getContext() {
            return context;
        }

        public void cancelNotification() {
            notificationManager.cancel(NOTIFICATION_ID);
        }

        /**
         * Expects 0..100, the range produced by the listener's percentage calculation.
         */
        public void updateProgress(@IntRange(from = 0, to = 100) int progress) {
            notificationManager.notify(NOTIFICATION_ID, buildNotification(progress, maxProgress));
        }
    }
    //endregion

    //region version check

    public interface UpdateCallback {
        /**
         * 检查完成从这个回调
         * true 有更新 false 没更新
         */
        boolean onUpdateChecked(boolean hasUpdate);

        /**
         * Called only when the HTTP request itself fails; a missing service or a collected
         * activity calls neither method.
         */
        void onError();
    }


    /**
     * Filtered check with no callback, so an ignored version or no update stays silent.
     */
    public void checkForUpdate() {
        checkForUpdate(true, null);
    }

    /**
     * @param filter 是否过滤版本更新提示
     */
    public void checkForUpdate(final boolean filter, final UpdateCallback callback) {
        // Each value here must also appear, in the same form, in the signature string below, or
        // the two will disagree.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("bundleId", MainApplication.getInstance().getPackageName());
        params.put("channelId", MainApplication.getInstance().getChannel());
        params.put("deviceId", DeviceInfoUtil.getDeviceId(MainApplication.getInstance()));
        params.put("filter", String.valueOf(filter));
        // The fixed OS type is repeated literally as "ostype=2" in the signature string.
        params.put("osType", "2");
        params.put("version", DeviceInfoUtil.getAppVersion());

        // The signature is an MD5 over lowercase keys in alphabetical order joined with '&',
        // followed by a fixed trailing segment; changing any parameter means changing it both here
        // and in the map.
        params.put("signature", FileDownloadUtils.md5(
                "bundleid=" + MainApplication.getInstance().getPackageName() +
                        "&channelid=" + MainApplication.getInstance().getChannel() +
                        "&deviceid=" + DeviceInfoUtil.getDeviceId(MainApplication.getInstance()) +
                        "&filter=" + String.valueOf(filter) +
                        "&ostype=2" +
                        "&version=" + DeviceInfoUtil.getAppVersion() +
                        "&YOUR_SIGNATURE_SECRET"
        ));

        // This request is used here only as a source of default headers; the request actually
        // executed is customRequest.
        HttpRequest request = HttpRequest.postWithMap(buildVersionCheckUrl(), CachePolicy.DISABLED, CheckVersionResultBean.class, params);

        List<Pair<String, String>> headers = request.getHeaders();
        // getHeaders may return null, so a fresh list is created before adding the user agent and
        // content type.
        if (headers == null) {
            headers = new ArrayList<>();
        }
        Pair<String, String> cookie1 = new Pair<String, String>("Cookie", WebCookieUtil.buildCookie());
        Pair<String, String> cookie2 = new Pair<String, String>("Cookie2", "$version=1");
        Pair<String, String> userAgent = new Pair<String, String>("User-Agent", WebCookieUtil.getUserAgent());
        Pair<String, String> contentType = new Pair<>("Content-Type", "application-json");
        headers.add(userAgent);
        headers.add(contentType);
        request.setHeaders(headers);

        // The same params map is sent as a JSON body, so the server receives the signed values
        // verbatim.
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(params));
        HttpRequest customRequest = new HttpRequest(buildVersionCheckUrl(), "POST", "application/json", null, CheckVersionResultBean.class, headers);
        customRequest.setBody(jsonBody);

        // Without the http service, the check returns silently and the callback is never invoked.
        final CachingHttpService service = (CachingHttpService) MainApplication.getInstance().getService("http");
        if (service == null) {

            return;
        }

        service.execute(customRequest, new ResponseCallback() {

            @Override
            public void onFailed(BaseRequest request, BaseResponse response) {
                handleFailure((HttpRequest) request, (HttpResponse) response);
            }

            @Override
            public void onFinish(BaseRequest request, BaseResponse response) {
                handleResponse((HttpRequest) request, (HttpResponse) response);
            }

            @Override
            public void onProgress(BaseRequest request, long transferedBytes, long totalBytes) {
                handleProgress((HttpRequest) request, transferedBytes, totalBytes);
            }

            @Override
            public void onStart(BaseRequest request) {
                handleStart((HttpRequest) request);
            }

            public void handleResponse(HttpRequest request, HttpResponse response) {
                // If the activity is gone, no message is sent and the callback is not called.
                Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                Message msg = Message.obtain();
                // Passes the filter flag through to handleMessage, where it controls whether an
                // ignored version is respected.
                msg.arg1 = filter ? 1 : 0;
                Object result = response.getValue();
                CheckVersionResultBean checkVersionResultBean = null;
                if (result instanceof CheckVersionResultBean) {
                    checkVersionResultBean = (CheckVersionResultBean) result;
                }
                // A result counts as an update candidate only with non-null data and non-empty
                // download URL and version; anything else takes the no-update branch.
                if (checkVersionResultBean != null && checkVersionResultBean.getData() != null
                        && !TextUtils.isEmpty(checkVersionResultBean.getData().getDownload())
                        && !TextUtils.isEmpty(checkVersionResultBean.getData().getVersion())) {

                    if (checkVersionResultBean.getData().getVersion().equalsIgnoreCase(currentVersion)) {

                        //删除无用的消息文件
                        new File(getDownloadDirectory() + currentVersion).deleteOnExit();
                        // A filtered check that finds no update tells the callback and sends no
                        // message, so no toast appears.
                        if (filter) {
                            if (callback != null) {
                                callback.onUpdateChecked(false);
                            }
                            return;
                        }
                        msg.what = MSG_NO_UPDATE;
                        sendMessage(msg);
                        if (callback != null) {
                            callback.onUpdateChecked(false);
                        }
                        return;
                    } else {
                        // The server's force flag chooses between the forced and optional dialog
                        // messages.
                        if (checkVersionResultBean.getData().isForceUpdate()) {
                            msg.what = MSG_SHOW_FORCED_DIALOG;
                        } else {
                            msg.what = MSG_SHOW_DIALOG;
                        }
                        // obj is set only for updates, matching handleMessage, which casts obj for
                        // every code except NO_UPDATE.
                        msg.obj = result;
                        if (callback != null) {
                            callback.onUpdateChecked(true);
                        }
                    }

                } else {
                    // Same silent handling as the matching-version case when the response lacks
                    // usable data.
                    if (filter) {
                        if (callback != null) {
                            callback.onUpdateChecked(false);
                        }
                        return;
                    }

                    msg.what = MSG_NO_UPDATE;
                    if (callback != null) {
                        callback.onUpdateChecked(false);
                    }
                }
                // Both update paths and the unfiltered no-update path reach here; the message is
                // handled on this Handler's Looper.
                sendMessage(msg);
            }

            public void handleFailure(HttpRequest request, HttpResponse response) {
                if (callback != null) {
                    callback.onError();
                }
            }

            public void handleStart(HttpRequest request) {

            }

            public void handleProgress(HttpRequest request, long transferedBytes, long totalBytes) {

            }
        });
    }

    @NonNull
    private String buildVersionCheckUrl() {
        // Appending the current milliseconds makes every check URL distinct.
        final String urlPrefix = QxtDomainManager.Companion.getInstance().getApiBaseUrl() + "butler-portal/versionCheck/ts-";
        return urlPrefix + System.currentTimeMillis();
    }

    public static String getApkStorageDir(Context context) {
        String directoryName = "";
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // getExternalFilesDir can return null; the resulting exception lands in the catch,
                // which falls back to internal storage.
                directoryName = context.getExternalFilesDir("").getPath();
            } else {
                directoryName = context.getFilesDir().getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            //获取内存路径
            directoryName = context.getFilesDir().getPath();
        }
        return directoryName;
    }
    //endregion

    //region get download directory
    public String getDownloadDirectory() {

        // Computed once per process because the field is static; later calls return the cached
        // path even from another activity's manager.
        if (TextUtils.isEmpty(downloadDirectory)) {
            File downloadDir = new File(getApkStorageDir(activityRef.get()), "apkdownloadlist");
            // Guarantees a trailing '/' so callers can append a file name directly.
            if (downloadDir.toString().endsWith("/")) {
                downloadDirectory = downloadDir.toString();
            } else {
                downloadDirectory = downloadDir.toString() + "/";
            }
        }
        return downloadDirectory;
    }

    /**
     * Broadcasts go through LocalBroadcastManager, so receivers in the same process match on these
     * public action and extra names.
     */
    public static final class UpgradeBroadcastIntents {
        //region constants
        @NonNull
        private static final String PREFIX = "com.ximalaya.kidknowledge.app.update.UpdateManager.$UpgradeBroadcastIntents";
        @NonNull
        private static final String ACTION_PREFIX = PREFIX + ".action";
        @NonNull
        private static final String KEY_PREFIX = PREFIX + ".key";
        @NonNull
        public static String ACTION_START_DOWNLOAD = ACTION_PREFIX + ".StartDownload";
        @NonNull
        public static String ACTION_FINISH_DOWNLOAD = ACTION_PREFIX + ".FinishDownload";
        @NonNull
        public static String ACTION_DOWNLOAD_PROGRESS = ACTION_PREFIX + ".DownloadProgress";
        @NonNull
        public static String KEY_PROGRESS = KEY_PREFIX + ".progress";
        @NonNull
        public static String KEY_MAX = KEY_PREFIX + ".MAX";
        //endregion

        //region properties
        @NonNull
        private Intent startIntent = new Intent();
        /**
         * Each intent is created once per instance and given its action in the private
         * constructor.
         */
        @NonNull
        private Intent finishIntent;
        @NonNull
        private Intent progressIntent;
        //endregion

        //region construction
        private UpgradeBroadcastIntents() {
            // Private constructor; only UpdateManager creates instances, one per download.
            super();
            startIntent.setAction(ACTION_START_DOWNLOAD);
            finishIntent = new Intent();
            finishIntent.setAction(ACTION_FINISH_DOWNLOAD);
            progressIntent = new Intent();
            progressIntent.setAction(ACTION_DOWNLOAD_PROGRESS);
        }
        //endregion

        //region public methods

        @NonNull
        public Intent getStartIntent() {
            // The same instance is returned on every call, so callers should not alter it.
            return startIntent;
        }

        @NonNull
        public Intent getFinishIntent() {
            return finishIntent;
        }

        @NonNull
        public Intent getProgressIntent(int progress, int max) {
            // Mutates and returns the shared intent; each call overwrites the previous progress
            // and max extras.
            progressIntent.putExtra(KEY_MAX, max);
            progressIntent.putExtra(KEY_PROGRESS, progress);
            return progressIntent;
        }
        //endregion
    }
    //endregion
}
