package com.ximalaya.kidknowledge.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.chat.BanInfo;
import com.ximalaya.kidknowledge.bean.chat.ChatDetail;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;


/** The chat room's live endpoints of the app's ApiService, as assistant 1002, against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class LiveApiBackendTest {
    @Rule
    public final Screens.Backend backend = Screens.backend().signedIn("13800000002", "secret42");
    private ApiService api;

    @Before
    public void makeApi() {
        api = QxtRetrofitManager.Companion.getInstance().getServerApi();
    }

    @Test
    public void liveDetailTellsAnUpcomingLiveFromARunningOne() {
        ChatDetail running = api.getLiveDetail(14).blockingGet();
        assertEquals(2, running.data.status);
        assertEquals(0, running.data.remainingTime);
        assertEquals(77L, (long) running.data.roomId);

        ChatDetail upcoming = api.getLiveDetail(15).blockingGet();
        assertEquals(1, upcoming.data.status);
        assertTrue(upcoming.data.remainingTime > 0);
        assertFalse(upcoming.data.subRel);
    }

    @Test
    public void bannedUserIsListedUntilLetSpeakAgain() {
        Map<String, Long> ban = new HashMap<>();
        ban.put("liveId", 14L);
        ban.put("uid", 1001L);
        assertEquals(0, api.banTalk(ban).blockingGet().ret);

        assertTrue(api.getUserBanStatus(14, 1001).blockingGet().get("data").getAsBoolean());
        assertFalse(api.getUserBanStatus(14, 1002).blockingGet().get("data").getAsBoolean());
        BanInfo info = api.getLiveBanInfo(14).blockingGet();
        assertEquals(1, info.data.users.size());
        assertEquals(1001, info.data.users.get(0).uid);

        assertEquals(0, api.unbanTalk(ban).blockingGet().ret);
        assertFalse(api.getUserBanStatus(14, 1001).blockingGet().get("data").getAsBoolean());
    }

    @Test
    public void bookingAnUpcomingLiveShowsInItsDetailAndGivesTheFollowTicket() {
        assertFalse(api.getLiveDetail(15).blockingGet().data.subRel);

        assertEquals(0, api.postChatAction(15, 18).blockingGet().ret);

        assertTrue(api.getLiveDetail(15).blockingGet().data.subRel);
        assertFalse(api.getLiveDetail(14).blockingGet().data.subRel);
        assertEquals("live-booking", api.getChatTicket().blockingGet().getAsJsonObject("data").get("ticket").getAsString());
    }
}
