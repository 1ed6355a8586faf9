/*
 * Drives the audio play page for lessons and books. It loads details through the data source,
 * checks membership auth, queues tracks with PlaybackHelper, starts downloads, sends like and
 * favorite requests, and relays player status events to the page. Nearly all page work is wrapped
 * as a callback set on fragmentHolder, so it runs against the AudioPlayFragment handed to that
 * callback rather than a stored reference. attachDataSource must run first: it supplies the data
 * source, download manager and main-thread handler the loaders use, and registers this object as a
 * player status listener until detachDataSource. Course paging shares the lessons list, the course
 * field and the stored COURSE_TOTAL preference between fetchLessonPage, loadCourseLessons and
 * parseLessonFeed.
 */
package com.ximalaya.kidknowledge.pages.audioplay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.base.ResultCallback;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.Chapter.ChapterBean;
import com.ximalaya.kidknowledge.bean.IContentBean;
import com.ximalaya.kidknowledge.bean.LessonType;
import com.ximalaya.kidknowledge.bean.MediaType;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.ListLessonDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.ai.AiDocLoader;
import com.ximalaya.kidknowledge.pages.ai.bean.AiDocBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager;
import com.ximalaya.kidknowledge.service.download.NetworkAudioConditionManager;
import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.kidknowledge.service.record.MainAudioService;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.track.TrackConverter;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.SoundFilterBean;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.android.opensdk.util.ProtectUrlUtil;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds page state in LiveData fields (content, sound filters, playing flag, error code, protected
 * URL) and implements the contract's view side. That is also what lets attachDataSource register
 * it with the player as a status listener.
 */
public class AudioPlayPresenter2 extends androidx.lifecycle.AndroidViewModel implements AudioPlayContract.AudioPlayerView {

    public int audioType;
    public int lessonType;
    public boolean fromProject;
    /**
     * Mirrors content: setContent writes both, so observers of this LiveData and callers of
     * getCurrentContent see the same value.
     */
    public MutableLiveData<IContentBean> contentLiveData;
    public MutableLiveData<ArrayList<SoundFilterBean>> soundFiltersLiveData;
    public MutableLiveData<SoundFilterBean> soundFilterLiveData;
    public long lessonId;
    public long bookId;
    public long courseId;
    public boolean autoPlay;
    public MutableLiveData<Boolean> playingLiveData;
    /**
     * Written only by loadAntiLeechUrl: 0 after a URL was published, 1 when the doc is null or
     * lacks a domain or file id, and 2 when the doc request itself fails.
     */
    public MutableLiveData<Integer> errorCodeLiveData;
    /**
     * Set just before errorCodeLiveData becomes 0, so an observer reacting to code 0 can already
     * read the new URL here.
     */
    public MutableLiveData<String> urlLiveData;
    public String title;
    public int totalCount;
    /**
     * The last Track accepted by onSoundChanged. The lesson and book loaders pass it to
     * fragment.onSoundSwitch when they run in mode 4.
     */
    PlayableModel currentModel;
    /**
     * The last value passed to setContent. It is null until a lesson detail or book load succeeds,
     * and setContent can also set it back to null.
     */
    @Nullable
    private IContentBean content;
    private AudioPlayContract.AudioPlayDataSource dataSource;
    /**
     * Course of the last lesson detail shown. fetchLessonPage hands it, together with lessons, to
     * TrackConverter.
     */
    private CourseBean course;
    /**
     * Lesson entries of the most recent non-empty page parsed by parseLessonFeed. It is cleared
     * and refilled for each such page and never holds chapters.
     */
    private List<LessonBean> lessons;
    private CourseDownloadManager downloadService;
    private Handler handler;
    /**
     * Receives the old and new content from setContent, and may be null.
     */
    @Nullable
    private ContentListener listener;
    /**
     * Starts at 20. fetchLessonPage overwrites it with the requested count and adds 20 after each
     * successful page.
     */
    private int pageSize;
    /**
     * Player play list fetched once in the constructor. getPlayOrder decides the paging order from
     * the ranks of its first two tracks.
     */
    List<Track> playList;

    /**
     * Only builds the LiveData holders and reads the preferences and play list here. The data
     * source, download manager and handler stay null until attachDataSource, so the loaders must
     * not be called before it.
     */
    public AudioPlayPresenter2(@NonNull Application application) {
        super(application);
        preferences = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
        fragmentHolder = new MutableLiveData<>();
        audioType = -1;
        lessonType = -1;
        fromProject = false;
        contentLiveData = new MutableLiveData<>();
        soundFiltersLiveData = new MutableLiveData<>();
        soundFilterLiveData = new MutableLiveData<>();
        playingLiveData = new MutableLiveData<>();
        errorCodeLiveData = new MutableLiveData<>();
        urlLiveData = new MutableLiveData<>();
        this.pageSize = 20;
        playList = XmPlayerManager.getInstance(MainApplication.getInstance()).getPlayList();
    }

    /**
     * Must run before the loaders and onSoundChanged, because it sets dataSource, downloadService and
     * handler, which they use directly. detachDataSource reverses both registrations made here.
     */
    public void attachDataSource(AudioPlayContract.AudioPlayDataSource dataSource) {
        this.dataSource = dataSource;
        this.downloadService = (CourseDownloadManager) MainApplication.getInstance().getService("download");
        this.handler = new Handler(Looper.getMainLooper());
        XmPlayerManager.getInstance(MainApplication.getInstance()).addPlayerStatusListener(this);
        // On each data change, the page is resolved again through fragmentHolder and the current
        // item's download record is shown.
        this.dataSource.setDataChangeListener(() -> {
            bindFragment();
        });
    }

    private void bindFragment() {
        fragmentHolder.setValue(fragment -> {
            showDownloadedBook(fragment);
        });
    }

