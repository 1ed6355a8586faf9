/*
 * Drives the settings screen. On start it fills the view from the model with the flow switch, the
 * formatted cache size, the version and the enterprise name. User actions toggle the flow, clear
 * the cache, check for updates and log out, each updating the model first and then refreshing the
 * view. As an account listener it refreshes the enterprise name when the account changes, and
 * release removes it from the model's listeners. Logout chooses the next screen from the last
 * login type stored in shared preferences.
 */
package com.ximalaya.kidknowledge.pages.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.mob.secverify.SecPure;
import com.mob.secverify.common.callback.OperationCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.update.UpdateManager;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

public class SettingsPresenter extends BasePresenter<SettingsContract.SettingsView, SettingsContract.SettingsModel> implements SettingsContract.SettingsPresenter, AccountChangeListener {

    @Override
    public void onAccountChanged(Account2 oldAccount, Account2 newAccount) {
        // Both accounts are cast to Account; only the new one affects what is shown.
        showUserInfo((Account) oldAccount, (Account) newAccount);
    }

    public SettingsPresenter(SettingsContract.SettingsView view, SettingsContract.SettingsModel model) {
        super(view, model);
    }

    @Override
    public void start() {
        final SettingsContract.SettingsView settingsView = getView();
        SettingsContract.SettingsModel settings = getModel();
        if (settingsView != null) {
            settingsView.setFlowSwitch(settings.isFlowEnabled());
            settingsView.setCacheText(TextFormatUtils.formatFileSize(settings.getCacheSize()));
            settingsView.setVersionText(settings.getVersionName());
            // The new-version badge starts hidden; only a positive update check turns it on.
            settingsView.setNewVersionVisible(false);
            // With no account or user info the enterprise name is left as it is, whereas
            // showUserInfo clears it.
            Account account = getModel().getAccount();
            if (account != null) {
                UserInfo info = account.getUserInfo();
                if (info != null) {
                    settingsView.setEnterpriseName(KidUtils.getEnterpriseDisplayName(info));

                }
            }
        }

    }

    @Override
    public void toggleFlow(boolean isChecked) {
        // The switch is set to the requested value even if the model's remote write failed,
        // because the model swallows that error.
        getModel().setFlowEnabled(isChecked);
        SettingsContract.SettingsView view = getView();
        if (view != null) {
            view.setFlowSwitch(isChecked);
        }
    }

    @Override
    public void clearCacheAction() {
        getModel().clearCache();
        SettingsContract.SettingsView view = getView();
        if (view != null) {
            // The size is measured again instead of being set to zero, so files that could not be
            // deleted still count.
            view.setCacheText(TextFormatUtils.formatFileSize(getModel().getCacheSize()));
        }
    }

    @Override
    public void checkVersion() {
        SettingsContract.SettingsView view = getView();
        if (view == null) {
            return;
        }
        // The loading indicator is cleared by whichever update callback runs, either
        // onUpdateChecked or onError.
        view.showLoading();
        getModel().setAccountCallback(new UpdateManager.UpdateCallback() {
            @Override
            public boolean onUpdateChecked(boolean hasUpdate) {
                SettingsContract.SettingsView view = getView();
                if (view != null) {
                    // The badge is only ever switched on here, never off.
                    if (hasUpdate) {
                        view.setNewVersionVisible(true);
                    }
                    view.hideLoading();
                }
                return false;
            }

            @Override
            public void onError() {
                SettingsContract.SettingsView view = getView();
                if (view != null) {
                    view.hideLoading();
                    view.showToast(R.string.text_error_network);
                }
            }
        });
    }

    @Override
    public void logout(final Activity context) {
        // The model logs out before the branch runs, so the account is cleared whichever page
        // opens next.
        getModel().logout();
        getView().hideLoading();
        SharedPreferences mMainSp = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
        // Type 3 opens the password page with PAGE_TYPE 3 and finishes this activity. Type 4 opens
        // the login page on a cleared task. Any other value, including the default 0 when nothing
        // is stored, goes to startPreVerify.
        if (mMainSp.getInt("LAST_LOGIN_TYPE", 0) == 3) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://password"));
            intent.putExtra("PAGE_TYPE", 3);
            context.startActivity(intent);
            context.finish();
        } else if(mMainSp.getInt("LAST_LOGIN_TYPE", 0) == 4){
                getView().hideLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
                // NEW_TASK together with CLEAR_TASK removes the existing task, so this activity
                // goes away without calling finish.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
        } else {
            startPreVerify(context);
        }
    }


    private void startPreVerify(final Activity activity) {
        // The loading indicator stays up until SecPure.preVerify reports either completion or
        // failure.
        getView().showLoading();
        SecPure.preVerify(new OperationCallback<PreVerifyResult>() {

            @Override
            public void onComplete(PreVerifyResult preVerifyResult) {
                handlePreVerifyResult(preVerifyResult);
            }

            // Copies the phone number and the UI element's privacy URL, privacy name and slogan
            // into extras for the password page opened with PAGE_TYPE 105, then finishes this
            // activity.
            public void handlePreVerifyResult(PreVerifyResult preVerifyResult) {
                getView().hideLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://password"));
                intent.putExtra("PAGE_TYPE", 105);

                intent.putExtra("TELE_NUMBER", preVerifyResult.getSecurityPhone());
                intent.putExtra("url", preVerifyResult.getUiElement().getPrivacyUrl());
                intent.putExtra("data", preVerifyResult.getUiElement().getPrivacyName());
                intent.putExtra("smsType", preVerifyResult.getUiElement().getSlogan());

                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onFailure(VerifyException e) {
                // On failure it falls back to the login page on a cleared task, the same as login
                // type 4.
                getView().hideLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }

        });
    }

    /**
     * Sets the enterprise name to an empty string when the new account or its user info is null,
     * for example after logout; the old account is not used.
     */
    public void showUserInfo(com.ximalaya.kidknowledge.service.account.Account oldAccount, com.ximalaya.kidknowledge.service.account.Account newAccount) {

        String enterpriseDisplayName = null;

        if (newAccount != null && newAccount.getUserInfo() != null) {
            enterpriseDisplayName = KidUtils.getEnterpriseDisplayName(newAccount.getUserInfo());
        }
        SettingsContract.SettingsView view = getView();
        if (view != null) {
            view.setEnterpriseName(enterpriseDisplayName == null ? "" : enterpriseDisplayName);
        }
    }


    @Override
    public void release() {
        // Removes this presenter from the account listeners, so onAccountChanged stops reaching it
        // after release.
        getModel().saveAppConfig(this);
    }

    @Override
    public void openAbout(Activity activity) {
    }

}
