package com.ximalaya.kidknowledge.service.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.Chapter.ChapterBean;
import com.ximalaya.kidknowledge.bean.LessonType;
import com.ximalaya.kidknowledge.bean.MediaType;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.record.BookRecordEntity;
import com.ximalaya.kidknowledge.bean.record.LessonRecordEntity;
import com.ximalaya.kidknowledge.bean.record.RecordData;
import com.ximalaya.kidknowledge.config.ChangeType;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivity;
import com.ximalaya.kidknowledge.pages.splash.SplashActivity;
import com.ximalaya.kidknowledge.service.PlaybackDialogManager;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.download.NetworkAudioConditionManager;
import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.kidknowledge.service.record.bean.records.BookSoundRecord;
import com.ximalaya.kidknowledge.service.record.bean.records.LessonSoundRecord;
import com.ximalaya.kidknowledge.service.record.bean.records.MediaRecordObject;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.kidknowledge.utils.LocationHelper;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;
import com.ximalaya.kidknowledge.utils.banner.CoverTitle;
import com.ximalaya.kidknowledge.utils.JsonUtils;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.NetworkUtils;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

public class MainAudioService implements IXmPlayerStatusListener {

    /**
     * Also used as the name of the HandlerThread that runs the detail requests.
     */
    private static final String TAG = MainAudioService.class.getSimpleName();
    /**
     * onPlayProgress reports again once more than 58000 + 100 ms have passed since startTime.
     */
    public static final long UPLOAD_DELTA = 58000;
    @Nullable
    private XmPlayerManager mXMPlayerManager;
    /**
     * Volatile so that the unlocked null check in getLearningTimeRecordManager sees a fully built
     * manager.
     */
    @Nullable
    private volatile LearningTimeRecordManager mRecordTimeManager;
    /**
     * Record of the track now playing. It is created on the first onPlayStart of a track and set
     * to null after it is stopped and committed. The states the code checks are 1 initial, 4
     * paused and 5 stopped.
     */
    private MediaRecordObject mRecord;
    private boolean isHasStart = false;
    /**
     * Static, so the instance getter and setter below share one value across instances. A dialog
     * or a network toast sets it to the current time, and resertPlayErrorSign sets it back to 0.
     */
    private static long lastErrorTime;
    /**
     * Filled lazily from the application's service registry by getPlayRecordBinderMasterLazy.
     */
    private static volatile PlayRecordBinderMaster sRecordBinder;
    /**
     * Set in init. onPlayStart reads it without a null check, so init must run before playback
     * starts.
     */
    private static AccountService<Account> sAccountService;
    private Context mContext;
    /**
     * Set after an automatic retry, so that the next generic error still shows one toast after
     * retrying ends.
     */
    private boolean isToast = false;
    /**
     * Activity that last received an error dialog. It is checked for being active before that
     * dialog is dismissed.
     */
    Activity activityCur;
    /**
     * Holds REQUEST_SEND while a detail request started by onSoundSwitch is pending. getBookDetail
     * sets REQUEST_RECEIVE, and a switch to an already checked track sets 0. onPlayStart delays
     * its own detail request by 2 s while REQUEST_SEND is set.
     */
    private static AtomicInteger mRequestStatus = new AtomicInteger();
    /**
     * Wall-clock ms at which the current listening interval began. A value of 0 means no interval
     * is running, and reportAudioRecord then counts zero seconds.
     */
    private long startTime;
    private long endTime;
    private static final int REQUEST_SEND = 10001;
    private static final int REQUEST_RECEIVE = 10002;

    /**
     * Data id of the track now playing, or 0. checkIsComplete compares it with the previous track.
     */
    private static long currentTrackId;
    /**
     * Set by onSoundPlayComplete and cleared on every switch. It lets onSoundSwitch tell a
     * finished track from one that was skipped.
     */
    private static boolean hasComplete = false;
    /**
     * True after the first onPlayStart of the current track. Later starts, such as resumes after a
     * pause, do not send the initial report again.
     */
    private static boolean hasStart = false;
    private KidDialog mNetworkConfirmDialog;
    /**
     * Index 0 holds the data id of the failing track and index 1 holds the number of automatic
     * retries made for it.
     */
    private static final long[] mErrorTimes = new long[]{0L, 0L};

    private KidDialog mErrorDialog;
    /**
     * When true, onSoundSwitch loads more lessons of the current course once the play list has no
     * next sound.
     */
    public static boolean loadNext = false;
    public long getLastErrorTime() {
        return lastErrorTime;
    }

    /**
     * Writes the static field through the instance, so every caller sees the same timestamp.
     */
    public void setLastErrorTime(long lastErrorTime) {
        this.lastErrorTime = lastErrorTime;
    }
    @NonNull
    private LearningTimeRecordManager getLearningTimeRecordManager() {
        // Double-checked locking on the class, so concurrent callers share one manager.
        if (mRecordTimeManager == null) {
            synchronized (MainAudioService.class) {
                if (mRecordTimeManager == null) {
                    mRecordTimeManager = new LearningTimeRecordManager();
                }
            }
        }

        return mRecordTimeManager;
    }
    @NonNull
    private XmPlayerManager getXMPlayerManager() {
        // Not synchronized. Two racing callers would both receive the result of
        // XmPlayerManager.getInstance for the application.
        if (mXMPlayerManager == null) {
            mXMPlayerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
        }

        return mXMPlayerManager;
    }

