package com.ximalaya.kidknowledge.pages.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import RM.Base.MsgType;
import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.app.AppConfigProvider;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.video.VideoPlayerControl;
import com.ximalaya.ting.android.configurecenter.ConfigCenter;
import com.ximalaya.ting.android.liveim.base.callback.ISendCallback;
import com.ximalaya.ting.android.liveim.chatroom.ChatRoomServiceTest;
import com.ximalaya.ting.android.liveim.chatroom.IChatRoomService;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;
import com.ximalaya.ting.android.liveim.chatroom.message.SendTextMessage;
import com.ximalaya.ting.android.liveim.entity.ImMessage;
import com.ximalaya.ting.android.liveim.entity.ImUserInfo;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * From the live's id on the chat entry screen, through the live detail, into the room: what the member types in the
 * discussion tab goes over the IM connection to the other member of the room, and what the other member says shows there;
 * the lecturer tab takes no input from a member who is none of the live's assistants.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();
    private Application app;

    @Before
    public void signInAndLoadTheConstants() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
        Screens.signIn("13800000001", "pass1234");
        // the config center as the start brings it up once the service agreement is accepted; the main screen then
        // fetches the constants
        ConfigCenter.getInstance().init(app, new AppConfigProvider(app));
        ConfigCenter.getInstance().setPriority(4);
        ConfigCenter.getInstance().fetchConfigs(app, "constants");
        assertTrue(Screens.waitFor(() -> ConfigCenter.getInstance().getString("constants", "liveChatLoginPath", null) != null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void discussionMessagesGoBothWaysThroughTheRoom() {
        ChatRoomActivity room = enterRoom();
        // the live's assistants, loaded on entry, don't hold this member: the lecturer tab offers no input
        View lecturerInput = room.getLecturerFragment().getView().findViewById(R.id.bottom_chat);
        assertTrue(Screens.waitFor(() -> lecturerInput.getVisibility() == View.GONE));
        // no message has come below the list's end, so there is no 新消息 to jump to
        assertFalse("新消息 shows", Screens.texts(room.getLecturerFragment().getView()).contains("新消息"));

        List<ChatMessage> heard = new CopyOnWriteArrayList<>();
        // The lecturer (1002) in the same room, at the login address the constants give.
        IChatRoomService other = ChatRoomServiceTest.join(ConfigCenter.getInstance().getString("constants", "liveChatLoginHostProduct", null)
                + ConfigCenter.getInstance().getString("constants", "liveChatLoginPath", null), 1002, "Zhao Gang");
        other.addMessageListener(ChatRoomServiceTest.collector(heard));
        TextView members = room.findViewById(R.id.number_persion);
        assertTrue("the room's count of its two members", Screens.waitFor(() -> "2人".contentEquals(members.getText())));
        DiscussionFragment discussion = openDiscussion(room);
        ((EditText) discussion.getView().findViewById(R.id.send_message)).setText("Will the slides be shared?");
        Screens.tap(discussion.getView().findViewById(R.id.tv_send_message));
        assertTrue(Screens.waitFor(() -> !heard.isEmpty()));
        assertEquals("Will the slides be shared?", heard.get(0).mMsgContent);
        assertEquals(1001, heard.get(0).getSenderUid());
        assertTrue(Screens.waitFor(() -> "Will the slides be shared?".equals(text(lastOf(discussion.messages)))));
        // the member's own message ends at the right edge of the tab's page, which is as wide as the screen
        int[] at = new int[2];
        int[] page = new int[2];
        TextView own = Screens.find(discussion.getView(), "Will the slides be shared?");
        own.getLocationOnScreen(at);
        discussion.getView().getLocationOnScreen(page);
        assertEquals(room.getWindow().getDecorView().getWidth(), discussion.getView().getWidth());
        assertEquals(page[0] + discussion.getView().getWidth(), at[0] + own.getWidth());

        SendTextMessage answer = new SendTextMessage();
        answer.mSender = new ImUserInfo();
        answer.mSender.uid = 1002;
        answer.mSender.nickName = "Zhao Gang";
        answer.mMsgType = MsgType.Message_TYPE_TXT.getValue();
        answer.mMsgContent = "Yes, after the session";
        answer.mExtend = "{\"role\":2, \"type\":1}";
        other.sendChatTextMessage(answer, new ISendCallback() {
            @Override
            public void onSendSuccess() {
            }

            @Override
            public void onSendError(int code, String message) {
            }
        });
        assertTrue(Screens.waitFor(() -> "Yes, after the session".equals(text(lastOf(discussion.messages)))));
        assertEquals(1002, ((ChatMessage) lastOf(discussion.messages)).getSenderUid());
    }

    @Test
    public void bannedMembersMessageIsRefusedAndStaysInTheInput() {
        ChatRoomActivity room = enterRoom();
        Map<String, Long> ban = new HashMap<>();
        ban.put("liveId", 14L);
        ban.put("uid", 1001L);
        QxtRetrofitManager.Companion.getInstance().getApiService().banTalk(ban).blockingGet();
        DiscussionFragment discussion = openDiscussion(room);
        int shown = discussion.messages.size();

        EditText input = discussion.getView().findViewById(R.id.send_message);
        input.setText("Can I ask now?");
        Screens.tap(discussion.getView().findViewById(R.id.tv_send_message));

        assertTrue(Screens.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("您暂时不能发言哦", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, discussion.messages.size());
        assertEquals("Can I ask now?", input.getText().toString());
        QxtRetrofitManager.Companion.getInstance().getApiService().unbanTalk(ban).blockingGet();
    }

    /** A member's text message that carries no extend (a client may set none) is routed to the discussion. */
    @Test
    public void aMessageWithoutExtendShowsInTheDiscussion() {
        ChatRoomActivity room = enterRoom();
        IChatRoomService other = ChatRoomServiceTest.join(ConfigCenter.getInstance().getString("constants", "liveChatLoginHostProduct", null)
                + ConfigCenter.getInstance().getString("constants", "liveChatLoginPath", null), 1002, "Zhao Gang");
        TextView members = room.findViewById(R.id.number_persion);
        assertTrue(Screens.waitFor(() -> "2人".contentEquals(members.getText())));
        DiscussionFragment discussion = openDiscussion(room);

        SendTextMessage plain = new SendTextMessage();
        plain.mSender = new ImUserInfo();
        plain.mSender.uid = 1002;
        plain.mSender.nickName = "Zhao Gang";
        plain.mMsgType = MsgType.Message_TYPE_TXT.getValue();
        plain.mMsgContent = "Is there a recording?";
        other.sendChatTextMessage(plain, new ISendCallback() {
            @Override
            public void onSendSuccess() {
            }

            @Override
            public void onSendError(int code, String message) {
            }
        });
        assertTrue(Screens.waitFor(() -> "Is there a recording?".equals(text(lastOf(discussion.messages)))));
    }

    /** Shared once the live's detail has come, the room is shared under the live's title. */
    @Test
    public void theRoomIsSharedUnderTheLivesTitle() {
        ChatRoomActivity room = enterRoom();
        assertTrue(Screens.waitFor(() -> room.getChatDetail() != null));
        assertEquals("Onboarding live: the sales process", room.getShareTitle());
    }

    /** The room presenter's picture upload sends the file at the path it is given. */
    @Test
    public void thePresentersPictureUploadSendsTheGivenFile() throws Exception {
        File picture = new File(app.getCacheDir(), "board.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7});
        ChatContract.ChatView view = (ChatContract.ChatView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ChatContract.ChatView.class}, (proxy, method, args) -> null);
        int before = backend.get().records("pictures").size();
        new ChatPresenterImpl(view).showToast(picture.getPath());
        assertTrue(Screens.waitFor(() -> backend.get().records("pictures").size() > before));
        assertEquals(7, backend.get().records("pictures").get(before).getAsJsonObject().get("size").getAsInt());
    }

    /** The live's id typed on the chat entry screen, its detail, then "go live": the room the app opens. */
    private ChatRoomActivity enterRoom() {
        TestActivity entry = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((EditText) entry.findViewById(R.id.editText)).setText("14");
        Screens.click(entry.getWindow().getDecorView(), "进入直播");
        ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView title = detail.findViewById(R.id.chat_title);
        assertTrue(Screens.waitFor(() -> title.getText().length() > 0));
        assertEquals("Onboarding live: the sales process", title.getText().toString());
        // the intro's web view takes chat_info's place under the time row: no empty page is left below it
        assertNull(detail.findViewById(R.id.chat_info));

        Screens.tap(detail.findViewById(R.id.go_live));
        Intent toRoom = shadowOf(app).getNextStartedActivity();
        assertEquals(77L, toRoom.getLongExtra("id", 0));
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, toRoom).setup().get();
        // the live's stream plays in the room and its loading goes
        View live = room.findViewById(R.id.live_video_player);
        assertTrue("the live plays", Screens.waitFor(() -> ((VideoPlayerControl) ReflectionHelpers.getField(live, "videoPlayer")).checkPlaying()
                && ((View) ReflectionHelpers.getField(live, "loadingView")).getVisibility() == View.GONE));
        assertTrue(Screens.waitFor(() -> room.getDiscussionFragment() != null && !room.getDiscussionFragment().messages.isEmpty()));
        return room;
    }

    /** The room's discussion tab, tapped and scrolled into the window. */
    private static DiscussionFragment openDiscussion(ChatRoomActivity room) {
        Screens.click(room.getWindow().getDecorView(), "讨论");
        DiscussionFragment discussion = room.getDiscussionFragment();
        assertTrue(Screens.pagerSettled(room.findViewById(R.id.viewpager)));
        int[] at = new int[2];
        discussion.getView().getLocationInWindow(at);
        assertEquals(0, at[0]);
        return discussion;
    }

    private static ImMessage lastOf(List<ImMessage> messages) {
        return messages.get(messages.size() - 1);
    }

    private static String text(ImMessage message) {
        return message instanceof ChatMessage ? ((ChatMessage) message).mMsgContent : null;
    }
}
