package com.ximalaya.kidknowledge.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.collection.CollectionBean;
import com.ximalaya.kidknowledge.pages.mine.adapter.MineItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;



/** The mine screens' endpoints of the app's ApiService, logged in as user 1001, against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class MineApiBackendTest {
    @Rule
    public final Screens.Backend backend = Screens.backend().signedIn("13800000001", "pass1234");
    private ApiService api;

    @Before
    public void makeApi() {
        api = QxtRetrofitManager.Companion.getInstance().getServerApi();
    }

    @Test
    public void collectThenCancelChangesTheCollectionList() {
        assertEquals(2, api.listCollects(1, 1, 0, 10).blockingGet().data.totalCount);
        assertEquals(0, api.addCollectBean(205, 1).blockingGet().ret);
        CollectionBean after = api.listCollects(1, 1, 0, 10).blockingGet();
        assertEquals(3, after.data.totalCount);
        assertEquals("Time management", after.data.dataList.get(0).item.title);
        assertEquals("Giving feedback", after.data.dataList.get(2).item.lastUpdate.title);

        assertEquals(0, api.cancelCollect(201, 1).blockingGet().ret);
        CollectionBean cancelled = api.listCollects(1, 1, 0, 10).blockingGet();
        assertEquals(2, cancelled.data.totalCount);
        assertEquals(203, cancelled.data.dataList.get(1).item.courseId);
        assertTrue(api.cancelCollect(201, 1).blockingGet().ret != 0);
    }

    @Test
    public void replyLikeAndDeleteChangeTheCommentList() {
        JsonObject reply = api.addComment(1, 201, "Thanks!", 902L).blockingGet();
        long replyId = reply.getAsJsonObject("data").get("commentId").getAsLong();
        assertEquals(0, api.likeItem("901", 2, null).blockingGet().ret);

        JsonArray comments = api.listComments(1, 201, 0, 10).blockingGet().getAsJsonObject("data").getAsJsonArray("dataList");
        assertEquals(2, comments.size());
        JsonObject first = comments.get(0).getAsJsonObject();
        assertEquals(1, first.get("likedCount").getAsInt());
        assertTrue(first.get("likeRel").getAsBoolean());
        assertFalse(first.get("isCanDelete").getAsBoolean());
        JsonObject second = comments.get(1).getAsJsonObject();
        assertEquals(1, second.get("replyCount").getAsInt());
        assertEquals("Lin Mei", second.getAsJsonArray("replys").get(0).getAsJsonObject()
                .getAsJsonObject("parentUser").get("nickname").getAsString());

        JsonArray replies = api.listReplies(1, 201, 902, 0, 10).blockingFirst().getAsJsonObject("data").getAsJsonArray("dataList");
        assertEquals(1, replies.size());
        assertEquals("Thanks!", replies.get(0).getAsJsonObject().get("content").getAsString());

        assertTrue(api.deleteComment(1, 201, 901).blockingGet().get("ret").getAsInt() != 0);
        assertEquals(0, api.deleteComment(1, 201, replyId).blockingGet().get("ret").getAsInt());
        assertEquals(0, api.deleteComment(1, 201, 902).blockingGet().get("ret").getAsInt());
        JsonArray left = api.listComments(1, 201, 0, 10).blockingGet().getAsJsonObject("data").getAsJsonArray("dataList");
        assertEquals(1, left.size());
        assertEquals(901, left.get(0).getAsJsonObject().get("commentId").getAsLong());
    }

    @Test
    public void rankListsOrderByPlays() {
        com.alibaba.fastjson.JSONObject ranks = api.listRecommendBooks("1,2", 0, 50).blockingGet();
        com.alibaba.fastjson.JSONArray lists = ranks.getJSONArray("data");
        assertEquals(2, lists.size());
        com.alibaba.fastjson.JSONArray courses = lists.getJSONObject(0).getJSONObject("data").getJSONArray("dataList");
        assertEquals(6, courses.size());
        assertEquals("Time management", courses.getJSONObject(0).getJSONObject("item").getString("title"));
    }

    @Test
    public void mineConfigsAndStudyHistoryComeFromTheStoredUser() {
        MineItem configs = api.getMineConfigs().blockingGet();
        assertEquals(3, configs.getData().size());
        assertEquals(4, configs.getData().get(0).getSubConfigs().size());

        com.alibaba.fastjson.JSONObject history = api.listPlayRecords(0, 20).blockingGet();
        com.alibaba.fastjson.JSONArray rows = history.getJSONObject("data").getJSONArray("dataList");
        assertEquals(4, rows.size());
        assertEquals("Consultative selling", rows.getJSONObject(1).getJSONObject("item").getString("title"));
        assertEquals(40, rows.getJSONObject(1).getJSONObject("item").getIntValue("progress"));
        assertEquals(2, rows.getJSONObject(3).getIntValue("type"));
    }
}
