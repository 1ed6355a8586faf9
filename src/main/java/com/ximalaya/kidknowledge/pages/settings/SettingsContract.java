/*
 * Defines the settings screen's contract in three parts: the view shows switch, cache, version,
 * enterprise and toast state, the presenter turns user actions into calls, and the model holds the
 * mobile-data switch, cache, version, account and logout. The view and the model each bind to the
 * presenter type through their base interfaces, so the presenter sits between the other two.
 */
package com.ximalaya.kidknowledge.pages.settings;

import android.app.Activity;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.app.update.UpdateManager;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;

public interface SettingsContract {

    interface SettingsView extends BaseView<SettingsPresenter> {

        /**
         * Paired with toggleFlow on the presenter and isFlowEnabled and setFlowEnabled on the
         * model, which cover the same switch.
         */
        void setFlowSwitch(boolean enabled);

        void setCacheText(String cacheSize);

        void setVersionText(String versionName);

        void setNewVersionVisible(boolean visible);

        void setEnterpriseName(String name);

        void showToast(int textId);
    }

    interface SettingsPresenter extends com.ximalaya.kidknowledge.Presenter {

        void toggleFlow(boolean isChecked);

        void clearCacheAction();

        void checkVersion();

        void logout(Activity context);

        void release();

        void openAbout(Activity activity);
    }

    interface SettingsModel extends Model<SettingsPresenter> {

        boolean isFlowEnabled();

        void setFlowEnabled(boolean enabled);

        void clearCache();

        long getCacheSize();

        /**
         * Checks for a new version and reports to the callback.
         */
        void setAccountCallback(UpdateManager.UpdateCallback callback);

        String getVersionName();

        void logout();

        /**
         * Adds the account listener; saveAppConfig removes it again.
         */
        void setAppConfig(AccountChangeListener listener);

        void saveAppConfig(AccountChangeListener listener);

        Account getAccount();
    }
}
