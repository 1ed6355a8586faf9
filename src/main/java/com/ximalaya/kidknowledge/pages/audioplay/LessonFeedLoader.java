/*
 * Loads one page of a course's lessons around the lesson now playing and adds them to the playback
 * queue. loadCourseLessons first fetches the current lesson's detail to get the course and its
 * update count, derives a 20-per-page page number from the play position and sort order, then
 * calls fetchLessons. fetchLessons runs the request on the IO scheduler and delivers the JSON to
 * handleResponse on the main thread. When "ret" is 0 the page is parsed into the shared lessons
 * field, converted into tracks with the stored course, and appended to the play list, so the
 * detail step must have set course first.
 */
package com.ximalaya.kidknowledge.pages.audioplay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.Chapter.ChapterBean;
import com.ximalaya.kidknowledge.bean.LessonType;
import com.ximalaya.kidknowledge.bean.MediaType;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.track.TrackConverter;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonFeedLoader {

    /**
     * Private "MAIN" preferences; each parsed page writes the server's raw total count under
     * COURSE_TOTAL.
     */
    private SharedPreferences preferences;
    private AudioPlayPresenter dataSource;
    /**
     * Cleared and refilled by each non-empty page, so it holds only the most recent page's
     * playable lessons and never accumulates across requests.
     */
    private List<LessonBean> lessons;
    /**
     * Set from the lesson detail and read when the parsed lessons are converted into tracks.
     */
    private CourseBean course;

    public LessonFeedLoader() {
        preferences = MainApplication.getInstance().getSharedPreferences("MAIN", Activity.MODE_PRIVATE);
        dataSource = new AudioPlayPresenter();
    }

    /**
     * order is forwarded unchanged to the list request; with 1 the page is found from playOrder
     * directly, with any other value playOrder is first counted back from the course's update
     * count.
     */
    public void loadCourseLessons(final long currentId, final long courseId, final int playOrder, final int order) {
        //请求详情，为了获取更新数
        dataSource.setCurrentId(currentId);
        // The page can only be computed once the detail arrives, because the reverse case needs
        // the course's update count.
        dataSource.loadLessonDetail(currentId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                handleLessonDetail((LessonDetailDataBean) data);
            }

            public void handleLessonDetail(LessonDetailDataBean lessonDetailDataBean) {
                if (lessonDetailDataBean != null) {
                    course = lessonDetailDataBean.course;
                    // Used only for the reverse-order position; in the order 1 branch it has no
                    // effect.
                    int totalCount = lessonDetailDataBean.course.updateCount;
                    int pageNo;
                    // The page (of 20, from 1) that holds the position after playOrder's, so loading
                    // continues after it: 20 gives page 2, 5 gives page 1.
                    if (order == 1) {
                        //算到Oder在哪个页码里
                        pageNo = playOrder / 20 + 1;
                    } else {
                        // Reverse position first. With totalCount 53 and playOrder 10 it is 44,
                        // so page 3.
                        pageNo = (totalCount - playOrder + 1) / 20 + 1;
                    }
                    // courseId comes from the caller, not from the detail, and the same order
                    // value picks the server's sort.
                    fetchLessons(courseId, pageNo, order);
                } else onError(-1, "内容为空");
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * If no Retrofit manager exists, createLessonRequest returns null and no request is made;
     * stream failures go to ignoreError, which does nothing.
     */
    public void fetchLessons(long courseId, int pageNo, int order) {
        Observable<JsonObject> lessons = createLessonRequest(courseId, pageNo, order);
        if (lessons != null)
            lessons.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LessonFeedLoader.this::handleResponse, LessonFeedLoader::ignoreError);
    }

    //组装数据
    private void handleResponse(JsonObject jsonObject) throws Exception {
        String json = jsonObject.toString();
        // Throwing inside the RxJava success consumer hands the exception to the error consumer,
        // here ignoreError.
        if (TextUtils.isEmpty(json)) throw ServiceException.fromCode(-1);
        try {
            JSONObject obj = new JSONObject(json);
            // A missing "ret" defaults to -1, so the page is then dropped without touching the
            // play list.
            int ret = obj.optInt("ret", -1);
            if (ret == 0) {
                // Called for its side effect of refilling lessons; chapters and skipped items
                // never reach that list.
                parseLessonFeed(obj);
                List items = TrackConverter.lessonsToTracks(course, lessons, 0).first;
                PlaybackHelper.addToPlayList(items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is reported as the same code -1 as an empty body.
            throw ServiceException.fromCode(-1);
        }
    }

    /**
     * The page size 20 has to match the divisor used to compute pageNo in loadCourseLessons.
     */
    private static Observable<JsonObject> createLessonRequest(long courseId, int pageNo, int order) {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null)
            return manager.getServerApi().getLessonList(courseId, pageNo, 20, order);
        return null;
    }

    /**
     * Any exception, such as a missing "data" object, is printed and makes the method return null.
     * The reported total is the server total minus unknown item types: with totalCount 10 and one
     * item of an unrecognised type, the result holds 9. An empty or absent dataList leaves lessons
     * untouched.
     */
    private ListLessonFeedDataBean parseLessonFeed(JSONObject obj) {
        ListLessonFeedDataBean lessonDataBean = null;
        try {
            JSONObject data = obj.optJSONObject("data");
            int totalCount = data.optInt("totalCount");
            // Stored before invalid items are subtracted, so the preference keeps the server's
            // figure.
            preferences.edit().putInt("COURSE_TOTAL", totalCount).apply();

            JSONArray arr = data.optJSONArray("dataList");
            List viewTypeDataList = new ArrayList<>();
            int invalidCount = 0;
            if (arr != null && arr.length() > 0) {
                Gson gson = JsonUtils.JsonHelper.getGson();
                if (lessons == null) {
                    lessons = new ArrayList<>();
                }
                // Clearing happens only when the page has items, so an empty page leaves the
                // previous lessons in place.
                lessons.clear();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonItem = arr.getJSONObject(i);
                    Object viewTypeData = null;
                    if (jsonItem != null) {

                        // A missing type becomes -1, which getByServerCode may not map, in which
                        // case the item counts as invalid.
                        int typeInt = jsonItem.optInt("type", -1);
                        LessonType type = LessonType.Companion.getByServerCode(typeInt);
                        JSONObject item = jsonItem.optJSONObject("item");

                        if (type != null) {
                            if (type == LessonType.Lesson.INSTANCE) {
                                // courseMediaType is required: if it is absent, get returns null,
                                // getAsInt throws, and the outer catch abandons the rest of the
                                // page.
                                int courseMediaType = JsonUtils.JsonHelper.getJsonParser2().parse(item.toString()).getAsJsonObject().get("courseMediaType").getAsInt();
                                int lessonMediaType = 0;
                                JsonElement lessonMediaTypeElement = JsonUtils.JsonHelper.getJsonParser2().parse(item.toString()).getAsJsonObject().get("lessonMediaType");
                                // lessonMediaType is optional and stays 0 when absent.
                                if (lessonMediaTypeElement != null) {
                                    lessonMediaType = JsonUtils.JsonHelper.getJsonParser2().parse(item.toString()).getAsJsonObject().get("lessonMediaType").getAsInt();
                                }

                                // Lessons matching either media condition are skipped without
                                // being counted as invalid, so they still count toward totalCount.
                                if (MediaType.Companion.getByServerCode(courseMediaType) == MediaType.H5.INSTANCE
                                        || lessonMediaType == 5
                                ) {
                                    viewTypeData = null;
                                } else {
                                    try {
                                        // A lesson that Gson cannot bind leaves viewTypeData null
                                        // and is silently skipped.
                                        viewTypeData = gson.fromJson(item.toString(), LessonBean.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (viewTypeData != null) {
                                    LessonBean lesson = (LessonBean) viewTypeData;
                                    lessons.add(lesson);
                                }

                            } else if (type == LessonType.Chapter.INSTANCE) {
                                // Chapters go only into the view-type list, never into lessons.
                                try {
                                    viewTypeData = gson.fromJson(item.toString(), ChapterBean.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                invalidCount++;
                            }
                        } else {
                            // A null array entry reaches neither branch, so it is neither kept nor
                            // counted as invalid.
                            invalidCount++;
                        }
                    }
                    if (viewTypeData != null) {
                        viewTypeDataList.add(viewTypeData);
                    }
                }
            }
            lessonDataBean = new ListLessonFeedDataBean();
            lessonDataBean.totalCount = totalCount - invalidCount;
            lessonDataBean.dataList = viewTypeDataList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lessonDataBean;
    }

    private static void ignoreError(Throwable e) throws Exception {

    }
}