    @Override
    public void onPlayStart() {
        // A successful start clears the error dialog and the retry counters, so a later failure
        // gets a fresh set of three retries.
        resertPlayErrorSign();
        // Resetting to 0 makes the next reportAudioRecord count no time and open a new interval.
        startTime = 0;
        endTime = 0;
        Track currSound = (Track) getXMPlayerManager().getCurrSound(false);
        // Only the first start of a track reports its saved history position. getHistoryPos is in
        // ms and is divided to seconds, e.g. 125400 becomes 125.
        if (!hasStart && currSound != null) {
            currentTrackId = currSound != null ? currSound.getDataId() : 0;
            if ("lesson".equals(currSound.getKind())) {
                reportAudioRecord(currSound, (int) XmPlayerManager.getInstance(MainApplication.getInstance()).getHistoryPos(currSound.getDataId()) / 1000);
            } else {
                reportAudioRecord(currSound, (int) XmPlayerManager.getInstance(MainApplication.getInstance()).getHistoryPos(currSound.getDataId()) / 1000);
            }
        }

        isHasStart = true;

        if (currSound != null) {
            // One record is made per track. enterpriseId stays 0 when no user is logged in.
            if (mRecord == null) {
                long enterpriseId = 0;
                if (sAccountService.isLoggedIn()) {
                    enterpriseId = sAccountService.getAccount().getUserInfo().enterpriseId;
                }

                // 1：在线音频，2：本地音频
                if ("lesson".equals(currSound.getKind())) {
                    // A lesson kind gets a LessonSoundRecord and every other kind gets a
                    // BookSoundRecord.
                    mRecord = new LessonSoundRecord(getXMPlayerManager().isOnlineSource() ? 1 : 2,
                            currSound.getDataId(), enterpriseId);
                } else {
                    mRecord = new BookSoundRecord(getXMPlayerManager().isOnlineSource() ? 1 : 2,
                            currSound.getDataId(), enterpriseId);
                }

                // Registered with the manager before the listener is set. A forced update on this
                // record writes all records to a local file in the background.
                getLearningTimeRecordManager().addRecords(mRecord);
                mRecord.setOnForceUpdateListener(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        //保存到本地
                        getLearningTimeRecordManager().asyncWriteToLocalFile(MainApplication.getInstance());
                        return null;
                    }
                });
            }
            // Resume from a paused record or start a fresh one. In both cases the position is
            // converted from ms to seconds.
            if (mRecord != null) {
                // 4：暂停，1：初始
                if (mRecord.getState() == 4) {
                    mRecord.recordResume(currSound.getLastPlayedMills() / 1000);
                } else if (mRecord.getState() == 1) {
                    mRecord.recordStart(currSound.getLastPlayedMills() / 1000);
                }
            }

        }

        // Set after the record work so that the first-start report above ran exactly once for this
        // track.
        hasStart = true;
        if (currSound != null) {
            if (currSound.isUpdateStatus()) {
                if (!currSound.isHasCopyRight() || !currSound.isHasPlayPermission()) {
                    getXMPlayerManager().pause();
                    if (!currSound.isHasCopyRight()) {
                        ToastUtils.messageToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.text_error_resource_down), Toast.LENGTH_SHORT);
                    } else {
                        if (!currSound.isHasPlayPermission()) {
                            VipTools.showVipDialog(null, currSound.getPermissionStatus(), currSound.getAlbum() == null ? null : new CoverTitle(currSound.getAlbum().getValidCover(), currSound.getAlbum().getAlbumTitle()));
                        }
                    }
                }
            } else {
                // Track not checked yet: replay it and queue MESSAGE_UPDATE on the background
                // handler to fetch its details. The 2 s delay gives a request already sent from
                // onSoundSwitch time to answer first.
                PlaybackHelper.playCurrent();
                Message message = Message.obtain();
                message.what = MESSAGE_UPDATE;
                message.obj = currSound;
                if (mRequestStatus.get() == REQUEST_SEND) {
                    mDetailRequestHandler.sendMessageDelayed(message, 2000);
                } else {
                    mDetailRequestHandler.sendMessage(message);
                }
            }
        }
        // When the flag is 1, each start restarts and resets PlaybackDialogManager's countdown.
        if (KidUtils.getHangUpFlag() == 1) {
            PlaybackDialogManager.INSTANCE.startCountdown();
            PlaybackDialogManager.INSTANCE.resetCountdown();
        }
    }

    @Override
    public void onPlayPause() {
        // The record is paused at the current position, the study time is reported, and then
        // startTime is cleared so the paused period is not counted.
        Track currSound = (Track) XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound(false);
        if (currSound != null && mRecord != null)
            mRecord.recordPause(currSound.getLastPlayedMills() / 1000);
        reportStudyTimeAndcurModelRecord();
        startTime = 0;
        endTime = 0;
        isHasStart = false;
    }

    @Override
    public void onPlayStop() {
        Track currSound = (Track) XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound(false);
        // Stopping commits the record and drops it, so the next start builds a new one.
        if (currSound != null && mRecord != null) {
            mRecord.recordStop(currSound.getLastPlayedMills() / 1000);
            getLearningTimeRecordManager().commit();
            mRecord = null;
        }
        reportStudyTimeAndcurModelRecord();
        startTime = 0;
        endTime = 0;
        isHasStart = false;
    }

    @Override
    public void onSoundPlayComplete() {
        // checkIsComplete reads this flag during the following onSoundSwitch.
        hasComplete = true;
        isHasStart = false;
    }

    /**
     * Lazy holder: the instance is built on the first access to HolderClass. release sets INSTANCE
     * to null, and getInstance then builds a new one.
     */
    private static class HolderClass {
        public static MainAudioService INSTANCE = new MainAudioService();
    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
        // isPlay is set to false by a detail callback that denied permission. The first progress
        // tick after that pauses the player and re-arms the flag.
        if (!isPlay) {
            getXMPlayerManager().pause();
            isPlay = true;
        }
        isHasStart = true;
        endTime = System.currentTimeMillis();
        // Because startTime begins at 0, the first tick reports at once. After a report sets
        // startTime to T, the next report fires on a tick after T + 58100 ms. forceUpdate receives
        // the position in seconds.
        if (endTime - startTime - UPLOAD_DELTA > 100) {
            if (mRecord != null) {
                 mRecord.forceUpdate(currPos/1000);
            }

            reportStudyTimeAndcurModelRecord();
        }
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel currModel) {
        // After a denied permission, the switch pauses and skips all bookkeeping. isPlay stays
        // false until the next progress tick.
        if (!isPlay) {
            getXMPlayerManager().pause();
            return;
        }
        if (currModel != null) {
            // Without the record binder, no counts or reports are possible, so the rest of the
            // switch is skipped.
            if (getPlayRecordBinderMasterLazy() == null) {
                return;
            }

            if ("lesson".equals(currModel.getKind())) {
                getPlayRecordBinderMasterLazy().addStudyLessonAudioCount(currModel.getDataId());
            } else {
                getPlayRecordBinderMasterLazy().addStudyBookAudioCount(currModel.getDataId());
            }
        }

        isHasStart = false;
        if (lastModel != null) {
            // A track left after more than 1 s of play reports its last position. A track that ran
            // to the end (see checkIsComplete) reports its full duration instead.
            if (hasStart && lastModel.getLastPlayedMills() > 1000) {
                reportLastAudioRecord((Track) lastModel);
            } else if (checkIsComplete(lastModel)) {
                reportCompleteAudio(lastModel);
            }
        }
        int rank = 0;
        // The page offset defaults to the play list size. It is replaced by the rank of the new
        // track, or of the previous one when there is no new track, and then 20 lessons are
        // requested from there.
        if (loadNext && !XmPlayerManager.getInstance(MainApplication.getInstance()).hasNextSound() && course != null) {
            rank = XmPlayerManager.getInstance(MainApplication.getInstance()).getPlayList().size();
            if(currModel instanceof Track){
                rank = ((Track) currModel).getRank();
            }else if(currModel== null && lastModel != null && lastModel instanceof Track){
                rank =  ((Track) lastModel).getRank();
            }
            getMoreLesson(rank, 20, course);
        }

        currentTrackId = currModel != null ? currModel.getDataId() : 0;

        hasComplete = false;
        hasStart = false;
        isHasStart = false;
        // A switch to an unchecked track stops and commits the previous record at its last
        // position, unless it is already stopped (state 5). It then requests the details and marks
        // the request as sent. A switch to a checked track only clears the status and the record.
        if (currModel != null && !((Track) currModel).isUpdateStatus()) {
            if (mRecord != null && mRecord.getState() != 5 && lastModel != null) {
                mRecord.recordStop(lastModel.getLastPlayedMills() / 1000);
                getLearningTimeRecordManager().commit();
            }
            mRecord = null;
            if ("lesson".equals(currModel.getKind()))
                getLessonDetail(currModel.getDataId());
            else if ("book".equals(currModel.getKind())) {
                getBookDetail(currModel.getDataId());
            }
            mRequestStatus.set(REQUEST_SEND);
        } else {
            mRequestStatus.set(0);
            mRecord = null;
        }
    }


    private void reportCompleteAudio(PlayableModel lastModel) {
        // The record is stopped at the track's full duration, and the same duration goes to
        // reportAudioRecord, which keeps it as is because it is within 3 of the length.
        Track track = (Track) lastModel;
        // 5：已停止
        if (mRecord != null && mRecord.getState() != 5) {
            mRecord.recordStop(track.getDuration());
            getLearningTimeRecordManager().commit();
            mRecord = null;
        }
        reportAudioRecord((Track) lastModel, track.getDuration());
    }

    private boolean checkIsComplete(PlayableModel lastModel) {
        // Every condition must hold: a known current id that matches the previous track, a last
        // position of 0, and the completion flag set by onSoundPlayComplete.
        return currentTrackId != 0 && currentTrackId == lastModel.getDataId()
                && lastModel.getLastPlayedMills() == 0 && hasComplete;
    }

    @Override
    public boolean onError(XmPlayerException e) {
        // Returns whether the user was warned. 404 goes to the missing-resource handler, -5001 to
        // -5007 go to the VIP handler, and any other code goes to the generic retry handler.
        int what = e.getWhat();
        boolean isWarned = false;
        switch (what) {
            case 404:
                isWarned = handleDownloadAndDeleteCase();
                break;

            case -5001:
            case -5002:
            case -5003:
            case -5004:
            case -5005:
            case -5006:
            case -5007:
                if (handleVipPermissionError(e.getWhat(), e.getMessage())) {
                    isWarned = true;
                }
                break;
            default:
                if (handleDefaultAudioError(e.getWhat(), e.getMessage())) {
                    isWarned = true;
                }
                break;
        }

        return isWarned;
    }

    /**
     * 处理VIP权限错误
     */
    public static boolean handleVipPermissionError(int what, String extra) {
        // Returns true for codes -5001 to -5007, and only when the network is available and a top
        // activity exists that is not finishing. The track cover and title are read here, but
        // their values are not used.
        boolean isWarned = false;
        BaseApplication context = MainApplication.getInstance();
        Activity topActivity = context.getTopActivity();
        if (NetworkUtils.isNetworkAvailable(context) && topActivity != null && !topActivity.isFinishing()) {

            XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
            Track track = (Track) playerManager.getTrack(playerManager.getCurrentIndex());
            if (track != null && track.getAlbum() != null) {
                track.getCoverUrlLarge();
                track.getAlbum().getAlbumTitle();
            }
            switch (what) {
                case -5001:
                case -5002:
                case -5003:
                case -5004:
                case -5005:
                case -5006:
                case -5007:
                    isWarned = true;
                    break;
                default:
                    isWarned = false;
                    break;

            }
        }
        return isWarned;
    }

    /**
     * 播放的课时或书籍不存在时提示用户
     */
    private boolean handleDownloadAndDeleteCase() {
        // Returns false with no toast when the audio player screen is on top. Otherwise it shows a
        // toast naming the kind, lesson or book, and returns true.
        String name;
        PlayableModel audio = getXMPlayerManager().getCurrSound();
        Activity activity = MainApplication.getInstance().getTopActivity();
        if (activity != null) {
            if (activity instanceof AudioPlayActivity) {
                return false;
            }
        }
        if (audio != null && "lesson".equals(audio.getKind())) {
            name = "课时";
        } else {
            name = "书籍";
        }
        ToastUtils.messageToast(MainApplication.getInstance(), "您查看的" + name + "不存在，可能已下架 \n 请返回学习其他" + name, Toast.LENGTH_SHORT);
        return true;
    }

    private boolean handleDefaultAudioError(int what, String errStr) {
        // Returns false when there is no current sound and returns true on every path that passes
        // the splash check.
        PlayableModel audio = getXMPlayerManager().getCurrSound();
        if (audio == null) {
            return false;
        }
        // A new failing track resets the counter. For example, a first error on id 42 gives {42,
        // 0}, then a replay makes it {42, 1}, and a third retry leaves {42, 3}, so the next error
        // falls through to the messages below.
        if (audio.getDataId() != mErrorTimes[0]) {
            mErrorTimes[0] = audio.getDataId();
            mErrorTimes[1] = 0;
        }

        // 同一音频最多自动重试3次
        if (mErrorTimes[0] != 0 && mErrorTimes[1] < 3) {
            mErrorTimes[1]++;
            getXMPlayerManager().play();
            isToast = true;

        } else {
            Activity activity = MainApplication.getInstance().getTopActivity();
            // No message is shown while the splash screen is on top.
            if (activity instanceof SplashActivity) {
                return false;
            }
            // When the network is available, a missing connection gives a "check network" toast
            // and records the error time. Otherwise a toast appears when a retry preceded this
            // error or when the counter reached 3.
            if (NetworkUtils.isNetworkAvailable(mContext) && activity != null&& !activity.isFinishing()) {
                if (!NetworkType.isConnectTONetWork(mContext)) {
                    ToastUtils.messageToast(MainApplication.getInstance(), "请检查网络是否开启", Toast.LENGTH_SHORT);
                    setLastErrorTime(System.currentTimeMillis());
                 } else if (isToast || mErrorTimes[1] == 3) {
                    isToast = false;
                    ToastUtils.messageToast(MainApplication.getInstance(), "播放出错，请稍后重试!", Toast.LENGTH_SHORT);
                }
            } else if (!NetworkUtils.isNetworkAvailable(mContext)) {
                showErrorDialog(activity);
                DensityUtils.cancelNotification(mContext, 10000);
                Intent nIntent = new Intent(mContext, AudioPlayActivity.class);
                nIntent.putExtra("retry", true);
                PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                String title = "提示";
                String content = "发生网络错误,已暂停播放";
                String feedback = "发生网络错误,已暂停播放";
                Notification notification = DensityUtils.buildNotification(mContext, title, content, feedback, R.drawable.ic_notification, pIntent);

                NotificationManager notificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (notification != null && notificationManager != null) {
                    notificationManager.notify(10000, notification);
                }
                if (audio  != null && mRecord != null && mRecord.getState() != 5) {
                    mRecord.recordStop(audio.getLastPlayedMills() /1000);
                    getLearningTimeRecordManager().commit();
                    mRecord = null;
                }
            } else {
                ToastUtils.messageToast(MainApplication.getInstance(), "播放出错，请稍后重试!", Toast.LENGTH_SHORT);
            }
        }
        return true;
    }

    public void showMobileDialog(Activity activity) {

        // Does nothing for an inactive activity. Confirm replays the current track, and cancel
        // closes the audio player screen if it is on top.
        if (!BaseActivity.isActive(activity)) {
            return;
        }
        NetworkAudioConditionManager.showConditionDialog(activity, NetworkAudioConditionManager.TYPE_PLAY, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaybackHelper.playCurrent();
            }
        }, view -> {
            Activity top = MainApplication.getInstance().getTopActivity();
            if (top instanceof AudioPlayActivity) {
                top.finish();
            }
        });
    }


    public void showErrorDialog(Activity activity) {
        // Work is posted to the main looper so callers on other threads can use this method. A
        // dialog that is already showing is dismissed first, and the new one appears after 400 ms.
        if (activity == null) {
            return;
        }
        activityCur = activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!BaseActivity.isActive(activity)) {
                return;
            }
            if (mErrorDialog != null && mErrorDialog.isShowing() && BaseActivity.isActive(activityCur)) {
                mErrorDialog.dismiss();
                new Handler(Looper.getMainLooper()).postDelayed(() -> showErrorDialogInner(activity), 400);
            } else {
                showErrorDialogInner(activity);
            }
        });

    }

    private void showErrorDialogInner(Activity activity) {
        // Both buttons close the dialog. Retry also replays the current track.
        mErrorDialog = new KidDialog.Builder(activity)
                .setMessage(R.string.text_error_network_play_title)
                .setPositiveButton("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlaybackHelper.playCurrent();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .buildAndShow();
        // Records when the dialog appeared.
        setLastErrorTime(System.currentTimeMillis());
        // Dismissing the dialog clears the error state and the retry counters through
        // resertPlayErrorSign, which also sets mErrorDialog to null.
        mErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resertPlayErrorSign();
            }
        });
    }

    public void reportStudyTimeAndcurModelRecord() {
        // Reports the current track at its saved history position, converted from ms to seconds.
        Track track = (Track) XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound(false);
        if (track != null) {
            reportAudioRecord(track, (int)(XmPlayerManager.getInstance(MainApplication.getInstance()).getHistoryPos(track.getDataId())/1000));
        }
    }

    /**
     * Lazily casts the registry service under the class lock. It can return null, and callers that
     * check for null stop their report in that case.
     */
    @Nullable
    private PlayRecordBinderMaster getPlayRecordBinderMasterLazy() {
        if (sRecordBinder == null) {
            synchronized (MainAudioService.class) {
                if (sRecordBinder == null) {
                    sRecordBinder = (PlayRecordBinderMaster) MainApplication.getInstance().
                            getService(ServiceKeys.playRecordKey);
                }
            }
        }

        return sRecordBinder;
    }


    public void reportWeikeAudioRecord(long usedTime, long courseId, int blockId, long createdAt, int order, long date) {
        // Wraps the arguments in RecordData in the given order and uploads them through the record
        // binder.
        RecordData recordData = new RecordData(usedTime, courseId, blockId, createdAt, order, date);
        getPlayRecordBinderMasterLazy().uploadLessonReord(recordData);
    }

    /**
     * Remainder in ms carried from one report to the next, so sub-second time is not lost.
     */
    int plus = 0;

    public void reportAudioRecord(Track track, int duration) {
        if (track == null) {
            return;
        }

        // Elapsed seconds since the last report. For example, plus 300 with startTime 1000 and
        // endTime 60500 gives (300 + 59500) / 1000 = 59 s, and plus becomes 59500 % 1000 = 500.
        endTime = System.currentTimeMillis();
        int userTime = 0;
        userTime = (int) (plus + (endTime - startTime)) / 1000;
        plus = (int) (endTime - startTime) % 1000;
        plus = plus > 1000 ? 0 : plus;

        // A negative difference, meaning the clock went backwards, is counted as 58 s.
        if (userTime < 0) {
            userTime = 58;
            plus = 0;
        }
        // When no interval was running, nothing is counted.
        if (startTime == 0) {
            plus = 0;
            userTime = 0;
        }
        // Gaps longer than 180 s count as 0, so a report 200 s after the last one adds no study
        // time.
        if (userTime > 180 || userTime < 0) {
            userTime = 0;
        }
        // The next interval starts at this report.
        startTime = endTime;

        if (getPlayRecordBinderMasterLazy() == null) {
            return;
        }
        // A position within 3 of the track's length snaps to the full length. For example, 297 on
        // a 300-long track becomes 300.
        if (duration + 3 >= track.getDuration()) {
            duration = (int) track.getDuration();
        }
        // Lessons are recorded under their course id with updatedAt. Books also carry author,
        // lecturer, both AAC URLs and the tags as subtitle. The progress argument is 0.0 in both
        // cases.
        if ("lesson".equals(track.getKind())) {
            LessonRecordEntity entity = new LessonRecordEntity(track.getDataId(), track.getCourseId(), track.getTrackTitle(), track.getCoverUrlSmall(),
                    (int) track.getDuration(),track.getUpdatedAt(), (int) duration, 0.0, userTime);
            getPlayRecordBinderMasterLazy().recordLesson(track.getCourseId(), entity);
        } else {
            BookRecordEntity entity = new BookRecordEntity(track.getDataId(), track.getTrackTitle(),
                    track.getCoverUrlSmall(), track.getAuthor(), track.getLecturer(), (int) track.getDuration(), (int) duration, 0.0, userTime);
            entity.playUrlAac24 = track.getPlayUrl24M4a();
            entity.playUrlAac64 = track.getPlayUrl64M4a();
            entity.subTitle = track.getTrackTags();
            getPlayRecordBinderMasterLazy().recordBook(entity);
        }
    }

    private void reportLastAudioRecord(Track track) {
        // Stops and commits a record that is not already stopped, then reports the track at its
        // last position in seconds.
        if (mRecord != null && mRecord.getState() != 5) {
            mRecord.recordStop(track.getLastPlayedMills() / 1000);
            getLearningTimeRecordManager().commit();
            mRecord = null;
        }
        reportAudioRecord(track, (int) track.getLastPlayedMills() / 1000);
    }

    private void checkIsFirstReport(Track track) {
        // Shows a first-study toast when the binder has no entry for the track's course.
        if (!getPlayRecordBinderMasterLazy().hasAddedCourse(track.getCourseId())) {
            ToastUtils.messageToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.text_studyrecord_first_in), Toast.LENGTH_SHORT);
        }
    }

    public boolean confirmIgnoreNetwork() {
        return NetworkAudioConditionManager.isAllowed();
    }

    public static MainAudioService getInstance() {
        // Builds a new instance after release has set the holder to null. The new instance needs
        // init before use.
        if (HolderClass.INSTANCE == null) {
            HolderClass.INSTANCE = new MainAudioService();
        }
        return HolderClass.INSTANCE;
    }

    private MainAudioService() {
    }

    public void init(final Context context) {
        // Throws for a null context. The listener registration, account service lookup and detail
        // thread below all depend on this call.
        mContext = context;
        if (mContext == null) {
            throw new IllegalArgumentException();
        }
        getXMPlayerManager().addPlayerStatusListener(this);
        sAccountService = (AccountService<Account>) MainApplication.getInstance().getService(ServiceKeys.accountKey);
        sAccountService.addAccountListener(new AccountChangeListener<Account>() {
            @Override
            public void onAccountChanged(Account lastAccount, Account currAccount) {
                // Listeners left by an instance that has been released ignore account changes.
                if (HolderClass.INSTANCE != MainAudioService.this) {
                    return;
                }
                ChangeType changeType = KidUtils.compareAccounts(lastAccount, currAccount);

                // Switching account or enterprise stops and resets playback.
                if (changeType == ChangeType.ENTERPRISE_CHANGE || changeType == ChangeType.ACCOUNT_CHANGE) {
                    changeType = ChangeType.ENTERPRISE_CHANGE;
                    resetPlay();
                }
            }
        });
        // Background thread for MESSAGE_UPDATE. Its handler fetches lesson or book details
        // according to the track kind and ignores any other kind.
        mDetailRequestThread = new HandlerThread(TAG);
        mDetailRequestThread.start();
        mDetailRequestHandler = new Handler(mDetailRequestThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_UPDATE:
                        Track track = (Track) msg.obj;
                        if (track != null) {
                            if ("lesson".equals(track.getKind())) {
                                getLessonDetail(track.getDataId());
                            } else if ("book".equals(track.getKind())) {
                                getBookDetail(track.getDataId());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void resertPlayErrorSign() {
        // Dismisses the dialog only while its activity is still active, and resets the timestamp
        // and both retry slots.
        if (mErrorDialog != null && mErrorDialog.isShowing() && BaseActivity.isActive(activityCur)) {
            mErrorDialog.dismiss();
        }
        mErrorDialog = null;
        lastErrorTime = 0;
        mErrorTimes[0] = 0;
        mErrorTimes[1] = 0;
    }

    public boolean isErrorShowing() {
        return mErrorDialog != null && mErrorDialog.isShowing();
    }

    public void resetPlay() {

        getXMPlayerManager().stop();
        XmPlayerManager.resetPlayStatus();
        getXMPlayerManager().setNotificationVisibility(false);
        resertPlayErrorSign();
    }

    public void release() {
        // Also quits the detail thread and clears the holder, so getInstance afterwards returns a
        // new instance that needs init again.
        XmPlayerManager.release();
        getXMPlayerManager().removePlayerStatusListener(this);
        if (mDetailRequestThread != null) {
            mDetailRequestThread.quit();
        }
        isHasStart = false;
        HolderClass.INSTANCE = null;
    }

    /**
     * Message code for the queued detail request, used by onPlayStart and removed by
     * getBookDetail.
     */
    private static final int MESSAGE_UPDATE = 1001;
    private HandlerThread mDetailRequestThread;
    private Handler mDetailRequestHandler;

    /**
     * Sends the lesson id with the encrypted longitude and latitude. The request runs on the io
     * scheduler and the result is handled on the main thread. Responses are dropped when the
     * current track no longer has this id.
     */
    @SuppressLint("MissingPermission")
    private void getLessonDetail(long tagetLessonId) {
        QxtRetrofitManager instance = QxtRetrofitManager.Companion.getInstance();
        final long dataId = tagetLessonId;
        if (instance != null) {
            instance.getServerApi().getLessonDetail(tagetLessonId, AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLongitude()), AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLatitude()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<LessonDetailBean>() {
                        @Override
                        public void accept(LessonDetailBean lessonDetailBean) throws Exception {
                            if (lessonDetailBean == null || lessonDetailBean.data == null) {
                                return;
                            }
                            // Resets the saved sound id using the AI speakers from the lesson
                            // data.
                            AppUtils.resetSavedSoundId(lessonDetailBean.data.getAiSpeakers());

                            final Track track = (Track) getXMPlayerManager().getCurrSound();
                            // Position of the current track in the play list, or 0 when there is
                            // no list. It is used to jump back one track.
                            int trueIndex = getXMPlayerManager().getPlayList() == null ? 0 : getXMPlayerManager().getPlayList().indexOf(track);
                            if (track == null || track.getDataId() != dataId) {
                                return;
                            } else {
                                if (checkIsLessonDown(lessonDetailBean.ret, track, dataId)) {
                                    track.setHasCopyRight(false);
                                } else if (lessonDetailBean.ret == 0) {
                                    course = lessonDetailBean.data.course;

                                    // Denied permission clears isPlay, plays the track before this
                                    // one, and shows the course auth check unless a retry toast is
                                    // pending. It returns before the track is marked checked.
                                    if (!checkPlayPermission(lessonDetailBean.data.getAuthInfo().authCode)) {
                                        isPlay = false;
                                        getXMPlayerManager().play(trueIndex - 1, true);
                                        if (!isToast) {
                                            VipTools.checkAuthWithCourse(MainApplication.getInstance().getTopActivity(), lessonDetailBean.data.getAuthInfo(), course);
                                        }
                                        return;
                                    } else {
                                        if (checkPlayPermission(lessonDetailBean.data.getAuthInfo().authCode)) {
                                            // Marks the track as allowed, with code 1000.
                                            track.setHasPlayPermission(true, 1000);
                                        } else {
                                            track.setHasPlayPermission(false, course.getAuthInfo().authCode);
                                        }
                                    }
                                }
                                track.setUpdateStatus(true);
                                getXMPlayerManager().updateTrackInPlayList(track);
                                if (!track.isHasCopyRight() || !track.isHasPlayPermission()) {
                                    getXMPlayerManager().pause();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // A failure that was answered from the cache is ignored.
                            if (throwable instanceof CachedExceptionWrapper) {
                                if (((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                    return;
                                }
                            }
                            if (throwable instanceof HttpException) {
                                long code = ((HttpException) throwable).code();
                                Track track = (Track) XmPlayerManager.getInstance(mContext).getCurrSound();
                                if (checkIsLessonDown(code, track, dataId)) {
                                    track.setHasCopyRight(false);
                                    track.setUpdateStatus(true);
                                    getXMPlayerManager().updateTrackInPlayList(track);
                                    getXMPlayerManager().pause();
                                }
                            }
                        }
                    });

        }
    }

    private boolean checkVipPermission(CourseBean courseBean) {
        // Delegates the course auth check to VipTools with the top activity.
        return VipTools.checkAuthForCourse(MainApplication.getInstance().getTopActivity(), courseBean);
    }

    private boolean checkPlayPermission(int authCode) {
        return VipTools.isAuthCodeOk(authCode);
    }

    private boolean checkVipPermission(BookBean status) {
        // Checks the auth code from the book's authInfo.
        return VipTools.isAuthCodeOk(status.authInfo.authCode);
    }


    /**
     * Sends the book id with the encrypted longitude and latitude. The Response wrapper exposes
     * the HTTP status. Every success path ends by setting REQUEST_RECEIVE, which stops onPlayStart
     * from delaying its own request.
     */
    @SuppressLint("MissingPermission")
    private void getBookDetail(final long tagetBookId) {
        final long dataId = tagetBookId;
        QxtRetrofitManager.Companion.getInstance().getServerApi().getBookDetail(tagetBookId, AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLongitude()), AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLatitude()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Response<BookDetailBean>>() {
                    @Override
                    public void accept(Response<BookDetailBean> response) throws Exception {
                        int code = response.code();
                        if (code != 200) {
                            Track track = (Track) XmPlayerManager.getInstance(mContext).getCurrSound();
                            if (checkIsBookDown(code, track, dataId)) {
                                ToastUtils.messageToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.text_error_resource_down), Toast.LENGTH_SHORT);
                                track.setHasCopyRight(false);
                                track.setUpdateStatus(true);
                                getXMPlayerManager().updateTrackInPlayList(track);
                                getXMPlayerManager().pause();
                                mDetailRequestHandler.removeMessages(MESSAGE_UPDATE);
                            }
                            mRequestStatus.set(REQUEST_RECEIVE);
                            return;
                        }
                        BookDetailBean book = response.body();
                        final Track track = (Track) XmPlayerManager.getInstance(mContext).getCurrSound();
                        // A response for a track that is no longer current only sets the status.
                        if (track != null && track.getDataId() == dataId) {
                            // Codes -2003 and -2005 mark the book as down.
                            if (checkIsBookDown(book.ret, track, dataId)) {
                                track.setHasCopyRight(false);
                                ToastUtils.messageToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.text_error_resource_down), Toast.LENGTH_SHORT);
                            } else if (book.ret == 0) {
                                BookBean bookBean = book.data;
                                if (bookBean != null) {
                                    AppUtils.resetSavedSoundId(bookBean.getAiSpeakers());
                                }
                                if (track != null) {
                                    // Denied permission clears isPlay and plays the previous track
                                    // unless the track status is 1005. It then shows the book auth
                                    // check unless a retry toast is pending.
                                    if (!checkPlayPermission(bookBean.getAuthInfo().authCode)) {
                                        isPlay = false;
                                        if(track.getTrackStatus() != 1005) {
                                            int trueIndex = getXMPlayerManager().getPlayList().indexOf(track);
                                            getXMPlayerManager().play(trueIndex - 1, true);
                                        }
                                        if (!isToast) {
                                            VipTools.checkAuthForBook(MainApplication.getInstance().getTopActivity(), bookBean);
                                        }
                                        return;
                                    } else {
                                        // A book that is not allowed is paused and shows the book
                                        // auth check.
                                        if (checkVipPermission(bookBean)) {
                                            track.setHasPlayPermission(true, 1000);
                                        } else {
                                            track.setHasPlayPermission(false, book.data.getAuthInfo().authCode);
                                            VipTools.checkAuthForBook(MainApplication.getInstance().getTopActivity(), bookBean);
                                            getXMPlayerManager().pause();
                                        }
                                    }
                                }
                            }
                            track.setUpdateStatus(true);
                            getXMPlayerManager().updateTrackInPlayList(track);
                            if (!track.isHasCopyRight()) {
                                getXMPlayerManager().pause();
                            }
                            // Removes any delayed MESSAGE_UPDATE queued by onPlayStart, so the
                            // same details are not fetched again.
                            mDetailRequestHandler.removeMessages(MESSAGE_UPDATE);
                        }
                        mRequestStatus.set(REQUEST_RECEIVE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure is passed as code -1, and the request status is updated
                        // regardless.
                        Track track = (Track) XmPlayerManager.getInstance(mContext).getCurrSound();
                        if (checkIsBookDown(-1, track, dataId)) {
                            ToastUtils.messageToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.text_error_resource_down), Toast.LENGTH_SHORT);
                            track.setHasCopyRight(false);
                            track.setUpdateStatus(true);
                            getXMPlayerManager().updateTrackInPlayList(track);
                            getXMPlayerManager().pause();
                            mDetailRequestHandler.removeMessages(MESSAGE_UPDATE);
                        }
                        mRequestStatus.set(REQUEST_RECEIVE);
                    }
                });
    }

    private boolean checkIsLessonDown(long code, Track track, long dataId) {
        // True only for the current track with this id and a code of -2002 or -2004.
        return track != null && track.getDataId() == dataId && (code == -2002 || code == -2004);
    }

    private boolean checkIsBookDown(long code, Track track, long dataId) {
        // True only for the current track with this id and a code of -2003 or -2005.
        return track != null && track.getDataId() == dataId && (code == -2003 || code == -2005);
    }

    public void getMoreLesson(final int rank, final int num, final CourseBean course) {
        // Requests num lessons of the course starting at rank. The JSON is parsed on the main
        // thread, and the parsed lessons are passed to PlaybackHelper.getCourseTracks from index
        // 0.
        final int offset = rank;
        Observable<JsonObject> obs = QxtRetrofitManager.Companion.getInstance().getServerApi().getCourseLessonList(course.courseId, rank, num, getFetchMode());

        if (obs != null) {
            obs.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObj) throws Exception {
                            String json = jsonObj.toString();
                            if (TextUtils.isEmpty(json)) {
                                // An exception thrown in this consumer goes to the error consumer
                                // below, which ignores it. A failed page therefore adds nothing.
                                throw ServiceException.fromCode(-1);
                            } else {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(json);
                                    int ret = jsonObject.optInt("ret", -1);
                                    if (ret != 0) {
                                        throw ServiceException.fromCode(ret);
                                    }
                                    getCourseCategoryFeedItemListFromJson(jsonObject, offset);
                                    PlaybackHelper.getCourseTracks(course, mLessonList, 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    throw ServiceException.fromCode(-1);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    });
        }
    }

    private int getFetchMode() {

        if (mList != null && mList.size() > 1 && mList.get(0).getRank() > mList.get(1).getRank()) {
            return 0;
        }
        return 1;
    }
    /**
     * Lessons of the last page fetched. The list is cleared only when a page has items.
     */
    private List<LessonBean> mLessonList;
    private ListLessonFeedDataBean getCourseCategoryFeedItemListFromJson(JSONObject jsonObject, int offset) {
        ListLessonFeedDataBean listCourseFeedDataBean = null;
        try {

            JSONObject data = jsonObject.optJSONObject("data");
            int totalCount = data.optInt("totalCount");
            // Stores the server's total lesson count in the "MAIN" preferences under COURSE_TOTAL.
            sharedPreferences.edit().putInt("COURSE_TOTAL", totalCount).apply();
            JSONArray dataList = data.optJSONArray("dataList");
            List<Object> objList = new ArrayList<Object>();
            int countNoGroupCourseTypeList = 0;
            if (dataList != null && dataList.length() > 0) {
                Gson gson = JsonUtils.JsonHelper.getGson();
                if (mLessonList == null) {
                    mLessonList = new ArrayList<LessonBean>();
                }
                mLessonList.clear();
                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject item = dataList.getJSONObject(i);
                    Object object = null;
                    if (item != null) {
                        int type = item.optInt("type", -1);


                        LessonType lessonType = LessonType.Companion.getByServerCode(type);
                        JSONObject itemObj = item.optJSONObject("item");
                        if (lessonType != null) {
                            if (lessonType == LessonType.Lesson.INSTANCE) {

                                // Lessons whose course media type is H5, or whose lesson media
                                // type is 5, are skipped. The index i still advances past them.
                                int courseMediaType = JsonUtils.JsonHelper.getJsonParser2().parse(itemObj.toString()).getAsJsonObject().get("courseMediaType").getAsInt();
                                int lessonMediaType = 0;
                                if (JsonUtils.JsonHelper.getJsonParser2().parse(itemObj.toString()).getAsJsonObject().get("lessonMediaType") != null) {
                                    lessonMediaType = JsonUtils.JsonHelper.getJsonParser2().parse(itemObj.toString()).getAsJsonObject().get("lessonMediaType").getAsInt();
                                }
                                if (MediaType.Companion.getByServerCode(courseMediaType) == MediaType.H5.INSTANCE || lessonMediaType == 5) {
                                    // H5类型的课时不加入列表
                                } else {
                                    try {
                                        object = gson.fromJson(itemObj.toString(), LessonBean.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    if (object != null) {
                                        LessonBean lessonBean = (LessonBean) object;
                                        // Ascending mode gives rank offset + i + 1, so offset 20
                                        // and i 0 give 21. Descending mode gives totalCount - i -
                                        // offset, so total 50, offset 20 and i 0 give 30.
                                        if (getFetchMode() == 1) {
                                            lessonBean.rank = offset + i + 1;
                                        } else {
                                            lessonBean.rank = totalCount - i - offset;
                                        }
                                        mLessonList.add(lessonBean);
                                    }
                                }
                            } else if (lessonType == LessonType.Chapter.INSTANCE) {
                                // Chapters go into objList but not into mLessonList.
                                try {
                                    object = gson.fromJson(itemObj.toString(), ChapterBean.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                object = null;
                                // Items of other or unknown types are counted and subtracted from
                                // the total reported in the result.
                                countNoGroupCourseTypeList++;
                            }

                        } else {
                            //未知不在计划内的类型
                            object = null;
                            countNoGroupCourseTypeList++;
                        }
                    }
                    if (object != null) {
                        objList.add(object);
                    }
                }
            }
            listCourseFeedDataBean = new ListLessonFeedDataBean();
            listCourseFeedDataBean.totalCount = totalCount - countNoGroupCourseTypeList;
            listCourseFeedDataBean.dataList = objList;
        } catch (Exception e) {
            // Any parsing failure is printed and the method returns null.
            e.printStackTrace();
        }

        return listCourseFeedDataBean;
    }
    /**
     * Starts true. A detail callback sets it to false when permission is denied, and
     * onPlayProgress pauses the player and sets it back to true.
     */
    private boolean isPlay = true;
    /**
     * Course of the last lesson detail response. onSoundSwitch needs it to load more lessons.
     */
    CourseBean course;
    /**
     * Play list read from the player once, when the instance is built. getFetchMode reads it.
     */
    List<Track> mList = XmPlayerManager.getInstance(MainApplication.getInstance()).getPlayList();
    /**
     * Private "MAIN" preferences used to store the course total.
     */
    private SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
}
