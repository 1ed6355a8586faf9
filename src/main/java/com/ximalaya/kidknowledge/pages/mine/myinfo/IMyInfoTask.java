/*
 * Declares the view and presenter contract for the personal-info screen: the view renders an
 * account, an avatar URL and upload states, and the presenter uploads a new avatar from a file
 * path, exposes the loaded account and can be released.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.service.account.Account;

public interface IMyInfoTask {

    interface IView extends BaseView<IPresenter> {
        void setUserInfo(Account info);

        void setUserProfile(String url);

        void showUploadFail();

        void showUploadSuccess();

        void showUploadDialog();

        Account getUserInfoAndUpdate();
    }

    interface IPresenter extends Presenter {

        void updateUserProfile(String path);

        void release();

        Account getAccount();
    }
}
