/*
 * Shows the lecturer channel of a live chat room: it builds the message list and input bar, sends
 * text and picture messages through the chat room service, and adds incoming, cached and history
 * messages to the messages list it shares with ChatFragment. Incoming chat and cached messages are
 * filtered on the "type" field of their extend JSON, and only type 3 is kept. The fragment's own
 * sends carry extendJson, so they pass that filter when fed back through onChatMessage. The
 * presenter must be set through setPresenter before onViewCreated, which starts it, and
 * setChatRoom supplies the service and room id. A main-looper handler runs two delayed batch jobs:
 * requesting sender photos and reporting like counts.
 */
package com.ximalaya.kidknowledge.pages.chat;

import RM.Base.MsgType;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.uploaduser.UploadImageBean;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.pages.chat.adapter.BaseHolderAdapter;
import com.ximalaya.kidknowledge.pages.chat.adapter.ChatMessageAdapter;
import com.ximalaya.kidknowledge.pages.chat.adapter.MultiTypeRecyclerAdapter;
import com.ximalaya.kidknowledge.pages.easycreatecourse.SoftKeyboardWatcher;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.like.KsgLikeView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.im.base.constants.IMDevelopeEnviromentConstants;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.MediaUtils;
import com.ximalaya.ting.android.liveim.base.callback.IJoinChatRoomCallback;
import com.ximalaya.ting.android.liveim.base.callback.ISendCallback;
import com.ximalaya.ting.android.liveim.base.model.JoinChatRoomConfig;
import com.ximalaya.ting.android.liveim.chatroom.IChatMessageListener;
import com.ximalaya.ting.android.liveim.chatroom.IChatRoomService;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.CacheMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.ChatMediaMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.CustomMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.HistoryMsgQueryParams;
import com.ximalaya.ting.android.liveim.chatroom.message.ISendStateMessage;
import com.ximalaya.ting.android.liveim.chatroom.message.SendDiyMessage;
import com.ximalaya.ting.android.liveim.chatroom.message.SendPicMessage;
import com.ximalaya.ting.android.liveim.chatroom.message.SendTextMessage;
import com.ximalaya.ting.android.liveim.client.XmLiveChatClient;
import com.ximalaya.ting.android.liveim.entity.ImMessage;
import com.ximalaya.ting.android.liveim.entity.ImUserInfo;
import com.ximalaya.ting.android.liveim.lib.ImConnectLogger;
import com.ximalaya.ting.android.liveim.lib.listener.IPushMessageListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button, tab and notice in the layout is routed to the single onClick below, and the chat
 * room callbacks arrive through the two listener interfaces.
 */
public class LecturerFragment extends ChatFragment implements  View.OnClickListener, IChatMessageListener, IPushMessageListener {
    public static final String TAG = "ChatRoomActivity";

    /**
     * Holds the text of the latest send, copied out of the input before the input is cleared on
     * success.
     */
    String pendingText;
    private ChatContract.BanListView chatPresenter;
    private RadioGroup tabGroup;
    private RadioButton defaultTab;
    private RadioButton questionTab;
    private long roomId;
    private long userId;
    /**
     * Set to true only in setAssistantNames, when the user's id is in the list; it decides the
     * keyboard layout and whether the like view shows.
     */
    boolean isLecturer = false;
    /**
     * Attached to every text and picture message sent here; its "type" of 3 is what onChatMessage
     * keeps, so the fragment's own messages show up in the list after a successful send.
     */
    String extendJson = "{\"role\":2, \"type\":3}";
    /** The group this tab's history and sends go to; the discussion tab's is 0. */
    int groupType = 1;
    /** A refused send with this code, as with 1, is told the user may not speak now (the discussion tab's 2). */
    int bannedCode = 1;
    private boolean isSendingHistory = false;
    /**
     * Only the first history batch scrolls to the bottom; later pages, loaded by pull-to-refresh,
     * leave the scroll position alone.
     */
    boolean isFirstLoad = true;

