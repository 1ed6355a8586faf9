package com.ximalaya.kidknowledge.pages.chat;

import RM.Base.MsgType;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.chat.BanInfo;
import com.ximalaya.kidknowledge.bean.uploaduser.UploadImageBean;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.pages.chat.adapter.ChatMessageAdapter;
import com.ximalaya.kidknowledge.widgets.SlideSwitch;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.like.KsgLikeView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.liveim.base.callback.ISendCallback;
import com.ximalaya.ting.android.liveim.chatroom.IChatMessageListener;
import com.ximalaya.ting.android.liveim.chatroom.IChatRoomService;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.CacheMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.CustomMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.HistoryMsgQueryParams;
import com.ximalaya.ting.android.liveim.chatroom.message.SendPicMessage;
import com.ximalaya.ting.android.liveim.chatroom.message.SendTextMessage;
import com.ximalaya.ting.android.liveim.entity.ImMessage;
import com.ximalaya.ting.android.liveim.entity.ImUserInfo;
import com.ximalaya.ting.android.liveim.lib.listener.IPushMessageListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The discussion tab of the chat room: every member's messages (group 0), sent by anyone who is not
 * banned; assistants also get the ban list, where the whole room can be silenced.
 */
public class DiscussionFragment extends ChatFragment implements View.OnClickListener, IChatMessageListener,
        IPushMessageListener, SlideSwitch.SlideSwitchListener {

    private ChatContract.BanListView chatPresenter;
    private RadioGroup tabGroup;
    private long roomId;
    private long userId;
    boolean isAssistant = false;
    boolean isFirstLoad = true;
    /** Discussion messages carry a type other than 3, the lecturer tab's. */
    String extendJson = "{\"role\":1, \"type\":1}";

    @Override
    public void setPresenter(ChatContract.BanListView presenter) {
        chatPresenter = presenter;
        messageListener = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leture_chat, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.chatRecyclerView);
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        likeCountTextView = (TextView) view.findViewById(R.id.count);
        noticeTextView = (TextView) view.findViewById(R.id.reset_load);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_view);
        listFrameLayout = (FrameLayout) view.findViewById(R.id.lecture_praise);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.chatToLoadLayout);
        swipeLayout.setOnRefreshListener(this);
        rootLayout = (ConstraintLayout) view.findViewById(R.id.view_default);
        tabGroup = (RadioGroup) view.findViewById(R.id.tab_chat);
        inputEditText = (EditText) view.findViewById(R.id.send_message);
        titleTextView = (TextView) view.findViewById(R.id.tv_send_message);
        expandImageView = (ImageView) view.findViewById(R.id.praise_chat);
        backImageView = (ImageView) view.findViewById(R.id.forbid_chat);
        emojiImageView = (ImageView) view.findViewById(R.id.img_chat);
        bottomFrameLayout = (FrameLayout) view.findViewById(R.id.praise_layout);
        inputLayout = (LinearLayout) view.findViewById(R.id.bottom_chat);
        countTextView = view.findViewById(R.id.messageCount);
        unreadTextView = view.findViewById(R.id.show_message);
        likeView = (KsgLikeView) view.findViewById(R.id.live_view);
        tabGroup.setVisibility(View.GONE);
        backImageView.setVisibility(View.GONE);
        for (View clickable : new View[]{unreadTextView, backImageView, titleTextView, emojiImageView, expandImageView, listFrameLayout, noticeTextView}) {
            clickable.setOnClickListener(this);
        }
        inputEditText.setHint("参与讨论");
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                titleTextView.setEnabled(editable.length() > 0);
            }
        });
        userId = userInfo.uid;
        messageAdapter = new ChatMessageAdapter(getActivity(), messages, userId);
        recyclerView.setAdapter(messageAdapter);
        setBanListener(new ChatContract.BanInfoCallback() {
            @Override
            public void onBanInfo(BanInfo data) {
                showBanList(data);
            }
        });
        chatPresenter.start();
    }

    /** The host gives the room's service and id once the tab exists. */
    public void bindChatService(IChatRoomService chatRoomService, long roomId) {
        this.roomId = roomId;
        chatRoomManager = chatRoomService;
    }

    @Override
    public void refresh() {
        loadHistory();
    }

    /** The page of group-0 history before the oldest message shown. */
    void loadHistory() {
        HistoryMsgQueryParams params = new HistoryMsgQueryParams();
        params.count = 10;
        params.groupType = 0;
        if (messages.size() > 1) {
            params.msgId = ((ChatMessage) messages.get(1)).mUniqueId;
        }
        ((ChatRoomActivity) getActivity()).loadHistory(params);
    }

    @Override
    void setAssistantNames(List<String> assistantNames) {
        isAssistant = assistantNames.contains(String.valueOf(userId));
        backImageView.setVisibility(isAssistant ? View.VISIBLE : View.GONE);
    }

    /** A message of the discussion pushed to the room. */
    public void onNewMessage(ChatMessage message) {
        queuePhoto(message.mSender.uid);
        messages.add(message);
        rootLayout.setVisibility(View.GONE);
        messageAdapter.notifyDataSetChanged();
        scrollToLast();
    }

    /** A page of history, older than what is shown; null (an error) only ends the refresh. */
    public void onHistoryLoaded(List<ChatMessage> list) {
        if (messages.size() == 0) {
            messages.add(0, new ImMessage());
        }
        if (list == null) {
            messageAdapter.notifyDataSetChanged();
            return;
        }
        for (ChatMessage msg : list) {
            pendingIds.add(msg.mSender.uid);
        }
        chatPresenter.showSelectedIds(pendingIds);
        messages.addAll(1, list);
        if (!list.isEmpty()) {
            rootLayout.setVisibility(View.GONE);
        }
        messageAdapter.notifyDataSetChanged();
        if (isFirstLoad) {
            isFirstLoad = false;
            scrollToLast();
        }
    }

    private void queuePhoto(long uid) {
        if (!photoMap.containsKey(String.valueOf(uid))) {
            pendingIds.add(uid);
            shownIds.add(uid);
            if (shownIds.size() == 1) {
                handler.sendEmptyMessageDelayed(100, 1000);
            }
        }
    }

    private void scrollToLast() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (messages.size() > 0) {
                    recyclerView.scrollToPosition(messages.size() - 1);
                }
            }
        });
    }

    // what == 100: request photos for newly seen users; otherwise report the praises collected so far
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                if (shownIds.size() > 0) {
                    chatPresenter.showSelectedIds(pendingIds);
                }
                shownIds.clear();
            } else {
                loadingMore = false;
                chatPresenter.updateRange((int) AppConstants.DURATION_14, messageCount);
                messageCount = 0;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_send_message) {
            sendTextMessage();
        } else if (id == R.id.img_chat) {
            com.ximalaya.ting.android.kidknowledge.basiccore.utils.MediaUtils.getFromPhotos(this);
        } else if (id == R.id.forbid_chat) {
            chatPresenter.deselectAll();
        } else if (id == R.id.lecture_praise || id == R.id.praise_chat) {
            likeView.addFloatView();
            ++lastPosition;
            ++messageCount;
            if (!loadingMore) {
                loadingMore = true;
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        } else if (id == R.id.show_message) {
            unreadTextView.setVisibility(View.GONE);
            scrollToLast();
        } else if (id == R.id.reset_load) {
            loadHistory();
        }
    }

    private void sendTextMessage() {
        String text = inputEditText.getText().toString();
        if (text.isEmpty()) {
            return;
        }
        final SendTextMessage message = new SendTextMessage();
        message.mSender = new ImUserInfo();
        message.mSender.nickName = userInfo.nickname;
        message.mSender.uid = userId;
        message.mMsgType = MsgType.Message_TYPE_TXT.getValue();
        message.mMsgContent = text;
        message.mExtend = extendJson;
        message.mGroupType = 0;
        message.updateState(0);
        chatRoomManager.sendChatTextMessage(message, new ISendCallback() {
            @Override
            public void onSendSuccess() {
                message.updateState(1);
                inputEditText.setText("");
                onNewMessage(message);
            }

            @Override
            public void onSendError(int code, String s) {
                // The server refuses a banned member's message with code 2 (forbidden).
                if (code == 3) {
                    ToastUtils.showToast(getActivity(), "您的发言较敏感，请调整");
                } else if (code == 1 || code == 2) {
                    ToastUtils.showToast(getActivity(), "您暂时不能发言哦");
                } else {
                    ToastUtils.showToast(getActivity(), "消息发送失败");
                }
            }
        });
    }

    private void sendPicMessage(UploadImageBean.InerData data) {
        final SendPicMessage message = new SendPicMessage();
        message.mSender = new ImUserInfo();
        message.mSender.nickName = userInfo.nickname;
        message.mSender.uid = userId;
        message.url = data.url;
        message.width = data.originWidth;
        message.height = data.originHeight;
        message.mMsgType = MsgType.Message_TYPE_PIC.getValue();
        message.mExtend = extendJson;
        message.mGroupType = 0;
        message.updateState(0);
        chatRoomManager.sendPicMessage(message, new ISendCallback() {
            @Override
            public void onSendSuccess() {
                message.updateState(1);
                onNewMessage(message);
            }

            @Override
            public void onSendError(int code, String s) {
                ToastUtils.showToast(getActivity(), "图片发送失败");
            }
        });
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
        chatPresenter.showBanMap(liveParams());
    }

    @Override
    public void onSwitchOff() {
        chatPresenter.showCounts(liveParams());
    }

    @Override
    public void onChatMessage(ChatMessage message) {
        onNewMessage(message);
    }

    @Override
    public void onCustomMessage(CustomMessage msg) {
    }

    @Override
    public void onCacheMessage(CacheMessage cacheMessage) {
    }

    @Override
    public void showImages(List<UploadImageBean.InerData> uploadImageBeans) {
        for (UploadImageBean.InerData image : uploadImageBeans) {
            sendPicMessage(image);
        }
    }

    @Override
    public void onGetPushChatMsg(com.squareup.wire.Message message, String json) {
    }

    @Override
    public void onRoomStatusChanged(long roomId, int status, String s) {
    }

    @Override
    public void setGlobalBanned(boolean banned) {
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void hideLoading2() {
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.layout_container;
    }

    /**
     * The calls the fragment's inflate closures end in.
     */
    static final View inflateView(DiscussionFragment fragment, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    static final View inflatePopupView(DiscussionFragment fragment, LayoutInflater inflater, int resource, ViewGroup root, org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }

    static final View inflateRightPopupView(DiscussionFragment fragment, LayoutInflater inflater, int resource, ViewGroup root, org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }
}
