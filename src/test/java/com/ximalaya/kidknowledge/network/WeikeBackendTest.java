package com.ximalaya.kidknowledge.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.Screens;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Course creation through the app's ApiService and its session, signed in as the password page does, against the
 * local backend.
 */
@RunWith(RobolectricTestRunner.class)
public class WeikeBackendTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();
    private ApiService api;

    @Before
    public void logIn() {
        Screens.signIn("13800000001", "pass1234");
        api = QxtRetrofitManager.Companion.getInstance().getServerApi();
    }

    private JsonArray list(int type) {
        JsonObject answer = api.listMyCourses(type, 0, 10).blockingGet();
        assertEquals(0, answer.get("ret").getAsInt());
        return answer.getAsJsonObject("data").getAsJsonArray("dataList");
    }

    private String upload(MultipartBody.Part part, boolean audio) {
        JsonObject answer = audio ? api.uploadAudio(part, RequestBody.create(MediaType.parse("text/plain"), "1")).blockingGet()
                : api.uploadPicture(part).blockingGet();
        assertEquals(0, answer.get("ret").getAsInt());
        return answer.getAsJsonArray("data").get(0).getAsJsonObject().get("originUrl").getAsString();
    }

    private static MultipartBody.Part part(String name, byte[] bytes) {
        return MultipartBody.Part.createFormData(name, name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
    }

    @Test
    public void courseWithPptAndVoiceIsUnpublishedUntilPublishedThenListed() throws Exception {
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        String cover = upload(part("cover.jpg", picture), false);
        assertArrayEquals(picture, new OkHttpClient().newCall(new Request.Builder().url(cover).build()).execute().body().bytes());

        JsonObject created = api.createWeike("{\"title\":\"Giving feedback\",\"subTitle\":\"in five minutes\","
                + "\"cover\":\"" + cover + "\",\"intro\":\"How to\",\"tagIds\":[11,12]}").blockingGet();
        assertEquals(0, created.get("ret").getAsInt());
        long courseId = created.getAsJsonObject("data").get("courseId").getAsLong();

        String page1 = upload(part("p1.jpg", picture), false);
        String page2 = upload(part("p2.jpg", picture), false);
        JsonArray pages = api.addCoursewareItems(courseId, "[\"" + page1 + "\",\"" + page2 + "\"]").blockingGet().getAsJsonArray("data");
        long firstPage = pages.get(0).getAsJsonObject().get("itemId").getAsLong();
        String voice = upload(part("voice.aac", new byte[]{0, 1, 0, 1}), true);
        JsonObject added = api.addWeikeItem("{\"courseId\":" + courseId + ",\"itemType\":3,\"itemUrl\":\"" + voice
                + "\",\"duration\":3,\"rank\":1,\"coursewareItemId\":" + firstPage + "}").blockingGet();
        assertEquals(0, added.get("ret").getAsInt());

        JsonObject ppt = api.listCoursewareItems(courseId, 1).blockingGet().getAsJsonObject("data");
        assertEquals(2, ppt.getAsJsonArray("coursewareItems").size());
        assertEquals(firstPage, ppt.getAsJsonArray("items").get(0).getAsJsonObject().get("coursewareItemId").getAsLong());
        JsonObject item = api.listWeikeItems(courseId, 0, 10).blockingGet().getAsJsonObject("data")
                .getAsJsonArray("dataList").get(0).getAsJsonObject();
        assertEquals(voice, item.get("url").getAsString());

        JsonArray unpublished = list(0);
        assertEquals(courseId, unpublished.get(0).getAsJsonObject().get("courseId").getAsLong());
        assertEquals(cover, unpublished.get(0).getAsJsonObject().get("smallCover").getAsString());
        int publishedBefore = list(1).size();

        JsonObject published = api.updateShelfStatus(courseId, 1).blockingGet();
        assertEquals(1, published.getAsJsonObject("data").get("corpCourseStatus").getAsInt());
        JsonArray listed = list(1);
        assertEquals(publishedBefore + 1, listed.size());
        assertEquals("Giving feedback", listed.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(3, listed.get(0).getAsJsonObject().get("duration").getAsInt());

        assertEquals(0, api.deleteWeike(courseId).blockingGet().get("ret").getAsInt());
        assertEquals(publishedBefore, list(1).size());
    }

    @Test
    public void courseWithoutTitleIsRefused() {
        JsonObject refused = api.createWeike("{\"title\":\"  \",\"tagIds\":[11]}").blockingGet();
        assertEquals(-3, refused.get("ret").getAsInt());
        assertEquals("课程标题不能为空", refused.get("msg").getAsString());
    }
}
