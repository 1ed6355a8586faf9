package com.ximalaya.kidknowledge.pages.chat;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.chat.BanInfo;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.widgets.SlideSwitch;
import com.ximalaya.ting.android.liveim.chatroom.IChatRoomService;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.CacheMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.CustomMessage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The discussion tab of the chat room: every member's messages (group 0), sent by anyone who is not
 * banned; assistants also get the ban list, where the whole room can be silenced. The list, the
 * photo queue and the sends are the lecturer tab's.
 */
public class DiscussionFragment extends LecturerFragment implements SlideSwitch.SlideSwitchListener {

    boolean isAssistant = false;

    {
        // Discussion messages carry a type other than 3, the lecturer tab's; the server refuses a banned member's with 2.
        extendJson = "{\"role\":1, \"type\":1}";
        groupType = 0;
        bannedCode = 2;
    }

    @Override
    public void setPresenter(ChatContract.BanListView presenter) {
        super.setPresenter(presenter);
        messageListener = presenter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tab_chat).setVisibility(View.GONE);
        inputEditText.setHint("参与讨论");
        setBanListener(new ChatContract.BanInfoCallback() {
            @Override
            public void onBanInfo(BanInfo data) {
                showBanList(data);
            }
        });
    }

    /** The host gives the room's service and id once the tab exists. */
    public void bindChatService(IChatRoomService chatRoomService, long roomId) {
        setChatRoom(chatRoomService, roomId);
    }

    @Override
    void setAssistantNames(List<String> assistantNames) {
        isAssistant = assistantNames.contains(String.valueOf(userInfo.uid));
        backImageView.setVisibility(isAssistant ? View.VISIBLE : View.GONE);
    }

    /** A message of the discussion pushed to the room. */
    public void onNewMessage(ChatMessage message) {
        addMessage(message);
    }

    /** A page of history, older than what is shown; null (an error) only ends the refresh, an empty page leaves the empty view. */
    public void onHistoryLoaded(List<ChatMessage> list) {
        int emptyView = rootLayout.getVisibility();
        addHistoryMessages(list);
        if (list != null && list.isEmpty()) {
            rootLayout.setVisibility(emptyView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forbid_chat) {
            messageListener.deselectAll();
        } else {
            super.onClick(v);
        }
    }

    /** The assistants' ban list: the banned users, and the switch that silences the whole room. */
    private void showBanList(BanInfo info) {
        UserListPopupWindow window = new UserListPopupWindow(getActivity(), this, info);
        window.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    private Map<String, Long> liveParams() {
        Map<String, Long> params = new HashMap<>();
        params.put("liveId", AppConstants.DURATION_14);
        return params;
    }

    @Override
    public void onSwitchOn() {
        messageListener.showBanMap(liveParams());
    }

    @Override
    public void onSwitchOff() {
        messageListener.showCounts(liveParams());
    }

    /** Every message of the discussion is shown, the sender's own ones too. */
    @Override
    public void onChatMessage(ChatMessage message) {
        addMessage(message);
    }

    @Override
    public void onCustomMessage(CustomMessage msg) {
    }

    @Override
    public void onCacheMessage(CacheMessage cacheMessage) {
    }

    @Override
    public void onRoomStatusChanged(long roomId, int status, String message) {
    }

    /**
     * The calls the fragment's inflate closures end in (inflateView is the lecturer tab's).
     */
    static final View inflatePopupView(DiscussionFragment fragment, LayoutInflater inflater, int resource, ViewGroup root, org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }

    static final View inflateRightPopupView(DiscussionFragment fragment, LayoutInflater inflater, int resource, ViewGroup root, org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }
}