    /**
     * On type 1000 the lesson id is the data source's current id; on any other type it is its item
     * id. A record is shown only when getDownloadTask finds one, and the fragment update is posted
     * to the main looper rather than run in place.
     */
    private void showDownloadedBook(AudioPlayFragment fragment) {
        long currentId = fragment.getAudioType() == 1000 ? dataSource.getCurrentId()
                : dataSource.getItemId();
        ContentItem item = dataSource.getDownloadTask(currentId);
        if (item != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                showDownloadTask(fragment, item);
            });
        }
    }

    private static void showDownloadTask(AudioPlayFragment fragment, ContentItem item) {
        fragment.addDownloadTask(item);
    }

    @Nullable
    public ContentListener getListener() {
        return this.listener;
    }

    public void setListener(@Nullable ContentListener listener) {
        this.listener = listener;
    }

    @Override
    @Nullable
    public IContentBean getCurrentContent() {
        return this.content;
    }

    /**
     * Reads the previous content before overwriting it, so the listener receives the true old
     * value rather than the new one twice. LiveData.setValue must be called on the main thread.
     */
    public void setContent(@Nullable final IContentBean newContent) {
        IContentBean content = this.getCurrentContent();

        this.content = newContent;
        this.contentLiveData.setValue(newContent);
        if (this.getListener() != null) {
            this.getListener().onContentChanged(content, this.getCurrentContent());
        }
    }

    @Override
    public void start() {
        // On the lesson page (1000), loadCurrentLesson starts the lesson-detail request. On any other
        // page, loadCurrentBook starts the book request.
        fragmentHolder.setValue(fragment -> {
            startPlaying(fragment);
        });
    }

    /**
     * A null fragment is ignored. For type 1000 the fragment is refreshed before the lesson
     * request is started.
     */
    private void startPlaying(AudioPlayFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragment.getAudioType() == 1000) {
            fragment.refresh();
            loadCurrentLesson();
        } else {
            loadCurrentBook();
        }
    }

    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * Requests the AI doc for sourceId and lessonType and turns it into a protected playback URL.
     * The outcome is reported only through urlLiveData and errorCodeLiveData; nothing is returned.
     */
    public void loadAntiLeechUrl(final long sourceId, int lessonType) {
        AiDocLoader.requestAiDocs(sourceId, lessonType, new ResultCallback2() {

            @Override
            public void onSuccess(Object object) {
                handleDoc((AiDocBean) object);
            }

            void handleDoc(AiDocBean data) {
                if (data != null && !TextUtils.isEmpty(data.getDomain()) && !TextUtils.isEmpty(data.getFileId())) {
                    // The URL helper receives file id, ep, duration as a string, api version and
                    // domain in this map.
                    Map params = new HashMap();
                    params.put("file_id", data.getFileId());
                    params.put("ep", data.getEp());
                    params.put("duration", "" + data.getDuration());
                    params.put("api_version", data.getApiVersion());
                    params.put("domain", data.getDomain());
                    String url = ProtectUrlUtil.getAntiLeechUrl(MainApplication.getInstance(), params);
                    // An empty URL leaves the builder empty, so the published value is then only
                    // the appended is_charge parameter.
                    StringBuilder builder = new StringBuilder(TextUtils.isEmpty(url) ? "" : url);
                    // totalLength is appended only for a non-empty URL that contains preview and
                    // has a positive length. For example, length 5000 adds &totalLength=5000
                    // before the is_charge parameter.
                    if (!TextUtils.isEmpty(url) && data.getTotalLength() > 0 && url.contains("preview")) {
                        builder.append("&totalLength=");
                        builder.append(data.getTotalLength());
                    }
                    builder.append("&").append("is_charge").append("=true");
                    // The URL is published before the success code, so observers of the code see
                    // the new URL.
                    urlLiveData.setValue(builder.toString());
                    errorCodeLiveData.setValue(0);
                    return;
                }
                errorCodeLiveData.setValue(1);
            }

            @Override
            public void onError(int code, String message) {
                errorCodeLiveData.setValue(2);
            }
        });
    }

    @Override
    public void loadCurrentLesson() {
        // Reads the current id once and looks up its download record with status 1024. The same
        // record, which may be null, goes to the data source here and to the fragment inside the
        // callback.
        long currentLessonId = dataSource.getCurrentId();
        ContentItem task = downloadService.findRecordWithStatus(dataSource.getCurrentId(), 1024);
        dataSource.addDownloadTask(task);
        fragmentHolder.setValue(fragment -> {
            fetchLessonDetail(task, currentLessonId, fragment);
        });
    }

    private void fetchLessonDetail(ContentItem task, final long currentLessonId, AudioPlayFragment fragment) {
        // The record reaches the fragment before the detail request starts, so the download state
        // shows while loading.
        fragment.addDownloadTask(task);
        dataSource.loadLessonDetail(currentLessonId, new ResultCallback2() {
            @Override
            public void onSuccess(Object object) {
                handleLessonDetail((LessonDetailDataBean) object);
            }

            void handleLessonDetail(LessonDetailDataBean bean) {
                // A null bean is routed into onError with code -1, which takes the retry branch
                // below.
                if (bean != null) {
                    // 更新UI
                    setContent(bean);
                    course = bean.course;

                    // A total count of -1 also loads the whole course track list through
                    // bindLessonDetail.
                    if (dataSource.getTotalCount() == -1) {
                        bindLessonDetail(bean);
                    }

                    // With autoPlay and a total count of 1, only this lesson is queued, and only when the
                    // player is not already playing it.
                    if (fragment.isAutoPlay() && dataSource.getTotalCount() == 1) {
                        XmPlayerManager playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());

                        // The player's current sound is read twice. The lesson is queued when
                        // nothing plays, no sound exists, or the sound's id differs from this
                        // lesson.
                        if (!playerManager.isPlaying() || playerManager.getCurrSound(false) == null ||
                                playerManager.getCurrSound(false).getDataId() != bean.lessonId) {
                            List<LessonBean> lessons = new ArrayList<>();
                            lessons.add(bean);
                            dataSource.appendLessons(bean, lessons, 0);
                        }
                    }
                    // The detail is shown and loading is hidden whether or not the count branches
                    // above ran. The course track list requested by bindLessonDetail arrives
                    // later.
                    fragment.setLessonDetail(bean);
                    fragment.hideLoading();
                } else {
                    onError(-1, "内容为空");
                }
            }

            @Override
            public void onError(int code, String message) {
                // Codes -2000 through -2005 show the resource-down message with no retry. Any
                // other code shows the error with a retry button that calls start(), which picks
                // the lesson or book path again from the fragment's type.
                if (code == -2000 || code == -2001 || code == -2002
                        || code == -2003 || code == -2004 || code == -2005) {
                    showResourceError(currentLessonId, 1000);
                } else {
                    fragment.showError(code, -1, message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JoinPoint joinPoint = Factory.makeJP(lessonDetailRetryPoint, this, this, v);
                            PluginAgent.getInstance().onClickAdvice(joinPoint);
                            fragment.showLoading();
                            start();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadLesson(long currentLessonId) {
        dataSource.setCurrentId(currentLessonId);
        ContentItem task = downloadService.findRecordWithStatus(currentLessonId, 1024);
        dataSource.addDownloadTask(task);
        fragmentHolder.setValue(fragment -> {
            loadLesson(task, currentLessonId, fragment);
        });
    }

    private void loadLesson(ContentItem task, final long currentLessonId, AudioPlayFragment fragment) {
        fragment.addDownloadTask(task);
        dataSource.loadLessonDetail(currentLessonId, new ResultCallback2() {
            @Override
            public void onSuccess(Object object) {
                handleLessonDetail((LessonDetailDataBean) object);
            }

            // This path only shows the detail. It loads no track list, queues nothing and does not
            // hide loading.
            void handleLessonDetail(LessonDetailDataBean bean) {
                if (bean != null) {
                    // 更新UI
                    setContent(bean);
                    course = bean.course;
                    fragment.setLessonDetail(bean);
                } else {
                    onError(-1, "内容为空");
                }
            }

            @Override
            public void onError(int code, String message) {
                // Code -6 joins -2000 through -2005 in showing error 11 without a retry. Every
                // other code shows error 10 with a retry that calls start().
                if (code == -6 ||
                        code == -2000 ||
                        code == -2001 ||
                        code == -2002 ||
                        code == -2003 ||
                        code == -2004 || code == -2005) {
                    fragment.showError(11, -1, message, null);
                } else {
                    fragment.showError(10, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JoinPoint joinPoint = Factory.makeJP(lessonRetryPoint, this, this, v);
                            PluginAgent.getInstance().onClickAdvice(joinPoint);
                            fragment.showLoading();
                            start();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void showTrack(PlayableModel model, int dataMode) {
        if (!TextUtils.isEmpty(model.getKind()) && model.getKind().equals("book")) {
            showPlayableModel(model, dataMode);
            return;
        }
        ContentItem task = downloadService.findRecordWithStatus(model.getDataId(), 1024);
        fragmentHolder.setValue(fragment -> {
            loadTrackDetail(model, dataMode, task, fragment);
        });
    }

    private void loadTrackDetail(PlayableModel model, int dataMode, ContentItem task, AudioPlayFragment fragment) {
        dataSource.loadLessonDetail(model.getDataId(), new ResultCallback2() {
            @Override
            public void onSuccess(Object object) {
                handleTrackDetail((LessonDetailDataBean) object);
            }

            void handleTrackDetail(LessonDetailDataBean bean) {
                if (bean == null) {
                    return;
                }

                // The saved speaker id is reset from the detail before any auth check, so the
                // reset also happens when the lesson is then rejected.
                AppUtils.resetSavedSoundId(bean.getAiSpeakers());

                // Without auth info the method returns: nothing is shown, registered or reported
                // to the fragment.
                if (bean.getAuthInfo() == null) {
                    return;
                }

                // AudioPlayPresenter.dataMode is a static flag read from the other presenter. In
                // mode 1002, an offline device skips the auth check and the detail is shown
                // directly, while an online failure prompts even in mode 4.
                if (AudioPlayPresenter.dataMode == 1002) {
                    if (NetworkType.isConnectTONetWork(MainApplication.getInstance())
                            && !VipTools.isAuthCodeOk(bean.getAuthInfo().authCode)) {
                        VipTools.checkAuthWithCourse(fragment.getActivity(), bean.getAuthInfo(),
                                bean.course);
                        return;
                    } else {
                        setContent(bean);
                        course = bean.course;
                        fragment.setLessonDetail(bean);
                        // Mode 4 reports a sound switch with currentModel; any other mode reports
                        // a loaded track.
                        if (dataMode != 4) {
                            fragment.onTrackLoaded(dataMode, null);
                        } else {
                            fragment.onSoundSwitch(null, currentModel);
                        }
                        return;
                    }
                }
                // With valid auth, the download record and the current id are updated before the
                // fragment callbacks run.
                if (VipTools.isAuthCodeOk(bean.getAuthInfo().authCode)) {
                    dataSource.addDownloadTask(task);
                    fragment.addDownloadTask(task);
                    dataSource.setCurrentId(model.getDataId());
                    if (dataMode == 4) {
                        // In mode 4, a page of lesson type 2000 keeps its shown content and only
                        // receives the sound switch.
                        if (fragment.getLessonType() != 2000) {
                            setContent(bean);
                            course = bean.course;
                            fragment.setLessonDetail(bean);
                        }
                        fragment.onSoundSwitch(null, currentModel);
                    } else {
                        fragment.onTrackLoaded(dataMode, null);
                    }
                } else {
                    // A failed auth check puts the previous lesson detail back into the data
                    // source. The purchase prompt is shown only outside mode 4, so switches
                    // started by onSoundChanged do not prompt on this path.
                    dataSource.setLessonDetail(dataSource.getPreviousLessonDetail());
                    if (dataMode != 4) {
                        VipTools.checkAuthWithCourse(fragment.getActivity(),
                                bean.getAuthInfo(),
                                bean.course);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // Any request error shows error 100001 without a retry handler.
                fragment.showError(100001, -1, message, null);

            }
        });
    }

    /**
     * Loads the book behind a played model. The speaker reset and hideLoading happen before the
     * auth decision, so both happen even for a rejected book.
     */
    private void loadBookModel(PlayableModel model, int dataMode, AudioPlayFragment fragment) {
        dataSource.loadBook(model.getDataId(), new ResultCallback2() {
            @Override
            public void onSuccess(Object object) {
                handleBook((BookBean) object);
            }

            void handleBook(BookBean item) {
                if (item == null) {
                    onError(-1, " 内容为空");
                    return;
                }

                AppUtils.resetSavedSoundId(item.getAiSpeakers());

                fragment.hideLoading();
                // Auth is enforced here only when online. Offline, or with no auth info, the book
                // is shown and its record registered. An online rejection prompts only outside
                // mode 4 and changes nothing else. A book that fails auth offline is shown but
                // neither queued nor reported to the fragment.
                if (NetworkType.isConnectTONetWork(MainApplication.getInstance())
                        && item.getAuthInfo() != null
                        && !VipTools.isAuthCodeOk(item.getAuthInfo().authCode)) {
                    if (dataMode != 4) {
                        VipTools.checkAuthForBook(fragment.getActivity(), item);
                    }
                } else {
                    setContent(item);
                    ContentItem task = downloadService.findRecordWithStatus(item.bookId, 1024);
                    dataSource.addDownloadTask(task);
                    fragment.addDownloadTask(task);
                    XmPlayerManager playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
                    fragment.setBook(item);
                    dataSource.setBook(item);
                    // 非会员
                    if (item.getAuthInfo() != null && !VipTools.isAuthCodeOk(item.getAuthInfo().authCode)) {
                        // 不能播放
                    } else {
                        // If this book is already the playing sound, only the button state is
                        // synced. Otherwise the book is queued when the fragment has
                        // autoPlay set.
                        if (playerManager.isPlaying() && playerManager.getCurrSound(false) != null &&
                                playerManager.getCurrSound(false).getDataId() == item.bookId) {
                            // The book is already the playing sound, so only the button state is
                            // synced and nothing is queued.
                            fragment.showPlayState(true);
                        } else {
                            if (fragment.isAutoPlay()) {
                                PlaybackHelper.playBooks(null, null, Arrays.asList(item), 0);
                            }
                            fragment.showPlayState(false);
                        }

                        // A total count of -1 queues the book as well, independently of the check above.
                        if (dataSource.getTotalCount() == -1) {
                            PlaybackHelper.playBooks(null, null, Arrays.asList(item), 0);
                        }

                        // Mode 4 also stores the book id as the data source's item id before
                        // reporting the switch.
                        if (dataMode == 4) {
                            dataSource.setItemId(item.bookId);
                            fragment.onSoundSwitch(null, currentModel);

                        } else {
                            fragment.onTrackLoaded(dataMode, null);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                fragment.showError(100001, -1, message, null);
            }
        });
    }

    private void showPlayableModel(PlayableModel model, int dataMode) {
        fragmentHolder.setValue(fragment -> {
            loadBookModel(model, dataMode, fragment);
        });
    }

    @Override
    public void loadLessonPage(int count, int action) {
        fragmentHolder.setValue(fragment -> {
            fetchLessonPage(count, action, fragment);
        });
    }

    /**
     * Computes an offset and item count for the next or previous page of the course, requests it,
     * and hands the resulting tracks to the page. action 1 pages forward and action 0 pages
     * backward.
     */
    private void fetchLessonPage(int count, int action, AudioPlayFragment fragment) {
        this.pageSize = count;
        // Without a course id (-1) nothing is requested, although pageSize has already taken the
        // new count.
        if (dataSource.getCourseId() == -1) {
            return;
        }
        int offset;
        int actualCount;

        // In ascending order (1), action 0 reads the page before count. For example, count 45
        // gives offset 24 with 20 items, and count 10 gives offset 0 with 9 items. Action 1 reads
        // 20 items starting at offset count.
        if (getPlayOrder() == 1) {
            if (action == 0) {
                if (count > 20) {
                    offset = count - 1;
                    offset -= 20;
                    actualCount = 20;
                } else {
                    offset = 0;
                    actualCount = count - 1;
                }
            } else {
                offset = count;
                actualCount = 20;
            }
        } else {
            // Descending order uses the last stored course total, or 10000 if none was stored.
            // With total 100 and count 30, action 1 gives offset 71. Action 0 gives 70, which is
            // lowered to 50 with 20 items. With count 90, the offset of 10 becomes 10 items from
            // offset 0.
            int total = preferences.getInt("COURSE_TOTAL", 10000);
            if (action == 1) {
                offset = total - count + 1;
                actualCount = 20;
            } else {
                offset = total - count;
                if (offset > 20) {
                    offset -= 20;
                    actualCount = 20;
                } else {
                    actualCount = offset;
                    offset = 0;
                }
            }
        }
        Observable<JsonObject> listLessonResponse = QxtRetrofitManager.getInstance().getServerApi().getLessonList(
                dataSource.getCourseId(), offset, actualCount, getPlayOrder()
        );

        if (listLessonResponse != null) {
            // Copied into a final local so the anonymous consumer can pass it to parseLessonFeed
            // for ranking.
            final int finalOffset = offset;
            listLessonResponse.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Exception {
                            handleResponse(jsonObject);
                        }

                        // Exceptions thrown in this consumer are delivered by RxJava to the error
                        // consumer below, which prints them and clears the page's playlist.
                        void handleResponse(JsonObject data) throws Exception {
                            String json = data.toString();
                            if (TextUtils.isEmpty(json)) {
                                throw ServiceException.fromCode(-1);
                            }
                            try {
                                JSONObject jsonData = new JSONObject(json);
                                int errcode = jsonData.optInt("ret", -1);
                                if (errcode == 0) {
                                    // pageSize grows by 20 per successful page; a requested count
                                    // of 40 therefore leaves 60.
                                    pageSize = pageSize + 20;
                                    // parseLessonFeed refills lessons just before the converter
                                    // reads it with course, so only this page's lesson entries
                                    // become tracks.
                                    ListLessonFeedDataBean object = parseLessonFeed(jsonData, finalOffset);
                                    androidx.core.util.Pair tracks =
                                            TrackConverter.lessonsToTracks(course, lessons, 0);

                                    // Action 1 also appends the new tracks to the player's list;
                                    // action 0 only updates the page.
                                    if (action == 1) {
                                        PlaybackHelper.addToPlayList((List) tracks.first);
                                    }
                                    if (fragment != null) {
                                        // The page total comes from the parsed feed, which has
                                        // already subtracted entries of unsupported type.
                                        fragment.setPlaylist((List) tracks.first, object.totalCount);
                                    }
                                } else {
                                    // A non-zero ret clears the page playlist before throwing, and
                                    // the error consumer then clears it a second time.
                                    fragment.setPlaylist(null, 0);
                                    throw ServiceException.fromCode(errcode);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                throw ServiceException.fromCode(-1);
                            }
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        void handleError(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            fragment.setPlaylist(null, 0);
                        }
                    });
        }
    }

    // 播放列表按 rank 降序时返回 0，否则返回 1
    private int getPlayOrder() {
        // Only the first two tracks are compared. Ranks 5 then 4 give 0; ranks 4 then 5, or equal
        // ranks, give 1; a null or single-track list gives 1.
        if (playList != null && playList.size() > 1) {
            if (playList.get(0).getRank() > playList.get(1).getRank())
                return 0;
        }
        return 1;
    }

    /**
     * Fetches one page of a course's lessons and passes the parsed lesson entries to
     * PlaybackHelper.getCourseTracks. Nothing is reported to the page, and errors are only
     * printed.
     */
    public void loadCourseLessons(int offset, int count, CourseBean courseBean) {
        Observable<JsonObject> fetchLessonResponse = QxtRetrofitManager.getInstance()
                .getServerApi().getLessonList(courseBean.courseId, offset, count, getPlayOrder());
        if (fetchLessonResponse != null) {
            fetchLessonResponse.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Exception {
                    handleResponse(jsonObject);
                }

                void handleResponse(JsonObject data) throws Exception {
                    String dataString = data.toString();
                    if (TextUtils.isEmpty(dataString)) {
                        throw ServiceException.fromCode(-1);
                    }

                    try {
                        JSONObject jsonData = new JSONObject(dataString);
                        int errcode = jsonData.optInt("ret", -1);
                        if (errcode == 0) {
                            // The returned feed is not used here. What matters is that the call
                            // refills lessons and stores the course total.
                            parseLessonFeed(jsonData, offset);
                            PlaybackHelper.getCourseTracks(courseBean, lessons, 0);
                            return;
                        }

                        throw ServiceException.fromCode(errcode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached only after a JSONException. Like the other throws in this consumer,
                    // it ends in the error consumer, which prints it.
                    throw ServiceException.fromCode(-1);
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    handleError(throwable);
                }

                void handleError(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * Reads data.totalCount and data.dataList and stores the raw total as COURSE_TOTAL. It refills
     * lessons with ranked lesson entries and returns lessons and chapters as the feed list. Any
     * exception, such as a missing data object or a lesson without courseMediaType, is printed and
     * yields null.
     */
    private ListLessonFeedDataBean parseLessonFeed(JSONObject jsonData, int offset) {

        ListLessonFeedDataBean feedData = null;
        int totalCount = 0;
        int decrease = 0;

        try {

            JSONObject dataObject = jsonData.optJSONObject("data");
            totalCount = dataObject.optInt("totalCount");
            // The total is stored before unsupported entries are subtracted, so COURSE_TOTAL can
            // exceed the returned feed total.
            preferences.edit().putInt("COURSE_TOTAL", totalCount).apply();
            JSONArray data = dataObject.optJSONArray("dataList");
            List items = new ArrayList<>();
            // An empty or absent list leaves lessons untouched and returns a feed with an empty
            // list.
            if (data != null && data.length() > 0) {
                Gson gson = JsonHelper.getGson();
                if (lessons == null) {
                    lessons = new ArrayList<>();
                }
                lessons.clear();

                for (int index = 0; index < data.length(); ++index) {
                    JSONObject jo = data.getJSONObject(index);
                    if (jo != null) {
                        int type = jo.optInt("type", -1);
                        LessonType lessonType = LessonType.Companion.getByServerCode(type);
                        JSONObject itemsJo = jo.optJSONObject("item");
                        Object item;
                        if (lessonType != null) {
                            if (lessonType == LessonType.Lesson.INSTANCE) {
                                // courseMediaType must be present on lesson items; lessonMediaType
                                // defaults to 0 when absent.
                                int courseMediaType = com.google.gson.JsonParser.parseString(itemsJo.toString()).getAsJsonObject().get("courseMediaType").getAsInt();

                                int lessonMediaType = (com.google.gson.JsonParser.parseString(itemsJo.toString()).getAsJsonObject().get("lessonMediaType") != null) ?
                                        com.google.gson.JsonParser.parseString(itemsJo.toString()).
                                                getAsJsonObject().get("lessonMediaType").getAsInt() : 0;
                                // H5 courses and lesson media type 5 are dropped without being
                                // counted in decrease, so the feed total still includes them.
                                if (MediaType.Companion.getByServerCode(courseMediaType) == MediaType.H5.INSTANCE
                                        || lessonMediaType == 5) {

                                    item = null;
                                } else {
                                    try {
                                        item = gson.fromJson(itemsJo.toString(), LessonBean.class);
                                    } catch (JsonSyntaxException ex) {
                                        ex.printStackTrace();
                                        item = null;
                                    }
                                    if (item != null) {
                                        // Ranks use the entry's position in the whole response,
                                        // counting skipped entries. In ascending order, offset 20
                                        // at index 0 gives rank 21. In descending order with total
                                        // 100, the same entry gives rank 80.
                                        if (getPlayOrder() == 1) {
                                            ((LessonBean) item).rank = offset + index + 1;
                                        } else {
                                            ((LessonBean) item).rank = totalCount - index - offset;
                                        }
                                        lessons.add((LessonBean) item);
                                    }
                                }
                            } else if (lessonType == LessonType.Chapter.INSTANCE) {
                                // Chapters go into the feed list but not into lessons, so the
                                // track converters that read lessons never receive them.
                                try {
                                    item = gson.fromJson(itemsJo.toString(), ChapterBean.class);
                                } catch (JsonSyntaxException ex) {
                                    ex.printStackTrace();
                                    item = null;
                                }
                            } else {
                                // Known types other than Lesson and Chapter, and unknown server
                                // codes in the branch below, are dropped and each reduce the total
                                // by one.
                                item = null;
                                ++decrease;
                            }
                        } else {
                            item = null;
                            ++decrease;
                        }

                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            }

            feedData = new ListLessonFeedDataBean();
            // For example, a total of 50 with two entries of unsupported type gives a feed total
            // of 48.
            feedData.totalCount = totalCount - decrease;
            feedData.dataList = items;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return feedData;
    }

    /**
     * Loads the whole lesson list of the detail's course and finds the current lesson's position
     * in it. It then either appends or plays the list before handing it to the page with the data
     * source's total.
     */
    private void loadCourseTracks(LessonDetailDataBean data, AudioPlayFragment fragment) {
        dataSource.loadLessonList(data.courseId, new ResultCallback2() {
            @Override
            public void onSuccess(Object object) {
                handleTracks((ListLessonDetailBean.Data) object);
            }

            @Override
            public void onError(int code, String message) {
                // Errors show error 10 with a retry that shows loading and calls start().
                fragment.showError(10, -1, message, v -> {
                    JoinPoint joinPoint = Factory.makeJP(lessonListRetryPoint, this, this, fragment, v);
                    PluginAgent.getInstance().onLambdaClickAdvice(joinPoint);
                    fragment.showLoading();
                    start();
                });
            }

            void handleTracks(ListLessonDetailBean.Data item) {
                // A missing response or missing list is routed to onError with code -1.
                if (item == null || item.dataList == null) {
                    onError(-1, "内容为空");
                    return;
                }
                // fiveLesson is marked only when the fragment has autoPlay set, before tracks are built
                // from the course.
                if (fragment.isAutoPlay()) {
                    data.course.fiveLesson = 1;
                }
                androidx.core.util.Pair tracks = TrackConverter.lessonDetailsToTracks(
                        data.course,
                        item.dataList,
                        -1);
                // currentIndex stays -1 when the current id is not found. The scan also stops at
                // the first null track, so tracks after it are not searched.
                int currentIndex = -1;
                if (((List) tracks.first).size() > 0) {
                    for (int i = 0; i < ((List) tracks.first).size(); i++) {
                        Track track = (Track) ((List) tracks.first).get(i);
                        if (track == null) {
                            break;
                        }
                        if (dataSource.getCurrentId() == track.getDataId()) {
                            currentIndex = i;
                            break;
                        }
                    }
                }
                // With autoPlay the list is appended unless this lesson is already the
                // current sound. Otherwise, the whole list is played only if the course auth check
                // passes.
                if (fragment.isAutoPlay()) {
                    XmPlayerManager instance = XmPlayerManager.getInstance(MainApplication.getInstance());
                    if (!instance.isPlaying() || instance.getCurrSound(false) == null ||
                            instance.getCurrSound(false).getDataId() != data.lessonId) {
                        // The raw detail list and the index found above, which may be -1, are
                        // passed to the data source.
                        dataSource.appendDetailLessons(data, item.dataList, currentIndex);
                    }
                } else {
                    if (VipTools.checkAuthForCourse(fragment.getActivity(), data.course)) {
                        PlaybackHelper.playTracks((List) tracks.first, currentIndex, true);
                    }
                }

                // The data source takes the list's totalCount, which showTrackList then
                // receives.
                dataSource.setTotalCount(item.totalCount);
                fragment.appendPlaylist((List) tracks.first, dataSource.getTotalCount());
            }
        });
    }

    @Override
    public void bindLessonDetail(@NonNull final LessonDetailDataBean bean) {
        fragmentHolder.setValue(fragment -> loadCourseTracks(bean, fragment));
    }

    @Override
    public void loadCurrentBook() {
        fragmentHolder.setValue(fragment -> {
            fetchCurrentBook(fragment);
        });
    }

    /**
     * Uses the same record lookup as the lesson path, but keyed by the item id. The record reaches
     * both the data source and the fragment before the book request starts.
     */
    private void fetchCurrentBook(AudioPlayFragment fragment) {
        final long currentBookId = dataSource.getItemId();

        ContentItem task = downloadService.findRecordWithStatus(dataSource.getItemId(), 1024);
        dataSource.addDownloadTask(task);
        fragment.addDownloadTask(task);
        // 重新获取图书信息
        dataSource.loadBook(currentBookId, new ResultCallback2() {
            @Override
            public void onSuccess(Object object) {
                handleBook((BookBean) object);
            }

            void handleBook(BookBean bean) {
                if (bean == null) {
                    onError(-1, " 内容为空");
                    return;
                }
                // 更新UI
                setContent(bean);
                // Content, fragment and data source receive the book even when it fails auth. A
                // failed check only skips the play-state sync and queueing.
                XmPlayerManager playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
                fragment.setBook(bean);
                dataSource.setBook(bean);
                // 非会员
                if (bean.getAuthInfo() != null && !VipTools.isAuthCodeOk(bean.getAuthInfo().authCode)) {
                    // 不能播放
                } else {
                    if (playerManager.isPlaying() && playerManager.getCurrSound(false) != null &&
                            playerManager.getCurrSound(false).getDataId() == bean.bookId) {
                        fragment.showPlayState(true);
                    } else {
                        if (fragment.isAutoPlay()) {
                            PlaybackHelper.playBooks(null, null, Arrays.asList(bean), 0);
                        }
                        fragment.showPlayState(false);
                    }

                    // A count of -1 queues the book whatever autoPlay is and whether or not it
                    // already plays.
                    if (dataSource.getTotalCount() == -1) {
                        PlaybackHelper.playBooks(null, null, Arrays.asList(bean), 0);
                    }
                }
                // Loading is hidden after every non-null result, auth failures included.
                fragment.hideLoading();
            }

            @Override
            public void onError(int code, String message) {
                // Codes -2000 through -2005 show the resource-down message without a retry. Other
                // codes show error 10 with a retry through start().
                if (code == -2000 ||
                        code == -2001 ||
                        code == -2002 ||
                        code == -2003 ||
                        code == -2004 || code == -2005) {
                    showResourceError(currentBookId, 1001);
                } else {
                    fragment.showError(10, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JoinPoint joinPoint = Factory.makeJP(bookRetryPoint, this, this, v);
                            PluginAgent.getInstance().onClickAdvice(joinPoint);
                            fragment.showLoading();
                            start();
                        }
                    });
                }
            }
        });
    }

    private void showResourceError(long id, int position) {
        fragmentHolder.setValue(fragment -> {
            showResourceDownError(fragment);
        });
    }

    /**
     * Shows error 11 with the resource-down string and no click handler.
     */
    private static void showResourceDownError(AudioPlayFragment fragment) {
        fragment.showError(11, -1,
                MainApplication.getInstance().getString(R.string.text_error_resource_down), null);
    }

    @Override
    public void playPrevious() {
        PlaybackHelper.playPrevious(MainApplication.getInstance());
    }

    @Override
    public void playNext() {
        PlaybackHelper.playNext2(MainApplication.getInstance());
    }

    @Override
    public void playOrPause() {
        fragmentHolder.setValue(fragment -> {
            syncPlayingState(fragment);
        });
    }

    /**
     * isPlaying is read right after the toggle, so the button shows the player's state at that
     * moment.
     */
    private static void syncPlayingState(AudioPlayFragment fragment) {
        PlaybackHelper.togglePlay(MainApplication.getInstance());
        fragment.showPlayState(XmPlayerManager.getInstance(MainApplication.getInstance()).isPlaying());
    }

    @Override
    public void onDownloadAll() {
        // Without a top activity nothing happens. When network conditions are not allowed, a
        // condition dialog is shown; only its confirm listener starts the download, and the other
        // listener passed is null.
        Activity top = MainApplication.getInstance().getTopActivity();

        if (top != null) {
            if (NetworkAudioConditionManager.isAllowed()) {
                startDownload();
            } else {
                NetworkAudioConditionManager.showConditionDialog(top, 10002,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JoinPoint joinPoint = Factory.makeJP(downloadConfirmPoint, this, this, v);
                                PluginAgent.getInstance().onClickAdvice(joinPoint);
                                startDownload();
                            }
                        }, null);
            }
        }
    }

    private void startDownload() {
        fragmentHolder.setValue(fragment -> {
            handleDownloadClick(fragment);
        });
    }

    /**
     * Type 1001 downloads the book and type 1000 the lesson; any other type does nothing. An
     * existing record with status 1024 is shown again instead of starting a new download. The
     * click is recorded in both cases unless the auth check returns early.
     */
    private void handleDownloadClick(AudioPlayFragment fragment) {
        if (fragment.getAudioType() == 1001) {
            // 图书详情模块
            if (getCurrentContent() instanceof BookBean) {
                if (fragment instanceof Fragment) {
                    if (!VipTools.checkAuthForBook(fragment.getActivity(), ((BookBean) getCurrentContent()))) {
                        return;
                    }
                }
            }
            ContentItem task = downloadService.findRecordWithStatus(dataSource.getItemId(), 1024);
            if (task != null) {
                fragment.addDownloadTask(task);
            } else {
                // dataSource.getBook() may be null, in which case downloadBook shows the failure
                // toast.
                loadBook(dataSource.getBook());
            }
            SimpleTrackHelper.Companion.getInstance().recordClickDownload("book_play", "audio");
            return;
        }
        if (fragment.getAudioType() == 1000) {
            if (getCurrentContent() instanceof LessonDetailDataBean) {
                if (fragment instanceof Fragment) {
                    if (!VipTools.checkAuthForLesson(fragment.getActivity(), ((LessonDetailDataBean) getCurrentContent()))) {
                        return;
                    }
                }
            }
            ContentItem task = downloadService.findRecordWithStatus(dataSource.getCurrentId(), 1024);
            if (task != null) {
                fragment.addDownloadTask(task);
            } else {
                downloadLesson(dataSource.getLessonDetail());
            }
            SimpleTrackHelper.Companion.getInstance().recordClickDownload("lesson_play", "audio");
        }
    }

    /**
     * The MAIN shared preferences. They hold COURSE_TOTAL, which parseLessonFeed writes and the
     * descending branch of fetchLessonPage reads.
     */
    SharedPreferences preferences;

    public void loadBook(BookBean item) {
        fragmentHolder.setValue(fragment -> {
            downloadBook(item, fragment);
        });
    }

    /**
     * Builds a single-item batch and defers its start by 500 ms. After the delay, the stored
     * record is looked up again, registered on both sides and the batch started. Meanwhile the new
     * task object is shown on the fragment and the success toast appears at once.
     */
    private void downloadBook(BookBean item, AudioPlayFragment fragment) {
        if (item == null) {
            ToastUtils.failToast(MainApplication.getInstance(), "加入下载失败", Toast.LENGTH_SHORT);
            return;
        }
        // Auth is checked with the fragment's activity, and a false result stops before any task
        // is created.
        if (!VipTools.checkAuthForBook(fragment instanceof Fragment ? fragment.getActivity() : null, item)) {
            return;
        }

        ContentItem task = new ContentItem();
        // The item id comes from dataSource.getItemId(), not from item.bookId.
        task.setRealContentId(dataSource.getItemId());
        task.setContentType(12);
        task.setMediaType(22);
        task.setTitle(item.title);
        task.setCover(item.cover);
        task.setDuration(item.duration);
        task.setDownloadUrl(item.getDownloadUrl());
        task.setTotalSize(item.downloadSize);
        task.setAuthor(item.author);
        task.setLecturer(item.lecturer);
        task.setPayload(item);
        task.setAntiCheat(item.antiCheat);
        task.setMaxPlayLoc(item.maxPlayLoc);
        task.setSpeed(item.progress);
        DownloadRecordManager.DownloadBatch batch = downloadService.createBatch(new ContentItem[]{task});
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ContentItem record = downloadService.findRecordWithStatus(task.getRealContentId(), 1024);
                dataSource.addDownloadTask(record);
                fragment.addDownloadTask(record);
                batch.startTasks();
            }
        }, 500);
        fragment.addDownloadTask(task);
        ToastUtils.successToast(MainApplication.getInstance(), "已加入下载", Toast.LENGTH_SHORT);
    }

    private void downloadLesson(LessonDetailDataBean bean) {
        // Needs a detail with its course. The lesson task is grouped under the course id, and a
        // CourseRecord for the course is added to the download service before the deferred batch
        // start.
        if (bean == null || bean.course == null) {
            ToastUtils.failToast(MainApplication.getInstance(), "加入下载失败", Toast.LENGTH_SHORT);
            return;
        }
        // Auth is checked against the top activity rather than the fragment's activity.
        if (!VipTools.checkAuthForInfo(MainApplication.getInstance().getTopActivity(), bean.authInfo)) {
            return;
        }

        ContentItem task = new ContentItem();
        task.setPayload(bean);
        task.setRealContentId(bean.lessonId);
        task.setGroupContentId(bean.courseId);
        task.setContentType(10);
        task.setDuration(bean.duration);
        task.setCover(bean.bigCover);
        task.setMediaType(22);
        task.setTitle(bean.title);
        task.setLecturer(bean.course.lecturer);
        task.setDownloadUrl(bean.getDownloadUrl());
        task.setTotalSize(bean.downloadSize);
        // The task's index is the lesson's rank.
        task.setIndex(bean.rank);
        DownloadRecordManager.DownloadBatch batch = downloadService.createBatch(new ContentItem[]{task});
        CourseBean courseBean = bean.course;
        // 记录下载课程
        CourseRecord courseRecord = new CourseRecord(courseBean.courseId,
                courseBean.title,
                courseBean.simpleIntro,
                courseBean.cover,
                courseBean.latestUpdateTime,
                courseBean.updateCount,
                courseBean.totalCount, courseBean.bizType);
        // For courses whose bizType is not 1, the rectangular cover replaces the cover when it is
        // present.
        if (courseBean.bizType != 1) {
            if (courseBean.rectCover != null) {
                courseRecord.cover = courseBean.rectCover;
            }
        }
        // The record keeps both the course JSON and the bean itself as its tag.
        courseRecord.setJson(courseBean.json());
        courseRecord.setTag(courseBean);
        downloadService.addCourseDownload(courseRecord);
        fragmentHolder.setValue(fragment -> {
            addDownloadTask(task, batch, fragment);
        });
    }

    /**
     * Uses the same deferred start as downloadBook. After 500 ms the stored record is looked up,
     * registered and the batch started; meanwhile the task is shown and the toast raised.
     */
    private void addDownloadTask(ContentItem task, DownloadRecordManager.DownloadBatch batch, AudioPlayFragment fragment) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startDownloadTask(
                    task, fragment, batch);
        }, 500);

        fragment.addDownloadTask(task);
        ToastUtils.successToast(MainApplication.getInstance(), "已加入下载", Toast.LENGTH_SHORT);
    }

    private void startDownloadTask(ContentItem task, AudioPlayFragment fragment, DownloadRecordManager.DownloadBatch batch) {
        ContentItem record = downloadService.findRecordWithStatus(task.getRealContentId(), 1024);
        dataSource.addDownloadTask(record);
        fragment.addDownloadTask(record);
        batch.startTasks();
    }

    @Override
    public void playIndex(int index) {
        // Plays the track at index in the current play list.
        PlaybackHelper.playIndex(MainApplication.getInstance(), index, false);
    }

    @Override
    public void detachDataSource() {
        // Reverses attachDataSource: drops the data-change listener and the player status listener.
        dataSource.setDataChangeListener(null);
        XmPlayerManager.getInstance(MainApplication.getInstance()).removePlayerStatusListener(this);
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    /**
     * Player errors are not handled here; false is returned for each one.
     */
    @Override
    public boolean onError(XmPlayerException exception) {
        return false;
    }

    @Override
    public void setLiked(final long id, boolean liked) {
        fragmentHolder.setValue(fragment -> {
            sendLikeRequest(liked, id, fragment);
        });
    }

    private void sendLikeRequest(boolean liked, final long id, AudioPlayFragment fragment) {
        // The lesson page maps to target 4 and the book page to 7; any other position still sends
        // the request with target 0. liked true adds the like and false removes it. Results
        // are ignored and errors are only printed.
        int target = 0;
        int kind = fragment.getAudioType();
        if (kind == 1000) {
            target = 4;
        } else if (kind == 1001) {
            target = 7;
        }
        if (liked) {
            QxtRetrofitManager.getInstance().getServerApi().likeItemWithDate(String.valueOf(id), target, 0, 0)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<BaseBean>() {
                @Override
                public void accept(BaseBean result) throws Exception {
                    handleLikeResult(result);
                }

                void handleLikeResult(BaseBean result) throws Exception {
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    handleLikeError(throwable);
                }

                void handleLikeError(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
            return;
        }

        // Reached only when liked is false; the same id and target are sent to cancelLike.
        QxtRetrofitManager.getInstance().getServerApi().cancelLike(String.valueOf(id), target, 0, 0)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<BaseBean>() {
            @Override
            public void accept(BaseBean result) throws Exception {
                handleLikeResult(result);
            }

            void handleLikeResult(BaseBean result) throws Exception {
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleLikeError(throwable);
            }

            void handleLikeError(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void addFavorite() {
        QxtRetrofitManager manager = QxtRetrofitManager.getInstance();
        fragmentHolder.setValue(fragment -> {
            addFavorite(manager, fragment);
        });
    }

    /**
     * Type 1000 favourites the current lesson as item type 3 and records the click with the
     * course's vip and free flags when a course is known. Type 1001 favourites the item id as type
     * 2 and records the shelf event only when the data source's book matches that id. Other types
     * only show a toast.
     */
    private void addFavorite(QxtRetrofitManager manager, AudioPlayFragment fragment) {
        long itemId;
        int itemType;
        if (fragment.getAudioType() == 1000) {
            itemId = dataSource.getCurrentId();
            itemType = 3;
            CourseBean course = getCourse();
            if (course != null) {
                SimpleTrackHelper.Companion.getInstance().recordClickFavorite(course.isVip == 1,
                        course.isFree == 1, true, "audio");
            }
        } else if (fragment.getAudioType() == 1001) {
            itemId = dataSource.getItemId();
            itemType = 2;
            String trackTitle = "";

            BookBean book = dataSource.getBook();
            if (book != null && book.bookId == itemId) {
                SimpleTrackHelper.Companion.getInstance().recordCollectBookIntoShelf(book.isVip == 1, book.isFree == 1, true);
                trackTitle = book.title;
            } else {
                // When the stored book does not match, the current sound is cast to Track and its
                // title is read only if its id matches.
                PlayableModel currSound = XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound();
                Track track = (Track) currSound;
                if (currSound != null && track.getDataId() == itemId) {
                    trackTitle = track.getTrackTitle();
                }
            }
        } else {
            ToastUtils.messageToast(MainApplication.getInstance(), "错误的目标类别", Toast.LENGTH_LONG);
            return;
        }

        // Copied into a final local so the result and error lambdas can pass it to the fragment.
        final long favoriteId = itemId;
        manager.getServerApi().addFavorite(itemId, itemType).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
            onFavoriteResult(fragment, favoriteId, result);
        }, error -> {
            onFavoriteError(fragment, favoriteId, error);
        });
    }

    /**
     * A non-zero ret and a request error both call onAddFavoriteFailed with the id. On success,
     * type 1000 shows an added-to-likes toast and other types show a collected toast.
     */
    private static void onFavoriteResult(AudioPlayFragment fragment, long favoriteId, BaseBean result) throws Exception {
        if (result.ret != 0) {
            // 请求失败，更新ui
            fragment.onAddFavoriteFailed(favoriteId);
        } else {
            ToastUtils.successToast(MainApplication.getInstance(), fragment.getAudioType() == 1000 ? "已加入喜欢" : "已收藏", Toast.LENGTH_SHORT);
        }
    }

    private static void onFavoriteError(AudioPlayFragment fragment, long favoriteId, Throwable error) throws Exception {
        fragment.onAddFavoriteFailed(favoriteId);
    }

    @Override
    @Nullable
    public CourseBean getCourse() {
        // A course is returned only when dataSource is an AudioPlayPresenter with a loaded lesson
        // detail; otherwise null.
        if (dataSource != null && dataSource instanceof AudioPlayPresenter) {
            LessonDetailDataBean bean = ((AudioPlayPresenter) dataSource).getCurrentLessonDetail();
            return bean != null ? bean.course : null;
        }
        return null;
    }

    @Override
    @Nullable
    public BookBean getBookInfo() {
        if (dataSource != null) {
            return dataSource.getBook();
        }
        return null;
    }

    @Override
    public void removeFavorite() {
        fragmentHolder.setValue(fragment -> {
            cancelFavorite(fragment);
        });
    }

    /**
     * Uses the same type-to-id mapping as addFavorite, with false passed to the tracking calls.
     * The item type is widened to long for removeFavorite.
     */
    private void cancelFavorite(AudioPlayFragment fragment) {
        QxtRetrofitManager manager = QxtRetrofitManager.getInstance();
        final long favoriteId;
        int itemType;
        if (fragment.getAudioType() == 1000) {
            // 取消收藏
            favoriteId = dataSource.getCurrentId();
            itemType = 3;
            CourseBean course = getCourse();
            if (course != null) {
                SimpleTrackHelper.Companion.getInstance().recordClickFavorite(course.isVip == 1, course.isFree == 1, false, "audio");
            }
        } else if (fragment.getAudioType() == 1001) {
            favoriteId = dataSource.getItemId();
            itemType = 2;
            String trackTitle = "";
            BookBean book = dataSource.getBook();
            if (book != null && book.bookId == favoriteId) {
                trackTitle = book.title;
                SimpleTrackHelper.Companion.getInstance().recordCollectBookIntoShelf(book.isVip == 1, book.isFree == 1, false);
            } else {
                PlayableModel currSound = XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound();
                Track track = (Track) currSound;
                if (currSound != null && track.getDataId() == favoriteId) {
                    trackTitle = track.getTrackTitle();
                }
            }
        } else {
            ToastUtils.messageToast(MainApplication.getInstance(), "错误的类型", Toast.LENGTH_LONG);
            return;
        }

        manager.getServerApi().removeFavorite(favoriteId, (long) itemType).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<BaseBean>() {
            @Override
            public void accept(BaseBean base) throws Exception {
                handleCancelResult(base);
            }

            // A failed removal passes the id to onRemoveFavoriteFailed to restore the UI; success only shows
            // a toast.
            void handleCancelResult(BaseBean base) throws Exception {
                if (base.ret != 0) {
                    // 请求失败，更新ui
                    fragment.onRemoveFavoriteFailed(favoriteId);
                } else {
                    ToastUtils.messageToast(MainApplication.getInstance(), fragment.getAudioType() == 1000 ? "已取消喜欢" : "已取消收藏", Toast.LENGTH_SHORT);
                }
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleCancelError(throwable);
            }

            // A network error restores the UI the same way as a non-zero ret.
            void handleCancelError(Throwable throwable) throws Exception {
                fragment.onRemoveFavoriteFailed(favoriteId);
            }
        });
    }

    /**
     * Player status events from here on are forwarded to the page through fragmentHolder without
     * changes.
     */
    @Override
    public void onPlayStart() {
        fragmentHolder.setValue(fragment -> fragment.onPlayStart());
    }

    @Override
    public void onPlayPause() {
        fragmentHolder.setValue(fragment -> fragment.onPlayPause());
    }

    @Override
    public void onPlayStop() {
        fragmentHolder.setValue(fragment -> fragment.onPlayStop());
    }

    @Override
    public void onSoundPlayComplete() {
        fragmentHolder.setValue(fragment -> fragment.onSoundPlayComplete());
    }

    @Override
    public void onSoundPrepared() {
        fragmentHolder.setValue(fragment -> fragment.onSoundPrepared());
    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel newModel) {
        // Only the new model is passed on to onSoundChanged.
        fragmentHolder.setValue(fragment -> {
            onSoundChanged(newModel, fragment);
        });
    }

    private void onSoundChanged(final PlayableModel model, AudioPlayFragment fragment) {
        // Nothing happens for non-Track models or when the fragment has autoPlay set. A book that is
        // the only item in the play list is not reloaded either.
        if (model == null || !(model instanceof Track) || fragment.isAutoPlay()) {
            return;
        }
        if ("book".equals(model.getKind())
                && XmPlayerManager.getInstance(MainApplication.getInstance()).getPlayListSize() == 1) {
            return;
        }
        // A Track with no kind is dropped. Only kinds lesson and book trigger a reload; any other
        // kind only updates currentModel.
        String modelType = model.getKind();
        if (modelType == null) {
            return;
        }
        currentModel = model;
        if ("lesson".equals(modelType)) {
            // Posting to the main handler runs the reload as a later main-loop message. Mode 4
            // marks it as a switch, under which the non-1002 lesson path and the book path skip
            // the purchase prompt.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showTrack((Track) model, 4);
                }
            });
        } else if ("book".equals(modelType)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPlayableModel((Track) model, 4);
                }
            });
        }
    }

    @Override
    public void onBufferingStart() {
        fragmentHolder.setValue(fragment -> fragment.onBufferingStart());
    }

    @Override
    public void onBufferingStop() {
        fragmentHolder.setValue(fragment -> fragment.onBufferingStop());
    }

    private static void notifyBufferProgress(int percent, AudioPlayFragment fragment) {
        fragment.onBufferProgress(percent);
    }

    @Override
    public void onBufferProgress(final int percent) {
        fragmentHolder.setValue(fragment -> {
            notifyBufferProgress(percent, fragment);
        });
    }

    private static void notifyPlayProgress(int currentPosition, int duration, AudioPlayFragment fragment) {
        fragment.onPlayProgress(currentPosition, duration);
    }

    @Override
    public void onPlayProgress(final int currentPosition, final int duration) {
        fragmentHolder.setValue(fragment -> {
            notifyPlayProgress(currentPosition, duration, fragment);
        });
    }

    /**
     * Dragging does not seek; the seek happens once, on release, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Static join point parts are built by initJoinPoints in the static block. makeJP pairs a part
     * with the call's target and arguments for PluginAgent's tracking advice.
     */
    private static JoinPoint.StaticPart startTrackingPoint = null;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        JoinPoint joinPoint = Factory.makeJP(startTrackingPoint, this, this, seekBar);
        PluginAgent.getInstance().onStartTrackingAdvice(joinPoint);
    }

    private static JoinPoint.StaticPart stopTrackingPoint = null;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        JoinPoint joinPoint = Factory.makeJP(stopTrackingPoint, this, this, seekBar);
        PluginAgent.getInstance().onStopTrackingAdvice(joinPoint);
        // Seeks by the bar's fraction, so progress 30 of max 120 seeks to 0.25, and then reports
        // study time.
        PlaybackHelper.seekByPercent(((float) seekBar.getProgress()) / seekBar.getMax());
        MainAudioService.getInstance().reportStudyTimeAndcurModelRecord();
    }

    /**
     * Each part describes one retry or confirm click handler for PluginAgent's click advice.
     */
    private static JoinPoint.StaticPart lessonDetailRetryPoint = null;
    private static JoinPoint.StaticPart lessonRetryPoint = null;
    private static JoinPoint.StaticPart lessonListRetryPoint = null;
    private static JoinPoint.StaticPart bookRetryPoint = null;
    private static JoinPoint.StaticPart downloadConfirmPoint = null;

    /**
     * Builds every static part from one Factory, pairing the method-execution kind with a method
     * signature given as strings.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("AudioPlayPresenter.java", AudioPlayPresenter2.class);
        startTrackingPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onStartTrackingTouch",
                        "com.ximalaya.kidknowledge.pages.audioplay.AudioPlayPresenter",
                        "android.widget.SeekBar", "seekBar", "", "void"),
                1379);
        stopTrackingPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onStopTrackingTouch",
                        "com.ximalaya.kidknowledge.pages.audioplay.AudioPlayPresenter",
                        "android.widget.SeekBar", "seekBar", "", "void"),
                1383);
        lessonDetailRetryPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ximalaya.kidknowledge.pages.audioplay.AudioPlayPresenter$2$1",
                        "android.view.View", "view", "", "void"),
                294);
        lessonRetryPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ximalaya.kidknowledge.pages.audioplay.AudioPlayPresenter$3$1",
                        "android.view.View", "view", "", "void"),
                344);
        lessonListRetryPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$onError$0",
                        "com.ximalaya.kidknowledge.pages.audioplay.AudioPlayPresenter$10",
                        "com.ximalaya.kidknowledge.pages.audioplay.AudioPlayFragment:android.view.View",
                        "mView:v", "", "void"),
                788);
        bookRetryPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ximalaya.kidknowledge.pages.audioplay.AudioPlayPresenter$11$1",
                        "android.view.View", "view", "", "void"),
                844);
        downloadConfirmPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ximalaya.kidknowledge.pages.audioplay.AudioPlayPresenter$12",
                        "android.view.View", "v", "", "void"),
                892);
    }

    /**
     * Notified by setContent after the new value is stored and set on contentLiveData; either
     * argument may be null.
     */
    public interface ContentListener {
        void onContentChanged(@Nullable IContentBean oldContent, @Nullable IContentBean newContent);
    }

    public final String TAG = AudioPlayPresenter2.class.getSimpleName();
    private final int modeLesson = 2;
    private final int modeBook = 3;
    /**
     * Carries one page callback at a time, and each setValue hands work to whatever observes it
     * with an AudioPlayFragment. LiveData keeps only its latest value, so a callback set while no
     * observer is active is replaced by the next one.
     */
    MutableLiveData<ResultCallback<AudioPlayFragment>> fragmentHolder;

    static {
        // Placed after all static field initializers. Static initialization runs in source order,
        // so the null initializers above run first, and the parts built here replace them rather
        // than being overwritten.
        initJoinPoints();
    }

}
