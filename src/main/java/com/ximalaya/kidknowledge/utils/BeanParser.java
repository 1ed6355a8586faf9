/*
 * Turns two kinds of paged server responses into list beans: a lesson feed read with Gson's tree
 * types and a subscription list read with org.json. Both methods read data.totalCount and
 * data.dataList and walk dataList in order. For each entry they pick a bean class from the entry's
 * numeric type, deserialize its item object with Gson and collect the result, dropping entries
 * whose type they do not handle. The two methods share no state and can be called in any order.
 */
package com.ximalaya.kidknowledge.utils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.exam.ExamBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.subscribe.ListSubscribeDataBean;
import com.ximalaya.kidknowledge.bean.subscribe.SubscribeBean;
import com.ximalaya.kidknowledge.bean.subscribe.SubscribeCourseDataBean;
import com.ximalaya.kidknowledge.bean.subscribe.SubscribeStudyListDataBean;
import com.ximalaya.kidknowledge.bean.train.ItemBean;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来解析复杂的bean的组装问题
 */
public class BeanParser {

    /**
     * 课程列表解析
     */
    @Nullable
    public static ListLessonFeedDataBean parseLessonFeed(JsonObject root) {

        // Stays null unless parsing reaches the end. A missing data object or totalCount makes a
        // later call throw a NullPointerException, which the outer catch logs, so the method
        // returns null.
        ListLessonFeedDataBean lessonBeans = null;
        try {

            JsonObject data = root.getAsJsonObject("data");// data

            int totalCount = data.get("totalCount").getAsInt();
            JsonArray dataList = data.getAsJsonArray("dataList");//dataList
            // A missing dataList gives a result whose dataList is null rather than empty. The list
            // is raw because it holds both BookBean and LessonBean objects.
            List lessonFeedBeans = dataList == null ? null : new ArrayList<>();

            if (dataList != null && dataList.size() > 0) {
                Gson gson = new Gson();
                for (int i = 0; i < dataList.size(); i++) {
                    JsonObject obj = dataList.get(i).getAsJsonObject();

                    if (obj != null) {
                        // get returns null when the type field is missing, so getAsInt throws and
                        // the whole method returns null.
                        int type = obj.get("type").getAsInt();


                        JsonObject item = obj.getAsJsonObject("item");

                        // This break leaves the for loop, not a switch. An entry with type -1 or
                        // no item stops parsing, so later entries are never read, while the beans
                        // collected before it are still returned.
                        if (type == -1 || item == null) {
                            break;
                        }
                        Object lessonBean = null;
                        // Type 2 is read as BookBean and type 3 as LessonBean. Any other type
                        // leaves lessonBean null, so the entry is skipped, and a failed conversion
                        // is logged and skips only that entry.
                        switch (type) {
                            case 2:
                                try {
                                    lessonBean = gson.fromJson(item, BookBean.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3:
                                try {
                                    lessonBean = gson.fromJson(item, LessonBean.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }

                        if (lessonBean != null) {
                            lessonFeedBeans.add(lessonBean);
                        }

                    }
                }
            }


            ListLessonFeedDataBean listLessonFeedDataBean = new ListLessonFeedDataBean();
            listLessonFeedDataBean.totalCount = totalCount;
            listLessonFeedDataBean.dataList = lessonFeedBeans;

            lessonBeans = listLessonFeedDataBean;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return lessonBeans;
    }

    /**
     * 订阅列表解析
     */
    public static ListSubscribeDataBean parseSubscribeList(JSONObject root) {
        // Stays null if a JSONException is thrown, for example by getJSONObject when a dataList
        // element is not an object. Only JSONException is caught, so other exceptions, such as the
        // NullPointerException from a missing data object, reach the caller.
        ListSubscribeDataBean listSubscribeDataBean = null;

        try {

            JSONObject data = root.optJSONObject("data");// data

            // optInt gives 0 when totalCount is missing. The same value is used as the initial
            // capacity of the list below.
            int totalCount = data.optInt("totalCount");//totalCount
            JSONArray dataList = data.optJSONArray("dataList");//dataList
            List<SubscribeBean> subscribeBeans = dataList == null ? null : new ArrayList<>(totalCount);

            if (dataList != null && dataList.length() > 0) {

                Gson gson = JsonHelper.INSTANCE.getGson();
                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject obj = dataList.getJSONObject(i);

                    if (obj != null) {
                        // optInt returns -1 for a missing type, so such an entry, like one without
                        // an item, ends the loop; entries parsed before it are kept.
                        int type = obj.optInt("type", -1);

                        JSONObject item = obj.optJSONObject("item");
                        if (type == -1 || item == null) {
                            break;
                        }
                        Object object = null;
                        // Types 6 and 13 both become SubscribeStudyListDataBean, which records 6
                        // or 13 in listType. Type 9 is replaced by the result of toExam(type, 2),
                        // while types 15 and 16 keep the plain ExamBean. Any unlisted type is
                        // dropped.
                        switch (type) {
                            case 1:
                                try {
                                    object = gson.fromJson(item.toString(), SubscribeCourseDataBean.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 6:
                                try {
                                    object = gson.fromJson(item.toString(), SubscribeStudyListDataBean.class);
                                    ((SubscribeStudyListDataBean) object).listType = 6;//多加一步列表类型
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 13:
                                try {
                                    object = gson.fromJson(item.toString(), SubscribeStudyListDataBean.class);
                                    ((SubscribeStudyListDataBean) object).listType = 13;//多加一步列表类型
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 8:
                                try {
                                    object = gson.fromJson(item.toString(), ItemBean.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 9:
                                try {
                                    object = gson.fromJson(item.toString(), ExamBean.class)
                                            .toExam(type, 2);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 15:
                            case 16:
                                try {
                                    object = gson.fromJson(item.toString(), ExamBean.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }

                        if (object != null) {//对象不为空添加到列表
                            // The wrapper keeps the entry's type next to the parsed object; for
                            // type 9 that object is the one returned by toExam.
                            SubscribeBean subscribeBean = new SubscribeBean(type, object);
                            subscribeBeans.add(subscribeBean);
                        }
                    }
                }
            }

            listSubscribeDataBean = new ListSubscribeDataBean();
            listSubscribeDataBean.totalCount = totalCount;
            listSubscribeDataBean.dataList = subscribeBeans;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listSubscribeDataBean;
    }
}
