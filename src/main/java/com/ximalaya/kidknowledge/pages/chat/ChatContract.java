/*
 * Groups the view and presenter interfaces used by the chat pages, each view tied to its presenter
 * type through LoadingView. ChatPresenter2 and ChatView2 cover paging a chat list and showing its
 * detail and config. ChatPresenter and ChatView cover live data, play streams and praise progress.
 * ChatFragmentView is paired with BanListView, which carries ban maps, counts, selection, ranges
 * and ban submission. BanInfoCallback hands over a single BanInfo result.
 */
package com.ximalaya.kidknowledge.pages.chat;

import com.ximalaya.kidknowledge.LoadingView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.chat.Assistants;
import com.ximalaya.kidknowledge.bean.chat.BanInfo;
import com.ximalaya.kidknowledge.bean.chat.ChatConfig;
import com.ximalaya.kidknowledge.bean.chat.ChatDetail;
import com.ximalaya.kidknowledge.bean.chat.Photo;
import com.ximalaya.kidknowledge.bean.chat.PlayStream;
import com.ximalaya.kidknowledge.bean.chat.RealData;
import com.ximalaya.kidknowledge.bean.uploaduser.UploadImageBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatContract {
    public interface ChatPresenter2 extends Presenter {
        void loadNextPage();

        void refreshList();

        void clearList();

        void cancelRequest();
    }

    /**
     * Typed on ChatPresenter2, the counterpart it is paired with through LoadingView.
     */
    public interface ChatView2 extends LoadingView<ChatPresenter2> {
        void showChatDetail(ChatDetail data);

        void showChatConfig(ChatConfig data);

        void showMessage(String msg);

        void showLoading2();

        void showError3();
    }

    public interface ChatPresenter extends Presenter {
        void updateProgress(int liveId, int praiseCount);

        void loadRealData();

        void loadChatDetail();

        void loadPlayStream();

        void showToast(String path);
    }

    /**
     * Typed on ChatPresenter in the same way ChatView2 is typed on ChatPresenter2.
     */
    public interface ChatView extends LoadingView<ChatPresenter> {
        void showChatDetail(ChatDetail data);

        void showChatConfig(ChatConfig data);

        void showRealData(RealData data);

        void showPlayStream(PlayStream data);

        void showError2();
    }

    /**
     * Paired with BanListView in the place other views use a presenter type; BanListView itself
     * extends Presenter.
     */
    public interface ChatFragmentView extends LoadingView<BanListView> {
        void showImages(List<UploadImageBean.InerData> data);

        void showBanInfo(BanInfo data);

        void showEmpty();

        void setGlobalBanned(boolean isSelected);

        void showAssistants(Assistants data);

        void hideLoading2();

        void showPhoto(Photo data);
    }

    /**
     * Declared without public, so only code in this package can refer to it by name.
     */
    interface BanListView extends Presenter {
        void showBanMap(Map<String, Long> data);

        void showBanMessage(String msg);

        void showSelectedIds(Set<Long> data);

        void showCounts(Map<String, Long> data);

        void updateRange(int position, int count);

        void updateTimestamps(long min, long max);

        void deselectAll();

        void selectAll();

        void submitBan();
    }

    /**
     * Declares no methods of its own, so implementing it means implementing Presenter alone.
     */
    public interface ChatBaseView extends Presenter {

    }

    /**
     * A single abstract method, so it can be supplied as a lambda.
     */
    public interface BanInfoCallback {
        void onBanInfo(BanInfo data);
    }
}
