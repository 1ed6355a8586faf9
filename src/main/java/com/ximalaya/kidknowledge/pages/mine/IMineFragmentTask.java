/*
 * Declares the contract between the mine page's view and presenter: IView is the screen-side
 * callback set, and IPresenter holds the actions the screen can ask for. MineFragment1 implements
 * IView with empty bodies and creates a MineFragmentPresenter with itself in onCreateView.
 */
package com.ximalaya.kidknowledge.pages.mine;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.advertise.AdvertiseListBean;
import com.ximalaya.kidknowledge.bean.studyInfo.StudyInfo;
import com.ximalaya.kidknowledge.bean.user.vip.CheckVipExpireDataBean;
import com.ximalaya.kidknowledge.service.account.Account;

public interface IMineFragmentTask {

    interface IView extends BaseView<IPresenter> {

        void showSwitchError();

        void showMessageFail(int size);

        void goHomeViewAndClearCache();

        void setUserProfile(String profile);

        void setUserInfo(Account account);

        void shouldShowCompanyManagementView(boolean shouldShow);

        void setUserStudyInfo(StudyInfo studyInfo);

        void showLoading(boolean isShow);

        void onRefresh();

        void loadBannerBean(AdvertiseListBean bannerList);

        void showUploadDialog();

        void showUploadSuccess();

        void showUploadFail();

        void showCheckVipView(CheckVipExpireDataBean expireBean);
    }

    interface IPresenter extends Presenter {

        void release();

        /**
         * Unlike the other presenter methods, it returns a value, an Account, to the caller.
         */
        Account getUserInfoAndUpdate();

        void reportExchangeEnterpriseEvent();

        /**
         * Takes the enterprise id as a plain int, under the parameter name mEnterpriseId.
         */
        void updateEnterprise(int mEnterpriseId);

        void submitMark();

        void updateUserProfile(String path);

        void requestMessageCount();
    }
}