    @Override
    public void setPresenter(ChatContract.BanListView presenter) {
        // Must run before onViewCreated, because that method calls start on the stored presenter.
        setChatPresenter(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leture_chat, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.chatRecyclerView);
        // A grid with one span, whose lookup gives every row that one span, lays the rows out as a
        // single full-width column.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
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
        // A pull-to-refresh gesture calls refresh, which loads an older page of history.
        swipeLayout.setOnRefreshListener(this);
        rootLayout = (ConstraintLayout) view.findViewById(R.id.view_default);
        tabGroup = (RadioGroup) view.findViewById(R.id.tab_chat);
        defaultTab = (RadioButton) view.findViewById(R.id.chat_default);
        questionTab = (RadioButton) view.findViewById(R.id.chat_question);
        inputEditText = (EditText) view.findViewById(R.id.send_message);
        titleTextView = (TextView) view.findViewById((R.id.tv_send_message));
        expandImageView = (ImageView) view.findViewById(R.id.praise_chat);
        backImageView = (ImageView) view.findViewById(R.id.forbid_chat);
        emojiImageView = (ImageView) view.findViewById(R.id.img_chat);
        bottomFrameLayout = (FrameLayout)view.findViewById((R.id.praise_layout));
        inputLayout = (LinearLayout) view.findViewById(R.id.bottom_chat);
        countTextView = view.findViewById(R.id.messageCount);
        unreadTextView = view.findViewById((R.id.show_message));
        unreadTextView.setOnClickListener(this);
        backImageView.setVisibility(View.GONE);
        backImageView.setOnClickListener(this);
        defaultTab.setOnClickListener(this);
        questionTab.setOnClickListener(this);
        titleTextView.setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        emojiImageView.setOnClickListener(this);
        expandImageView.setOnClickListener(this);
        listFrameLayout.setOnClickListener(this);
        noticeTextView.setOnClickListener(this);
        inputEditText.setHint("发布主讲内容");
        // toggle on an unchecked RadioButton checks it, so the default tab starts selected.
        defaultTab.toggle();
        // userInfo must already be set by this point, because the adapter and every outgoing
        // message take the uid read here.
        userId = userInfo.uid;
        messageAdapter = new ChatMessageAdapter(getActivity(), messages, userId);
        recyclerView.setAdapter(messageAdapter);
        likeView = (KsgLikeView) view.findViewById(R.id.live_view);
        // Must come after the adapter is created, because initListeners registers click handlers
        // on messageAdapter.
        initListeners();
        chatPresenter.start();
    }

    @Override
    public void refresh() {
        // Pull-to-refresh and the retry notice both end up in initJoinPoints.
        initJoinPoints();
    }

    /**
     * Requests 10 history messages for the current groupType, anchored at messages.get(1), the
     * oldest real message, because index 0 holds the placeholder that addHistoryMessages inserts.
     * For example, with [placeholder, m1, m2] the anchor is m1's id; with one item or none, no
     * msgId is set and the request is left unanchored.
     */
    void initJoinPoints() {
        HistoryMsgQueryParams params = new HistoryMsgQueryParams();
        params.count = 10;
        params.groupType = groupType;
        if (messages.size() > 1) {
            params.msgId = ((ChatMessage) messages.get(1)).mUniqueId;
        }
        ((ChatRoomActivity) getActivity()).loadHistory(params);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        swipeLayout.setRefreshing(isRefreshing);
    }

