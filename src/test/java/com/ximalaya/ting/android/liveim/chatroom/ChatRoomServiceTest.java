/*
 * Tests the chat room service through the app's IM client against a local chat server, which is
 * started fresh before each test and stopped after it. Members come from join, which points a new
 * client at the server's login address, joins room 77 with a token built from the user id, and
 * runs the main looper until the join callback reports. send and collector send messages and
 * gather them. The tests cover three cases: a dropped connection reconnects and still receives
 * messages, a protobuf message with an unknown client type keeps its text, and a second join made
 * while the first is still logging in lets the first succeed.
 */
package com.ximalaya.ting.android.liveim.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import RM.XChat.ChatMsg;

import com.squareup.wire.Message;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.backend.LocalChatServer;
import com.ximalaya.ting.android.liveim.base.callback.IJoinChatRoomCallback;
import com.ximalaya.ting.android.liveim.base.callback.ISendCallback;
import com.ximalaya.ting.android.liveim.base.model.JoinChatRoomConfig;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.CacheMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.CustomMessage;
import com.ximalaya.ting.android.liveim.client.XmLiveChatClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The chat room through the app's IM client against the local chat server: a dropped connection joins again. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomServiceTest {
    /**
     * Every member joined here uses this room id, so members made through the public join meet
     * each other in the same room.
     */
    private static final long ROOM = 77;

    /**
     * Each test gets its own server, so no connection or room state carries from one test to the
     * next.
     */
    private LocalChatServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalChatServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void droppedConnectionJoinsAgain() {
        // join waits for the success callback, so both members are fully in the room before the
        // drop. Only the second member gets the listener, so bobReceived holds just what reaches
        // the side that reconnects.
        IChatRoomService alice = join(1001, "alice");
        IChatRoomService bob = join(1002, "bob");
        List<ChatMessage> bobReceived = new CopyOnWriteArrayList<>();
        bob.addMessageListener(collector(bobReceived));

        // The test first waits until the drop is seen as a disconnect. Without that step, the wait
        // for isConnected below could pass on the old connection before it closed.
        server.dropConnections(1002);
        waitFor(() -> !bob.isConnected());
        // Each round lets 200 ms of the looper's clock pass, so a reconnect that was scheduled
        // with a delay comes due. With a step of 0, idling runs only work that is already due.
        waitFor(() -> bob.isConnected(), 200);
        // The message is sent only after the reconnect, so receiving it shows that the rejoined
        // connection is back in the room.
        send(alice, "after the drop");
        waitFor(() -> !bobReceived.isEmpty(), 200);
        assertEquals("after the drop", bobReceived.get(0).mMsgContent);
    }

    @Test
    public void aMessageFromANewerClientTypeKeepsItsText() throws Exception {
        // client type 4 is one this version does not know (it knows 0-3): field 7, varint 4
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes appended after the encoded message are read as one more field of the same
        // message.
        bytes.write(ChatMsg.ADAPTER.encode(new ChatMsg.Builder().msgId(5L).content("from a new client").build()));
        bytes.write(new byte[]{0x38, 0x04});
        ChatMsg msg = ChatMsg.ADAPTER.decode(bytes.toByteArray());
        assertEquals("from a new client", msg.content);
        // The unknown value leaves clientType null instead of failing the decode, and the content
        // decoded before it is unaffected.
        assertNull(msg.clientType);
    }

    @Test
    public void aSecondJoinWhileTheFirstLogsInLetsTheFirstFinish() {
        // The client is built by hand instead of through join, because join blocks until its join
        // finishes and the second join here must start while the first is still pending.
        IChatRoomService service = new XmLiveChatClient(RuntimeEnvironment.getApplication()).getService(IChatRoomService.class);
        service.urlForLogin(server.loginUrl(), null);
        JoinChatRoomConfig config = new JoinChatRoomConfig();
        config.appId = 10020;
        config.roomId = ROOM;
        config.userId = 1001;
        config.token = "token-1001";
        List<String> first = new CopyOnWriteArrayList<>();
        service.joinChatRoom(config, joinResult(first));
        // Moves the shadow clock on by 1 ms without running the looper, so the second join happens
        // at a later clock time while the first has not yet reported.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // The second join's result is collected but not checked; only the first join has to end in
        // "ok".
        service.joinChatRoom(config, joinResult(new CopyOnWriteArrayList<>()));
        waitFor(() -> !first.isEmpty());
        assertEquals("ok", first.get(0));
    }

    private IChatRoomService join(long userId, String nickname) {
        return join(server.loginUrl(), userId, nickname);
    }

    /** A member in room 77 through the app's IM client at the login address (the chat room screen's other member too). */
    public static IChatRoomService join(String loginUrl, long userId, String nickname) {
        // Each member gets its own client instance, so two members in one test hold two separate
        // connections to the server.
        IChatRoomService service = new XmLiveChatClient(RuntimeEnvironment.getApplication()).getService(IChatRoomService.class);
        // Points this client at the given login address before the join below.
        service.urlForLogin(loginUrl, null);
        JoinChatRoomConfig config = new JoinChatRoomConfig();
        config.appId = 10020;
        config.roomId = ROOM;
        config.userId = userId;
        config.nickname = nickname;
        // The token is derived from the user id: for example, user 1001 sends "token-1001", the
        // same token the hand-built join above uses.
        config.token = "token-" + userId;
        List<String> joined = new CopyOnWriteArrayList<>();
        service.joinChatRoom(config, joinResult(joined));
        // Runs the main looper until the callback fires. An error result then fails the assertion
        // below, showing its code and message.
        waitFor(() -> !joined.isEmpty());
        assertEquals("ok", joined.get(0));
        return service;
    }

    /**
     * Records each callback as a string in the given list: "ok" on success, otherwise "error"
     * followed by the code and message. Callers can then wait for the list to become non-empty and
     * compare its first entry.
     */
    private static IJoinChatRoomCallback joinResult(List<String> result) {
        return new IJoinChatRoomCallback() {
            @Override
            public void onJoinSuccess() {
                result.add("ok");
            }

            @Override
            public void onJoinError(int code, String message) {
                result.add("error " + code + " " + message);
            }
        };
    }

    /**
     * Waits only until the send callback has reported. Callers that need the message delivered
     * wait separately on a listener's list.
     */
    private static List<String> send(IChatRoomService service, String text) {
        List<String> result = new CopyOnWriteArrayList<>();
        service.sendTextMessage(text, new ISendCallback() {
            @Override
            public void onSendSuccess() {
                result.add("ok");
            }

            @Override
            public void onSendError(int code, String message) {
                result.add("error " + code + " " + message);
            }
        });
        waitFor(() -> !result.isEmpty());
        return result;
    }

    /**
     * Collects plain chat messages only; custom, cached and pushed messages are ignored. Callers
     * pass a CopyOnWriteArrayList, which can be read while the callbacks add to it.
     */
    public static IChatMessageListener collector(List<ChatMessage> received) {
        return new IChatMessageListener() {
            @Override
            public void onChatMessage(ChatMessage msg) {
                received.add(msg);
            }

            @Override
            public void onCustomMessage(CustomMessage msg) {
            }

            @Override
            public void onCacheMessage(CacheMessage message) {
            }

            @Override
            public void onGetPushChatMsg(Message message, String messageName) {
            }
        };
    }

    /** Runs the main looper (where the client delivers its results) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 0);
    }

    /** As waitFor, letting clockStepMillis of the looper's clock pass each round (for delayed retries). */
    private static void waitFor(BooleanSupplier condition, long clockStepMillis) {
        // Screens.waitFor decides how long polling continues. A false result fails the test with
        // "timed out".
        assertTrue("timed out", Screens.waitFor(() -> {
            ShadowLooper.idleMainLooper(clockStepMillis, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        }));
    }
}
