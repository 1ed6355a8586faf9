/*
 * Loads a course's lessons page by page from the server, turns each raw item into a lesson, H5
 * lesson or chapter bean, and pushes the results to a list view. It then starts audio playback,
 * video display or a detail screen for the chosen lesson. Requests this class subscribes to itself
 * run on the io scheduler, and the list callbacks run on the main thread. Parsed lessons
 * accumulate in one list that playback indexes into, while a separate cache holds a page fetched
 * around a chosen lesson. The view supplies course id, sort order, media type and course, and must
 * be set through the view constructor before any loading call.
 */
package com.ximalaya.kidknowledge.pages.coursealbum;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.Chapter.ChapterBean;
import com.ximalaya.kidknowledge.bean.LessonType;
import com.ximalaya.kidknowledge.bean.MediaType;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.H5LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.kidknowledge.service.record.bean.SyncToServerDataBean;
import com.ximalaya.kidknowledge.service.record.bean.SyncToServerLessonBean;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.utils.EnterpriseIdHelper;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.JsonUtils;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.clean.network.Request2.HttpResult;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLessonCategoryPresenter implements ListLessonCategoryContract.ListLessonPresenterContract {
    /**
     * Page size for the first page and for loadPageAround; loadPage uses its own parameter
     * instead.
     */
    private final int pageSize = 20;
    private ListLessonCategoryContract.LessonListView view;
    /**
     * Every lesson parsed so far by parseLessons, in arrival order, and the list playLesson
     * indexes into. It is created on the first non-empty page, cleared only by refresh, and never
     * holds chapters.
     */
    private List<LessonBean> lessons;
    /**
     * Lessons of the latest page fetched by loadPageAround; rebuilt only when that page has items,
     * otherwise the previous cache stays.
     */
    private List<LessonBean> cachedLessons;
    private CourseDownloadManager downloadService;
    QxtRetrofitManager apiClient;
    /**
     * Server-reported total from the last parseLessons call; loadPageAround uses it to place a
     * descending window.
     */
    int totalCount;
    /**
     * Preferences where parseLessons stores the latest total under COURSE_TOTAL.
     */
    SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences("MAIN", 0);

    /**
     * Sets only the API client; view and downloadService stay null, so methods that use them need
     * the view constructor.
     */
    public ListLessonCategoryPresenter() {
        apiClient = QxtRetrofitManager.Companion.getInstance();
    }

    /**
     * 获取已加载的课时列表
     */
    @Nullable
    public List<LessonBean> getLessons() {
        return lessons;
    }

    /**
     * Reports one lesson record for the lesson and course to the server, stamped with the current
     * time and the enterprise id; the success result is ignored and a failure is only printed.
     */
    public void syncLessonRecord(long lessonId, long courseId) {
        SyncToServerDataBean bean = new SyncToServerDataBean();
        List<SyncToServerLessonBean> lessons = new ArrayList<>();
        SyncToServerLessonBean lesson = new SyncToServerLessonBean(lessonId,
                courseId, -1, System.currentTimeMillis(), EnterpriseIdHelper.getEnterpriseId());
        lessons.add(lesson);

        // The bean carries an array, so the one-element list is converted before serialization.
        bean.lessonRecords = lessons.toArray(new SyncToServerLessonBean[0]);

        String json = JsonUtils.JsonHelper.getGson().toJson(bean);
        QxtRetrofitManager apiClient = QxtRetrofitManager.Companion.getInstance();
        if (apiClient != null) {
            apiClient.getServerApi().syncLessonRecords(json).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<HttpResult>() {
                @Override
                public void accept(HttpResult stringHttpResult) throws Exception {

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // http返回错误，说明记录同步服务器失败
                    throwable.printStackTrace();
                }
            });
        }
    }


    /**
     * Reports an action on an object by sending its id and type as string parameters; results are
     * not moved to the main thread, and only a failure is printed.
     */
    public void recordObjectAction(long objId, int objType) {
        Map<String, String> params = new HashMap<>();
        params.put("objId", String.valueOf(objId));
        params.put("objType", String.valueOf(objType));
        QxtRetrofitManager.Companion.getInstance().getServerApi().reportObject(params).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject response) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Registers this presenter with the view and fetches the download manager from the application
     * under the key download.
     */
    public ListLessonCategoryPresenter(ListLessonCategoryContract.LessonListView view) {
        apiClient = QxtRetrofitManager.Companion.getInstance();
        this.view = view;
        this.view.setPresenter(this);
        downloadService = (CourseDownloadManager) MainApplication.getInstance().getService("download");
    }


    @Override
    public void start() {
        // Shows the full loading state before the first page request; the retry action in
        // loadFirstPage calls back here.
        view.showLoading();
        loadFirstPage();
    }

    @Override
    public void openCourseDetail(long id) {
        // The id is sent as a lesson detail request, and the result reaches showLessonDetail only
        // when ret is 0 and the data carries a course; errors and other results are dropped
        // silently.
        PermissionHelper.requestLessonDetail(id, new PermissionHelper.LessonDetailCallback() {
            @Override
            public void onCallBack(LessonDetailBean bean) {
                if (bean != null && bean.ret == 0) {
                    LessonDetailDataBean data = bean.data;
                    if (data != null && data.course != null) {
                        view.showLessonDetail(bean);
                    }
                }
            }

            @Override
            public void onError() {

            }
        });
    }

        /**
         * 请求课时列表数据
         */
        public @Nullable
        Observable<JsonObject> requestLessons(long courseId, int skip, int pageSize) {
            // Returns null when no API client is available, which every caller treats as nothing
            // to load. The view's current sort order is sent with each request, so the server
            // pages in that order.
            QxtRetrofitManager apiClient = QxtRetrofitManager.Companion.getInstance();
            if (apiClient != null) {
                return apiClient.getServerApi().listCourseItems(courseId, skip, pageSize, view.getSortOrder());
            }
            return null;
        }

    /**
     * 加载更多数据
     *
     * @param skip     偏移量
     * @param pageSize 每页大小
     */
    @Override
    public void loadPage(int skip, int pageSize) {
        // The pageSize parameter, not the field, sets the page size here.
        Observable<JsonObject> observable = requestLessons(view.getCourseId(), skip, pageSize);
        if (observable != null) {
            // An exception thrown inside the success consumer is routed by RxJava to the error
            // consumer below. This covers a ServiceException for a nonzero ret, a parse failure or
            // a null response, so every failure ends in appendLessonList(null).
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(@Nullable JsonObject response) throws Exception {
                    // 将response转为json字符串
                    String responseText = response.toString();
                    if (!TextUtils.isEmpty(responseText)) {
                        try {
                            JSONObject object = new JSONObject(responseText);
                            int ret = object.optInt("ret", -1);
                            if (ret == 0) {
                                // 数据解析成功
                                ListLessonFeedDataBean lessonList = parseLessons(object, skip);
                                view.appendLessonList(lessonList);
                            } else {
                                // 服务器返回错误
                                throw ServiceException.fromCode(ret);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // 数据解析出错
                            throw ServiceException.fromCode(-1);
                        }
                    } else {
                        // 请求返回空，异常
                        throw ServiceException.fromCode(-1);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A null list tells the view the page failed.
                    view.appendLessonList(null);
                }
            });
        }
    }

    @Override
    public List<ContentItem> getDownloadedLessons(long courseId) {
        // Returns the download records of this course whose status is 4.
        return downloadService.queryRecordsByStatus(courseId, 4);
    }

    @Override
    public void playLesson(LessonBean lesson) {
        CourseBean course = view.getCourse();
        // Playback needs the course and at least one parsed lesson; otherwise a generic error
        // toast is shown.
        if (course != null && lessons != null && lessons.size() > 0) {
            // A lesson missing from the list gives -1, and both branches then fall back to the
            // first lesson.
            int idx = lessons.indexOf(lesson);
            // The view must be a Fragment, since the activity is taken from it.
            FragmentActivity activity = ((Fragment) view).getActivity();

            // Audio playback is chosen only when the course is not video and the lesson has no
            // video; it receives the whole accumulated list plus an index, so the player can move
            // between lessons.
            if (view.getMediaType() != MediaType.VIDEO.INSTANCE.getServerCode() && !lesson.hasVideo) {
                // 音频课时
                PlaybackHelper.startCourseLesson(activity, null, course, lessons, idx < 0 ? 0 : idx);

            } else {
                // 视频课时直接播放
                LessonBean target = idx < 0 ? lessons.get(0) : lessons.get(idx);

                // 校验权限后播放
                if (!VipTools.checkAuthForInfo(activity, target.authInfo)) {
                    // A failed access check returns without showing the lesson.
                    return;
                }

                view.showLesson(target);

            }
        } else {
            ToastUtils.messageToast(MainApplication.getInstance(), "应用内部错误，请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 打开课时详情页
     */
    @Override
    public void openLessonDetail(LessonBean lessonBean) {
        // Video courses skip the detail screen and go straight to playLesson.
        if (view.getMediaType() == MediaType.VIDEO.INSTANCE.getServerCode()) {
            // 视频课程立刻播放
            playLesson(lessonBean);
        } else {
            // Other courses open an audio detail screen for the matched lesson, or the first one
            // if it is not in the list; nothing happens when the course or lessons are missing.
            if (view.getCourse() != null && lessons != null && lessons.size() > 0) {
                int idx = lessons.indexOf(lessonBean);
                LessonBean target = idx < 0 ? lessons.get(0) : lessons.get(idx);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                intent.putExtra("from", 1003);
                intent.putExtra("audioType", 1000);
                // Course and lesson ids come from the matched target, which may be the first
                // lesson rather than the passed bean.
                intent.putExtra("courseId", target.courseId);
                intent.putExtra("lessonId", target.lessonId);
                view.launchIntent(intent);
            }
        }
    }

    @Override
    public void refresh() {
        // lessons is created lazily in parseLessons, so it may still be null here. It is cleared
        // first so the new first page is not appended after the old entries.
        view.showLoadingDialog();
        if (lessons != null) lessons.clear();
        loadFirstPage();
    }

    /**
     * 加载第一页数据
     */
    private void loadFirstPage() {
        // Shows the course the view already holds before its lessons arrive.
        view.showCourse(view.getCourse());
        Observable<JsonObject> observable = requestLessons(view.getCourseId(), 0, pageSize);
        if (observable != null) {
            // Placing observeOn before subscribeOn still delivers to the main thread, since
            // subscribeOn only decides where the request starts.
            observable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(@Nullable JsonObject response) throws Exception {
                    // 将response转为json字符串
                    String responseText = response.toString();
                    if (!TextUtils.isEmpty(responseText)) {
                        try {
                            // The dialog is hidden as soon as a non-empty response arrives, before
                            // parsing.
                            view.hideLoadingDialog();
                            JSONObject object = new JSONObject(responseText);
                            int ret = object.optInt("ret", -1);
                            if (ret == 0) {
                                // 数据解析成功
                                ListLessonFeedDataBean lessonList = parseLessons(object, 0);
                                // A page with no parsed items, or a parse that returned null,
                                // shows error 15 without a retry action; hideLoading is called
                                // only when items exist.
                                if (lessonList != null && lessonList.dataList.size() >= 1) {
                                    view.showLessonList(lessonList);
                                    view.hideLoading();
                                } else {
                                    view.showError(15, -1, null, null);
                                }
                            } else {
                                // 服务器返回错误
                                throw ServiceException.fromCode(ret);
                            }
                        } catch (JSONException e) {
                            // 数据解析出错
                            throw ServiceException.fromCode(-1);
                        }
                    } else {
                        // 请求返回空，异常
                        throw ServiceException.fromCode(-1);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    view.hideLoadingDialog();
                    // Any failure, including a ServiceException thrown in the success consumer,
                    // shows error 21 with a retry that reruns start.
                    view.showError(21, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            start();
                        }
                    });
                }
            });
        }
    }

    /**
     * 解析课时列表数据
     *
     * @param object 服务器返回的数据
     * @param start  起始位置
     */
    private @Nullable
    ListLessonFeedDataBean parseLessons(JSONObject object, int start) {
        // Stays null if anything throws before the result is built, such as a missing data object;
        // lessons added before the failure stay in the lessons list.
        ListLessonFeedDataBean row = null;
        try {
            // 解析课时列表
            JSONObject dataObject = object.optJSONObject("data");
            int totalCount = dataObject.optInt("totalCount");
            // The local and the field hold the same total; the field outlives the call for
            // loadPageAround.
            this.totalCount = dataObject.optInt("totalCount");
            // Written after every parsed page, so the stored value reflects the most recent
            // response.
            preferences.edit().putInt("COURSE_TOTAL", totalCount).apply();
            JSONArray array = dataObject.optJSONArray("dataList");
            List<Object> dataList = new ArrayList<>();
            int error = 0;
            if (array != null && array.length() > 0) {
                Gson gson = JsonUtils.JsonHelper.getGson();
                // Created only when a page has items, so lessons stays null until the first
                // non-empty page.
                if (lessons == null) lessons = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Object lesson = null;
                    if (item != null) {
                        // A missing type gives -1. Codes that map to no LessonType, and types
                        // other than lesson or chapter, are counted as errors.
                        int type = item.optInt("type", -1);
                        LessonType lessonType = LessonType.Companion.getByServerCode(type);
                        JSONObject data = item.optJSONObject("item");
                        if (lessonType != null) {
                            if (lessonType == LessonType.Lesson.INSTANCE) {
                                // 单课
                                int courseMediaType = JsonUtils.JsonHelper.getJsonParser2().parse(data.toString()).getAsJsonObject().get("courseMediaType").getAsInt();
                                int lessonMediaType = 0;
                                if (JsonUtils.JsonHelper.getJsonParser2().parse(data.toString()).getAsJsonObject().get("lessonMediaType") != null) {
                                    lessonMediaType = JsonUtils.JsonHelper.getJsonParser2().parse(data.toString()).getAsJsonObject().get("lessonMediaType").getAsInt();
                                }
                                // A lesson is H5 when the course media type maps to H5 or its own
                                // media type is 5. H5 lessons keep the server rank and are not
                                // renumbered.
                                if (MediaType.Companion.getByServerCode(courseMediaType) == MediaType.H5.INSTANCE || lessonMediaType == 5) {
                                    try {
                                        H5LessonBean h5LessonBean = JsonUtils.JsonHelper.getGson().fromJson(data.toString(), H5LessonBean.class);
                                        lesson = h5LessonBean;
                                        h5LessonBean.index = h5LessonBean.rank;
                                        lessons.add(h5LessonBean);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        lesson = gson.fromJson(data.toString(), LessonBean.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    // Index keeps the server rank while rank is renumbered by
                                    // position. Ascending with start 20 gives 21 for i 0;
                                    // descending with totalCount 45 and start 20 gives 25. i
                                    // counts every item, chapters included.
                                    if (lesson != null) {
                                        ((LessonBean) lesson).index = ((LessonBean) lesson).rank;
                                        // 将排序数字更改为有序排列，按正数正序，按倒序倒序
                                        if (view.getSortOrder() == 1) {
                                            ((LessonBean) lesson).rank = start + i + 1;
                                        } else {
                                            ((LessonBean) lesson).rank = totalCount - start - i;
                                        }
                                        lessons.add((LessonBean) lesson);
                                    }
                                }

                            } else if (lessonType == LessonType.Chapter.INSTANCE) {
                                // 章节
                                try {
                                    // Chapters go only to the display list, never into lessons, so
                                    // playback skips them.
                                    lesson = gson.fromJson(data.toString(), ChapterBean.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                error++;
                            }
                        } else {
                            error++;
                        }
                    }
                    // Items that failed to parse are dropped without being counted as errors.
                    if (lesson != null) {
                        // 成功解析
                        dataList.add(lesson);
                    }
                }
            }
            row = new ListLessonFeedDataBean();
            // The reported total drops this page's unknown items, so 30 with 2 unknown gives 28;
            // unknown items from earlier pages are not subtracted.
            row.totalCount = totalCount - error;
            row.dataList = dataList;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * 加载附近的课时列表
     *
     * @param skip   起始位置
     * @param lesson 已选课时
     */
    @Override
    public void loadPageAround(int skip, LessonBean lesson) {
        // Picks a start offset so the selected lesson falls inside one page. Ascending starts 9
        // items before skip, so skip 25 gives 16 and skip 5 gives 0.
        int startIndex = 0;
        if (view.getSortOrder() == 1) {
            if (skip < 9) {
                startIndex = 0;
            } else {
                startIndex = skip - 9;
            }
        } else {
            // Uses the totalCount from the last parsed page. Like the ascending branch, it is
            // clamped: totalCount 25 and skip 20 gives 0.
            startIndex = Math.max(0, totalCount - (skip + 10));
        }
        // Fetches one page of pageSize from that offset.
        Observable<JsonObject> observable = requestLessons(view.getCourseId(), startIndex, pageSize);
        if (observable != null) {
            // Copied into an effectively final local so the callback can use it.
            int finalStartIndex = startIndex;
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(@Nullable JsonObject response) throws Exception {
                    // 将response转为json字符串
                    String responseText = response.toString();
                    if (!TextUtils.isEmpty(responseText)) {
                        try {
                            JSONObject object = new JSONObject(responseText);
                            int ret = object.optInt("ret", -1);
                            if (ret == 0) {
                                // 数据解析成功
                                cacheLessons(object, finalStartIndex);
                                playCachedLesson(lesson);
                            } else {
                                // 服务器返回错误
                                throw ServiceException.fromCode(ret);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // 数据解析出错
                            throw ServiceException.fromCode(-1);
                        }
                    } else {
                        // 请求返回空，异常
                        throw ServiceException.fromCode(-1);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Failures use the same null signal as loadPage, and nothing is played.
                    view.appendLessonList(null);
                }
            });
        }
    }

    /**
     * 将返回的数据缓存到列表中
     *
     * @param object 服务器返回的数据
     * @param skip   起始位置
     */
    private void cacheLessons(JSONObject object, int skip) {
        // Parses like parseLessons but into cachedLessons, leaving lessons, the totalCount field
        // and the stored preference untouched. Unknown types are skipped without counting, and an
        // exception is only printed, which leaves the cache partly filled.
        try {
            // 解析课时列表 先拿到json中的dataList jsonarray
            JSONObject data = object.optJSONObject("data");
            JSONArray array = data.optJSONArray("dataList");
            int totalCount = data.optInt("totalCount");
            List<Object> dataList = new ArrayList<>();
            if (array != null && array.length() > 0) {
                Gson gson = JsonUtils.JsonHelper.getGson();
                if (cachedLessons == null) cachedLessons = new ArrayList<>();
                // Cleared only when the page has items, so an empty page keeps the previous cache.
                cachedLessons.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Object lesson = null;
                    if (item != null) {
                        int type = item.optInt("type", -1);
                        LessonType lessonType = LessonType.Companion.getByServerCode(type);
                        JSONObject lessonItem = item.optJSONObject("item");
                        if (lessonType != null) {
                            if (lessonType == LessonType.Lesson.INSTANCE) {
                                // 单课
                                int courseMediaType = JsonUtils.JsonHelper.getJsonParser2().parse(lessonItem.toString()).getAsJsonObject().get("courseMediaType").getAsInt();
                                int lessonMediaType = 0;
                                if (JsonUtils.JsonHelper.getJsonParser2().parse(lessonItem.toString()).getAsJsonObject().get("lessonMediaType") != null) {
                                    lessonMediaType = JsonUtils.JsonHelper.getJsonParser2().parse(lessonItem.toString()).getAsJsonObject().get("lessonMediaType").getAsInt();
                                }
                                if (MediaType.Companion.getByServerCode(courseMediaType) == MediaType.H5.INSTANCE || lessonMediaType == 5) {
                                    try {
                                        H5LessonBean h5LessonBean = JsonUtils.JsonHelper.getGson().fromJson(lessonItem.toString(), H5LessonBean.class);
                                        lesson = h5LessonBean;
                                        h5LessonBean.index = h5LessonBean.rank;
                                        cachedLessons.add(h5LessonBean);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        lesson = gson.fromJson(lessonItem.toString(), LessonBean.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    // Descending ranks use this response's total, so totalCount
                                    // 45, skip 16 and i 0 gives 29.
                                    if (lesson != null) {
                                        ((LessonBean) lesson).index = ((LessonBean) lesson).rank;
                                        // 将排序数字更改为有序排列，按正数正序，按倒序倒序
                                        if (view.getSortOrder() == 1) {
                                            ((LessonBean) lesson).rank = skip + i + 1;
                                        } else {
                                            ((LessonBean) lesson).rank = totalCount - i - skip;
                                        }
                                        cachedLessons.add((LessonBean) lesson);
                                    }
                                }
                            } else if (lessonType == LessonType.Chapter.INSTANCE) {
                                // 章节
                                try {
                                    lesson = gson.fromJson(lessonItem.toString(), ChapterBean.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if (lesson != null) {
                        // 成功解析
                        dataList.add(lesson);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放已缓存的课时
     *
     * @param lesson 已选课时
     */
    public void playCachedLesson(LessonBean lesson) {
        // Needs the course and a non-empty cache; otherwise the generic error toast is shown.
        CourseBean course = view.getCourse();
        if (course != null && cachedLessons != null && cachedLessons.size() > 0) {

            // If the lesson is not in the cache, audio starts at the first cached lesson.
            int idx = cachedLessons.indexOf(lesson);
            FragmentActivity activity = ((Fragment) view).getActivity();

            // The media check uses the passed lesson, and the video branch checks access on it and
            // shows it rather than a cached copy.
            if (view.getMediaType() != MediaType.VIDEO.INSTANCE.getServerCode() && !lesson.hasVideo) {
                // 音频课时
                PlaybackHelper.startCourseLesson(activity, null, course, cachedLessons, idx < 0 ? 0 : idx);

            } else {
                // 校验权限后播放
                if (!VipTools.checkAuthForInfo(activity, lesson.authInfo)) {
                    return;
                }
                view.showLesson(lesson);
            }
        } else {
            ToastUtils.messageToast(MainApplication.getInstance(), "应用内部错误，请稍后重试", Toast.LENGTH_SHORT);
        }
    }
}
