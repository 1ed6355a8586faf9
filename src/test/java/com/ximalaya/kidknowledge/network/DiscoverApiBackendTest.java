package com.ximalaya.kidknowledge.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.course.PraiseUser;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The requests of the course album and search screens, through the app's ApiService (built by its ApiClient), against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverApiBackendTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();
    private static ApiService api;

    @Before
    public void makeApi() {
        api = new ApiClient("http://unused.example/", "http://unused.example/").getRetrofit().create(ApiService.class);
    }

    private static List<Long> lessonIds(JsonObject answer) {
        List<Long> ids = new ArrayList<>();
        for (com.google.gson.JsonElement row : answer.getAsJsonObject("data").getAsJsonArray("dataList")) {
            assertEquals(3, row.getAsJsonObject().get("type").getAsInt());
            ids.add(row.getAsJsonObject().getAsJsonObject("item").get("lessonId").getAsLong());
        }
        return ids;
    }

    @Test
    public void courseLessonsComeInOrderAndDescendingSortReversesThem() {
        List<Long> ascending = lessonIds(api.listCourseItems(201, 0, 20, 1).blockingFirst());
        List<Long> descending = lessonIds(api.listCourseItems(201, 0, 20, 0).blockingFirst());
        assertEquals(List.of(3001L, 3002L), ascending);
        Collections.reverse(descending);
        assertEquals(ascending, descending);
        assertEquals(List.of(3002L), lessonIds(api.listCourseItems(201, 1, 1, 1).blockingFirst()));
    }

    @Test
    public void searchAnswersByTypeForTheKeyword() {
        JsonArray courses = api.complexSearch(3, "lead", 0, 20).blockingGet().getAsJsonArray("data");
        assertEquals(1, courses.size());
        JsonObject courseList = courses.get(0).getAsJsonObject();
        assertEquals(1, courseList.get("type").getAsInt());
        assertEquals("Team leadership basics", courseList.getAsJsonObject("item").getAsJsonArray("dataList")
                .get(0).getAsJsonObject().getAsJsonObject("item").get("title").getAsString());

        JsonArray all = api.complexSearch(null, "sell", 0, 20).blockingGet().getAsJsonArray("data");
        assertEquals(2, all.size());
        assertEquals(1, all.get(0).getAsJsonObject().getAsJsonObject("item").get("totalCount").getAsInt());
        assertEquals(2, all.get(1).getAsJsonObject().get("type").getAsInt());
        assertEquals(1, all.get(1).getAsJsonObject().getAsJsonObject("item").get("totalCount").getAsInt());

        JsonArray none = api.complexSearch(null, "astronomy", 0, 20).blockingGet().getAsJsonArray("data");
        assertEquals(0, none.get(0).getAsJsonObject().getAsJsonObject("item").get("totalCount").getAsInt());
        assertEquals(0, api.complexSearch(null, " ", 0, 20).blockingGet().getAsJsonArray("data").size());
    }

    @Test
    public void hotWordsAndPraiseUsersAreServed() {
        assertTrue(api.getSearchConfig().blockingGet().data.hotWords.contains("leadership"));
        java.util.Map<String, Integer> params = new java.util.HashMap<>();
        params.put("courseId", 201);
        PraiseUser praise = api.listLikeUsers(params).blockingGet();
        assertEquals(1, praise.data.totalCount);
        assertEquals("Zhao Gang", praise.data.dataList.get(0).nickname);
    }

    @Test
    public void bookListShowsItsBooksAndSubscribingNeedsALogin() {
        com.ximalaya.kidknowledge.bean.studyList.StudyListBean books = api.getStudyListItems(1101, 0, 20).blockingGet();
        assertEquals(2, books.data.totalCount);
        assertEquals("Selling with purpose", books.data.getBookBeanList().get(1).title);
        assertEquals(false, api.getStudyListDetailBean(1101).blockingGet().data.subRel);
        assertEquals(-10, api.subscribeStudyList(1101).blockingGet().ret);
    }
}