    @Override
    void setAssistantNames(List<String> joinGroupAssistantNames) {
        // The list holds ids as strings, so the uid is converted before the lookup; for example,
        // uid 42 matches the entry "42". Other users lose the input bar and see the praise frame
        // instead.
        if (joinGroupAssistantNames.contains(String.valueOf(userId))) {
            inputLayout.setVisibility(View.VISIBLE);
            isLecturer = true;
        } else {
            inputLayout.setVisibility(View.GONE);
            listFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    void initChatClient() {
        // The environment is switched before the client is built, so the new client uses the
        // chosen setting.
        IMDevelopeEnviromentConstants.switchDevelopEnvironment(4);
        chatClient  = new XmLiveChatClient(getActivity());
        chatClient.setConnectLogger(new ImConnectLogger() {
            @Override
            public void logWarn(String s) {
                Log.e(TAG, s);
            }

            @Override
            public void logInfo(String s) {
                Log.e(TAG, s);
            }

            @Override
            public void logError(String s) {
                Log.e(TAG, s);
            }
        });
        // This replaces any service that setChatRoom stored earlier; every later send and resend
        // goes through it.
        chatRoomManager = chatClient.getService(IChatRoomService.class);
    }

    private void initListeners() {

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button is enabled only while the input holds at least one character.
                titleTextView.setEnabled(editable.length() > 0);
            }
        });
        SoftKeyboardWatcher.watch(getActivity(), new SoftKeyboardWatcher.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                unreadTextView.setVisibility(View.GONE);
                likeView.setVisibility(View.GONE);
                // While typing, a lecturer sees the send button in place of the tabs and the
                // praise bar.
                if (isLecturer) {
                    tabGroup.setVisibility(View.GONE);
                    titleTextView.setVisibility(View.VISIBLE);
                    bottomFrameLayout.setVisibility(View.GONE);
                    bottomFrameLayout.setVisibility(View.GONE);
                }
                // With the interval equal to the whole duration, onTick fires once at the start,
                // so the list scrolls to the newest message right after the keyboard opens.
                new CountDownTimer(1000,1000) {

                    @Override
                    public void onTick(long l) {

                        recyclerView.smoothScrollToPosition(messages.size() - 1);
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                unreadTextView.setVisibility(View.GONE);
                // This undoes the keyboard-shown layout; the like view comes back only for
                // lecturers.
                tabGroup.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.VISIBLE);
                likeView.setVisibility(View.VISIBLE);
                if (!isLecturer) {
                    likeView.setVisibility(View.GONE);
                }
            }
        });
        messageAdapter.setOnMultiItemClickListener(new MultiTypeRecyclerAdapter.OnMultiItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object t,
                                    int position, int type) {
                ChatMessageAdapter.MessageHolder messageHolder = (ChatMessageAdapter.MessageHolder) holder;
                hideKeyboard();
                // A tap on a row's resend view retries that message; any other tap on a media
                // message opens its image url in a dialog.
                if (messageHolder.resendView == view && t instanceof ISendStateMessage) {
                    resendMessage((ISendStateMessage) t);
                } else if (t instanceof ChatMediaMessage) {
                    showDialog(((ChatMediaMessage) t).url);
                }
            }
        });
        messageAdapter.setOnItemLongClickListener(new BaseHolderAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, Object data) {
                // A long press does nothing beyond closing the keyboard.
                hideKeyboard();
            }
        });
    }

    // State values: 0 sending, 1 sent, 2 failed
    private void resendMessage(ISendStateMessage message) {
        // The instanceof order picks the service method for each message kind; a message of any
        // other kind is left untouched. Each branch marks the message as sending first, so the row
        // changes before the network result arrives, and then redraws the whole adapter when the
        // callback sets success or failure.
        if (message instanceof SendTextMessage) {
            message.updateState(0);
            chatRoomManager.sendChatTextMessage((ChatMessage) message, new ISendCallback() {
                @Override
                public void onSendSuccess() {
                    message.updateState(1);
                    messageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSendError(int i, String s) {
                    message.updateState(2);
                    messageAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (message instanceof SendDiyMessage) {
            message.updateState(0);
            chatRoomManager.sendDiyMessage((SendDiyMessage) message, new ISendCallback() {
                @Override
                public void onSendSuccess() {
                    message.updateState(1);
                    messageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSendError(int i, String s) {
                    message.updateState(2);
                    messageAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (message instanceof SendPicMessage) {
            message.updateState(0);
            chatRoomManager.sendPicMessage((SendPicMessage) message, new ISendCallback() {
                @Override
                public void onSendSuccess() {
                    message.updateState(1);
                    messageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSendError(int i, String s) {
                    message.updateState(2);
                    messageAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "error success", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void setChatPresenter(ChatContract.BanListView chatPresenter) {
        this.chatPresenter = chatPresenter;
    }

    /**
     * Uses the room id from setChatRoom and the user id read in onViewCreated, so both must be set
     * before the join is made.
     */
    private void joinChatRoom() {
        JoinChatRoomConfig config = new JoinChatRoomConfig();
        config.appId = 10020;
        config.roomId = roomId;
        config.userId = userId;
        config.nickname = userInfo.nickname;
        chatRoomManager.joinChatRoom(config, new IJoinChatRoomCallback() {
            @Override
            public void onJoinSuccess() {
                Toast.makeText(getActivity(), "login success", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onJoinError(int i, String s) {
                Log.i("xm_live", "onJoin error " + i + s);
                Toast.makeText(getActivity(), "toast fail code " + i + " " + s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRoomStatusChanged(long roomId, int status, String message) {
        // Status 5 shows the server's text and closes the host activity; every other status is
        // ignored.
        if (status == 5) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Supplies the service used for all sends and the room id that joinChatRoom uses.
     */
    public void setChatRoom(IChatRoomService chatRoomService, long roomId) {
        this.roomId = roomId;
        chatRoomManager = chatRoomService;
    }

    private void scheduleFlush() {
        // The flush is scheduled only when shownIds has just reached one entry, which is the first
        // new sender since the last flush. For example, if senders 7 and 9 arrive within one
        // second, 7 schedules the what-100 message and 9 simply joins that same batch.
        if (shownIds.size() == 1) {
            handler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    public void addMessage(ChatMessage message) {
        // photoMap is keyed by the uid as a string, and only senders with no cached photo are
        // queued for lookup.
        if (!photoMap.containsKey(String.valueOf(message.mSender.uid))) {
            pendingIds.add(message.mSender.uid);
            shownIds.add(message.mSender.uid);
            scheduleFlush();
        }
        messages.add(message);
        rootLayout.setVisibility(View.GONE);
        messageAdapter.notifyDataSetChanged();
        // The scroll is posted so that it runs after the adapter change has been laid out;
        // otherwise the new last row might not exist yet.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(messages.size() - 1);
            }
        });
    }

    public void addHistoryMessages(List<ChatMessage> list) {
        // The placeholder goes in once, at index 0, when the list is empty, and initJoinPoints
        // relies on this when it reads its anchor from index 1.
        if (messages.size() == 0) {
            messages.add(0, new ImMessage());
        }
        // A null page still triggers a redraw, so the placeholder is shown.
        if (list == null) {
            messageAdapter.notifyDataSetChanged();
            return;
        }
        for (ChatMessage msg : list) {
            // Every history sender is queued, and photos are requested right away rather than
            // through the one-second batch.
            pendingIds.add(msg.mSender.uid);
        }
        chatPresenter.showSelectedIds(pendingIds);
        // Inserting at index 1 puts each older page above what is already loaded but below the
        // placeholder. For example, [P, a, b] plus [x, y] becomes [P, x, y, a, b].
        messages.addAll(1, list);
        rootLayout.setVisibility(View.GONE);
        messageAdapter.notifyDataSetChanged();
        if (isFirstLoad) {
            isFirstLoad = false;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(messages.size() - 1);
                }
            });
        }
    }

    // what == 100: request photos for newly seen users; otherwise report the praises collected so far
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After a flush, shownIds is emptied so the next new sender schedules another one;
            // pendingIds is not cleared here, so each request carries every id queued so far.
            if (msg.what == 100) {
                if (shownIds.size() > 0) {
                    chatPresenter.showSelectedIds(pendingIds);
                }
                shownIds.clear();
            } else {
                // Clearing loadingMore lets the next like tap schedule a new report, and
                // messageCount restarts from zero. For example, five taps within two seconds
                // produce one report of 5.
                loadingMore = false;
                chatPresenter.updateRange((int) AppConstants.DURATION_14, messageCount);
                messageCount = 0;
            }
        }
    };

    // Only lecturer messages (type 3) are shown here
    @Override
    public void onChatMessage(ChatMessage message) {
        // type stays 0 when parsing fails: a null extend becomes "", which JSONObject rejects, and
        // a missing "type" key also throws, so such messages are logged and dropped.
        int type = 0;
        try {
            JSONObject json = new JSONObject(message.mExtend != null ? message.mExtend : "");
            type = json.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (type == 3) {
            messages.add(message);
            rootLayout.setVisibility(View.GONE);
            messageAdapter.notifyDataSetChanged();
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(messages.size() - 1);
                }
            });
        }
    }

    @Override
    public void onCustomMessage(CustomMessage msg) {
        // Custom messages skip the type filter and are always appended, and unlike chat messages
        // they leave rootLayout as it is.
        messages.add(msg);
        messageAdapter.notifyDataSetChanged();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(messages.size() - 1);
            }
        });
    }

    @Override
    public void onCacheMessage(CacheMessage cacheMessage) {
        // Each cached message goes through the same type-3 filter as onChatMessage, but the
        // adapter is redrawn only once for the whole batch.
        for (ChatMessage message : cacheMessage.mCacheMessages) {
            int type = 0;
            try {
                JSONObject json = new JSONObject(message.mExtend != null ? message.mExtend : "");
                type = json.getInt("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (type == 3) {
                messages.add(message);
            }
        }
        messageAdapter.notifyDataSetChanged();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The guard avoids scrolling to position -1 when the filter kept nothing and the
                // list is empty.
                if (messages.size() > 0) {
                    recyclerView.scrollToPosition(messages.size() - 1);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is checked, and a denial shows a toast and nothing else.
        if (requestCode == 1) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(getActivity(), "拒绝权限，无法 推流", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_chat:
                // The chosen image comes back through onActivityResult, where request code 10002
                // is handled.
                MediaUtils.getFromPhotos(this);
                break;
            case R.id.tv_send_message:
                sendTextMessage();
                break;
            case R.id.lecture_praise:
            // Both praise views count a like. lastPosition is the running total passed to
            // updateMessageCount, and messageCount counts taps since the last report. Only the
            // first tap of a window posts the delayed what-0 message, which the handler then
            // reports.
            case R.id.praise_chat:
                likeView.addFloatView();
                countTextView.setVisibility(View.VISIBLE);
                ++lastPosition;
                ++messageCount;
                updateMessageCount(ChatRoomActivity.ChatConstants.getMsgTypeLikeCount(), lastPosition);
                if (!loadingMore) {
                    loadingMore = true;
                    handler.sendEmptyMessageDelayed(0, 2000);
                }
                break;
            case R.id.show_message:
                unreadTextView.setVisibility(View.GONE);
                recyclerView.scrollToPosition(messages.size() - 1);
                break;
            case R.id.reset_load:
                // The retry notice reloads history from the current anchor in the same way that
                // pull-to-refresh does.
                initJoinPoints();
                break;
            default:
                break;
        }
    }

    private void openChatInput() {
        Intent intent = new Intent(getActivity(), ChatInputActivity.class);
        // Request code 1000 is the one onActivityResult leaves unhandled.
        startActivityForResult(intent, 1000);
    }

    private void sendTextMessage() {
        // Only an empty input is rejected; text made only of spaces is still sent.
        if (inputEditText.getText().toString().isEmpty() || inputEditText.getText().toString().equals("")) {
            return;
        }
        pendingText = inputEditText.getText().toString();
        final SendTextMessage message = new SendTextMessage();
        message.mSender = new ImUserInfo();
        message.mSender.nickName = userInfo.nickname;
        message.mSender.uid = userId;
        message.mMsgType = MsgType.Message_TYPE_TXT.getValue();
        message.mMsgContent = pendingText;
        message.mExtend = extendJson;
        // The message goes to the group of the tab that is currently selected.
        message.mGroupType = groupType;
        message.updateState(0);
        chatRoomManager.sendChatTextMessage(message, new ISendCallback() {
            @Override
            public void onSendSuccess() {
                // The sender's own photo is queued, just like any other new sender's, when it is
                // not cached yet.
                if (!photoMap.containsKey(String.valueOf(userId))) {
                    pendingIds.add(userId);
                    shownIds.add(userId);
                    scheduleFlush();
                }
                message.updateState(1);
                inputEditText.setText("");
                // Passing the sent message through onChatMessage adds it to the list, because
                // extendJson gives it type 3.
                onChatMessage(message);
            }

            @Override
            public void onSendError(int i, String s) {
                // Codes 3 and 1 (or bannedCode) get their own messages. Any other code falls back to the generic
                // failure toast. The input text is kept for retry.
                if (i == 3) {
                    ToastUtils.showToast(getActivity(), "您的发言较敏感，请调整");
                } else if (i == 1 || i == bannedCode) {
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
        // The displayed size comes from the original image dimensions that the upload reports.
        message.width = data.originWidth;
        message.height = data.originHeight;
        message.mMsgType = MsgType.Message_TYPE_PIC.getValue();
        message.mExtend = extendJson;
        message.mGroupType = groupType;
        message.updateState(0);
        chatRoomManager.sendPicMessage(message, new ISendCallback() {
            @Override
            public void onSendSuccess() {
                if (!photoMap.containsKey(String.valueOf(userId))) {
                    pendingIds.add(userId);
                    shownIds.add(userId);
                    scheduleFlush();
                }
                message.updateState(1);
                onChatMessage(message);
            }

            @Override
            public void onSendError(int i, String s) {
                // A failed picture is never added to the list; the user only sees a toast.
                ToastUtils.showToast(getActivity(), "图片发送失败");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            // The chat input result is not handled
        } else if (requestCode == 10002) {
            // The picked uri is resolved to a file path through the MediaStore DATA column.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                String path = data.getData().getPath();
                Uri uri = data.getData();
                String filePath = null;
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                if (uri != null) {
                    Cursor c = getActivity().getContentResolver().query(uri, filePathColumns, null, null, null);
                    if (c != null) {
                        try {
                            int columnIndex = c.getColumnIndex(filePathColumns[0]);
                            // If the cursor is empty or lacks the column, filePath stays null and
                            // nothing is uploaded.
                            if (c.moveToFirst() && columnIndex >= 0) {
                                filePath = c.getString(columnIndex);
                            }
                        } finally {
                            // The finally block closes the cursor even when reading the row
                            // throws.
                            c.close();
                        }
                    }
                }
                if (filePath != null) {
                    uploadPicture(filePath, LecturerFragment.this);
                }
            }
        }
    }

    @Override
    public void showImages(List<UploadImageBean.InerData> uploadImageBeans) {
        // Each uploaded image becomes its own picture message, sent in list order, and each one is
        // shown only once its own send succeeds.
        for (UploadImageBean.InerData image: uploadImageBeans) {
            sendPicMessage(image);
            Log.i("xm_live", "on " + image);
        }
    }

    @Override
    public void onGetPushChatMsg(com.squareup.wire.Message message, String json) {

    }

    @Override
    public void setGlobalBanned(boolean success) {
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void hideLoading2() {

    }

    @Override
    public int getContentFrameLayout() {
        // The id of the container that holds this fragment's content.
        return R.id.layout_container;
    }

    /**
     * The call LecturerFragmentInflateClosure ends in.
     */
    static final View inflateView(LecturerFragment fragment, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, org.aspectj.lang.JoinPoint joinPoint) {
        // Inflates the given resource into root, attaching it only if attachToRoot is true.
        return inflater.inflate(resource, root, attachToRoot);
    }
}
