/*
 * Abstract base for chat-room tabs that creates a ChatPresenter once its view exists and then
 * receives that presenter's results. Photos are merged into a static map that is handed to the
 * message adapter, and ban info is stored and passed to an optional listener. Assistant names go
 * into a static list and then to the subclass. A picture upload compresses one image, sends it as
 * a multipart request from the main looper, and passes the returned image data to a view supplied
 * by the caller. Rising like counts trigger floating-like animations through a WeakHandler whose
 * message code counts down the likes still to show.
 */
package com.ximalaya.kidknowledge.pages.chat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.chat.Assistants;
import com.ximalaya.kidknowledge.bean.chat.BanInfo;
import com.ximalaya.kidknowledge.bean.chat.Photo;
import com.ximalaya.kidknowledge.bean.uploaduser.UploadImageBean;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.config.SimpleDownloadListener;
import com.ximalaya.kidknowledge.network.QxtDomainManager;
import com.ximalaya.kidknowledge.pages.chat.adapter.ChatMessageAdapter;
import com.ximalaya.kidknowledge.placeholder.UploadRequest;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.utils.ImageUtils2;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.kidknowledge.utils.WeakHandler;
import com.ximalaya.kidknowledge.widgets.KidDialogV2;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.like.KsgLikeView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.net.BaseRequest;
import com.ximalaya.ting.android.net.BaseResponse;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.http.cache.CachingHttpService;
import com.ximalaya.ting.android.liveim.chatroom.IChatRoomService;
import com.ximalaya.ting.android.liveim.client.XmLiveChatClient;
import com.ximalaya.ting.android.liveim.entity.ImMessage;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ChatFragment extends BaseTabFragment implements ChatContract.ChatFragmentView, WeakHandler.MessageListener, OnRefreshListener {
    public static final String CHAT_ROOM_TAG = "ChatRoomActivity";

    View contentView;
    LinearLayout emptyLayout;
    RecyclerView recyclerView;
    ConstraintLayout rootLayout;
    ImageView backImageView;
    TextView titleTextView;
    TextView countTextView;
    TextView likeCountTextView;
    FrameLayout listFrameLayout;
    KsgLikeView likeView;
    SwipeToLoadLayout swipeLayout;
    GridLayoutManager gridLayoutManager;

    /**
     * Both the account service and the user info are looked up while the fragment is being
     * constructed, before any view exists.
     */
    AccountDelegate accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
    UserInfo userInfo = accountService.getCurrentAccount().getUserInfo();

    List<ImMessage> messages = new ArrayList<>();
    ChatMessageAdapter messageAdapter;
    IChatRoomService chatRoomManager;
    TextView noticeTextView;
    BanInfo banInfo;
    com.ximalaya.kidknowledge.pages.chat.ChatContract.BanListView messageListener;

    EditText inputEditText;
    ImageView expandImageView;
    ImageView emojiImageView;
    FrameLayout bottomFrameLayout;
    LinearLayout toolbarLayout;
    LinearLayout inputLayout;

    /**
     * Stays null until onViewCreated runs, so the like animations cannot start before then.
     */
    private WeakHandler timerHandler;
    /**
     * False until the first like-count update, so the count that is shown first never triggers
     * floating likes.
     */
    private boolean hasShownCount = false;
    /**
     * The like count from the previous update; growth is measured against this value.
     */
    long lastPosition;
    Set<Long> pendingIds = new HashSet<>();
    Set<Long> shownIds = new HashSet<>();
    int currentTab = 0;
    int messageCount;
    /**
     * Formats to one decimal place; updateMessageCount sets HALF_UP rounding before each use.
     */
    DecimalFormat countFormat = new DecimalFormat("0.0");
    TextView unreadTextView;
    boolean loadingMore = false;
    XmLiveChatClient chatClient;
    /**
     * Static, so these collections are shared by every ChatFragment instance and outlive any one
     * fragment.
     */
    static List<String> assistantNames = new ArrayList<>();
    static Map<String, String> photoMap = new ArrayMap<>();
    com.ximalaya.kidknowledge.pages.chat.ChatContract.BanInfoCallback banListener;

    /**
     * 隐藏输入法
     */
    protected void hideKeyboard() {
        // 隐藏虚拟键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View v = getActivity().getWindow().peekDecorView();
        if (null != v) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Messages sent through this handler are delivered to onMessage below.
        timerHandler = new WeakHandler(this);
        // The presenter is constructed with this view, and no reference to it is kept in a field
        // here.
        new ChatPresenter(this);
    }

    void setBanListener(ChatContract.BanInfoCallback listener) {
        banListener = listener;
    }

    /**
     * Relies on swipeLayout having been assigned already, which this class does not do itself.
     */
    public void setRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

    @Override
    public void showPhoto(Photo photo) {
        // putAll keeps entries from earlier calls and overwrites entries with the same key. The
        // adapter then gets the whole shared map and redraws every row.
        photoMap.putAll(photo.data);
        messageAdapter.setPhotos(photoMap);
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void showBanInfo(BanInfo banInfo) {
        // The info is stored even when its data is null, but the listener is only told when a
        // listener is set and data is present.
        this.banInfo = banInfo;

        if (banListener != null && banInfo.data != null) {
            banListener.onBanInfo(this.banInfo);
        }
    }

    /**
     * Shows the image at url full screen in a cancelable dialog, and a tap anywhere on the outer
     * layout dismisses it.
     */
    void showDialog(String url) {
        KidDialogV2.Builder builder = new KidDialogV2.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_picture_chat, null);

        KidDialogV2 dialog = builder.setCancelable(true)
                .setContentView(view).build();
        dialog.setContentView(view);

        ConstraintLayout allLayout = view.findViewById(R.id.all_layout);
        ImageView closeImage = view.findViewById(R.id.close_img);
        ImageView biggerImage = view.findViewById(R.id.bigger_img);

        // Glide loads the image asynchronously, so the dialog can appear before the picture is
        // drawn.
        Glide.with(biggerImage)
                .load(url)
                .into(biggerImage);

        allLayout.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.showFullScreen();
    }

    /**
     * Sends a single compressed image under the key "file0". The results are delivered to the
     * chatView argument, which may be a different view from this fragment.
     */
    void uploadPicture(String path, ChatContract.ChatFragmentView chatView) {
        Map<String, File> photos = new HashMap<>();
        File f = new File(path);
        File file = ImageUtils2.compressImage(f);
        String key = "file" + 0;
        photos.put(key, file);

        if (photos.size() > 0) {//检查照片非空
            Map<String, String> pictureForms = new HashMap<>();
            // The request is built and executed from a task posted to the main looper, so it runs
            // after the current main-thread work.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Posts to the base URL plus "/upload/picture", with the image as an
                    // octet-stream part and an empty map of form fields.
                    UploadRequest uploadReq = new UploadRequest(QxtDomainManager.Companion.getInstance().getBaseUrl() + "/upload/picture",
                            KidUtils.buildMultipartBody("application/octet-stream", photos, pictureForms),
                            UploadImageBean.class, null);
                    CachingHttpService httpService = (CachingHttpService) MainApplication.getInstance().getService("http");
                    httpService.execute(uploadReq, new SimpleDownloadListener() {
                        @Override
                        public void onFinish(BaseRequest request, BaseResponse response) {
                            handleSuccess((HttpRequest) request, (HttpResponse) response);
                        }

                        @Override
                        public void onFailed(BaseRequest request, BaseResponse response) {
                            handleFailure((HttpRequest) request, (HttpResponse) response);
                        }

                        public void handleSuccess(HttpRequest request, HttpResponse response) {
                            UploadImageBean dataBean = (UploadImageBean) response.getValue();
                            // A missing body or missing data list shows nothing, and no failure
                            // toast is raised either.
                            if (dataBean != null && dataBean.data != null) {
                                List<String> urls = new ArrayList<>();

                                for (UploadImageBean.InerData datum : dataBean.data) {
                                    urls.add(datum.url);
                                }

                                chatView.showImages(dataBean.data);
                            }
                        }

                        public void handleFailure(HttpRequest request, HttpResponse response) {
                            // The toast uses this fragment's activity, even when the results were
                            // meant for another view.
                            ToastUtils.showToast(ChatFragment.this.getActivity(), "操作失败，请检查网络");
                        }
                    });
                }
            });

        }
    }

    /**
     * Subclasses receive the list from the response itself, not the static copy.
     */
    abstract void setAssistantNames(List<String> assistantNames);

    @Override
    public void showAssistants(Assistants assistants) {
        // Clearing the list before adding replaces the shared names, so repeated calls do not pile
        // up duplicates.
        assistantNames.clear();
        assistantNames.addAll(assistants.data);
        setAssistantNames(assistants.data);
    }

    /**
     * Only the like-count and clear-history tab codes do anything. A like count that went down, or
     * is zero, leaves the display unchanged and falls through to the clear-history check.
     */
    void updateMessageCount(int tabPosition, long messageCount) {
        currentTab = tabPosition;
        countFormat.setRoundingMode(RoundingMode.HALF_UP);

        if (tabPosition == ChatRoomActivity.ChatConstants.getMsgTypeLikeCount()) {
            if (messageCount >= lastPosition && messageCount > 0) {
                // one floating like per second for the growth since the last update
                if (hasShownCount && 0 < messageCount - lastPosition) {
                    // A rise of 3 sends what=3 after 1000 ms; onMessage then counts down 3, 2, 1
                    // at 300 ms steps, showing 3 likes. Earlier countdowns are not cancelled, so
                    // bursts can overlap.
                    timerHandler.sendEmptyMessageDelayed((int) (messageCount - lastPosition), 1000);
                }

                hasShownCount = true;
                lastPosition = messageCount;
                countTextView.setVisibility(View.VISIBLE);
                likeCountTextView.setVisibility(View.VISIBLE);

                // Counts below 10000 are shown as they are, for example "9999". Larger counts
                // become tens of thousands with a w suffix: 12345 gives 1.2345, which formats to
                // "1.2w".
                if (messageCount < 10000) {
                    countTextView.setText(messageCount + "");
                    likeCountTextView.setText(messageCount + "");
                } else {
                    String text = countFormat.format(messageCount / 10000f)
                            .concat("w");

                    countTextView.setText(text);
                    likeCountTextView.setText(text + "");
                }
                // Returning here stops a like-count update from also reaching the clear-history
                // branch.
                return;
            }
        }

        if (tabPosition == ChatRoomActivity.ChatConstants.getMsgTypeClearHistory()) {
            // Relies on messageListener having been assigned, since it is not set in this class.
            messageListener.selectAll();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Each message adds one floating like, including the last message of a countdown.
        likeView.addFloatView();

        // what works as a countdown of remaining likes; at 1 the last like is shown and no further
        // message is sent.
        if (msg.what > 1) {
            timerHandler.sendEmptyMessageDelayed(msg.what - 1, 300);
        }
    }

    /**
     * The call ChatFragmentInflateClosure ends in.
     */
    static final View inflateDialogView(ChatFragment fragment, LayoutInflater inflater, int resource, android.view.ViewGroup root, org.aspectj.lang.JoinPoint joinPoint) {
        // LayoutInflater attaches the view to root when root is non-null and returns root in that
        // case; otherwise it returns the inflated view.
        return inflater.inflate(resource, root);
    }

    // WRAP_CONTENT (-2) is measured unspecified, anything else exactly
    static int toMeasureSpec(int length) {
        // 1 << 30 is MeasureSpec.EXACTLY, and 0 is UNSPECIFIED.
        int mode = 1 << 30;

        if (length == -2) {
            mode = 0;
        }

        // getSize keeps only the low 30 bits, so a length of 100 becomes EXACTLY 100.
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(length), mode);
    }
}
