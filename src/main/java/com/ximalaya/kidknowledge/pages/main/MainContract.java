/*
 * Pairs the main screen's view and presenter: MainPresenter implements Presenter and drives a
 * View2, pushing server results, account changes and tab switches into it. View2 gets its
 * presenter through the setPresenter it inherits from BaseView, which MainPresenter calls in its
 * constructor. Release ends that link.
 */
package com.ximalaya.kidknowledge.pages.main;

import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.bean.chat.ListChatDetailBean;
import com.ximalaya.kidknowledge.config.ChangeType;
import com.ximalaya.kidknowledge.pages.mine.adapter.MineItem;

public interface MainContract {
    interface View2 extends BaseView<Presenter> {

        void onAccountLogout();

        void showAccountChange(ChangeType changeType);

        void switchToTab(int tabIndex);

        void showMineItem(MineItem item);

        void showRegisterCode(String code);

        void showBadgeCount(int count);

        void showChatDetail(ListChatDetailBean bean);
    }

    interface PresenterHolder extends Model<Presenter> {
    }

    interface Presenter extends com.ximalaya.kidknowledge.Presenter {
        void loadBadgeCount();

        void loadMineInfo();

        void loadRegisterCode();

        void reportStatus();

        void loadChatDetail();

        /**
         * In MainPresenter this only forwards the index to View2.switchToTab.
         */
        void selectTab(int index);

        void showDialog(AppCompatActivity activity);

        void release();
    }
}
