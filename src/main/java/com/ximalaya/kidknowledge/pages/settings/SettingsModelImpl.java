/*
 * Backs the settings screen with data. It reads and writes the data-flow flag through the local
 * config service, measures and empties the app's internal and external cache directories, and
 * reads the installed version name. It also runs an update check, registers and removes account
 * listeners, and logs out through the account service. The config and account services are looked
 * up once in the constructor, and the update manager is bound to the activity passed in, so all
 * later calls share them. Remote config failures are logged and replaced by a fallback rather than
 * thrown to the caller.
 */
package com.ximalaya.kidknowledge.pages.settings;

import android.os.RemoteException;

import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.update.UpdateManager;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.login.ApiClient;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.config.ConfigAccessor;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;

import java.io.File;

public class SettingsModelImpl extends ApiClient implements SettingsContract.SettingsModel {


    private ConfigAccessor localConfig;
    private UpdateManager dataFlowHelper;
    private AccountDelegate accountService;

    public SettingsModelImpl(AppCompatActivity appCompatActivity) {
        localConfig = (ConfigAccessor) MainApplication.getInstance().getService("localconfig");
        accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
        dataFlowHelper = new UpdateManager(appCompatActivity);
    }

    @Override
    public void attachPresenter(SettingsContract.SettingsPresenter listener) {
    }

    @Override
    public boolean isFlowEnabled() {
        // Starts at true so that, when the call to the main process fails, the flow is reported as
        // enabled.
        boolean isEnable = true;
        try {
            isEnable = localConfig.isDataFlowEnabled();
        } catch (RemoteException e) {
            LogUtils.error("getDataFlowEnabled---connect to main process error");
        }
        return isEnable;
    }

    @Override
    public void setFlowEnabled(boolean enabled) {
        try {
            // A RemoteException is only logged, so the caller gets no signal that the flag was not
            // stored.
            localConfig.setDataFlowEnabled(enabled);
        } catch (RemoteException e) {
            LogUtils.error("setDataFlowEnable---connect to main process error");
        }
    }

    @Override
    public void clearCache() {
        // deleteRecursively also removes each cache directory itself, not just its contents, and
        // both results are ignored, so a partial failure is silent.
        deleteRecursively(MainApplication.getInstance().getCacheDir());
        deleteRecursively(MainApplication.getInstance().getExternalCacheDir());
    }

    @Override
    public long getCacheSize() {
        long ret = calculateSize(MainApplication.getInstance().getCacheDir());
        // Each directory is measured on its own; a null or missing directory adds 0 to the total.
        ret += calculateSize(MainApplication.getInstance().getExternalCacheDir());
        return ret;
    }

    @Override
    public void setAccountCallback(UpdateManager.UpdateCallback callback) {
        // Starts an update check with false as its first argument and hands the caller's callback
        // to the update manager, which reports the result through it.
        dataFlowHelper.checkForUpdate(false, callback);
    }

    @Override
    public String getVersionName() {
        // Stays null if the package lookup throws, so callers can receive null.
        String versionName = null;
        try {
            versionName = MainApplication.getInstance().getPackageManager()
                    .getPackageInfo(MainApplication.getInstance().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void logout() {

        // The server request runs on the RxJava IO scheduler and its result is ignored. The local
        // account logout below does not wait for it, so local state is cleared even if the request
        // fails.
        QxtRetrofitManager.Companion.getInstance().getServerApi().logout().subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(result -> {
        }, throwable -> LogUtils.error("logout---request to server error"));

        ((AccountDelegate) MainApplication.getInstance().getService("account")).logout();
    }

    @Override
    public void setAppConfig(AccountChangeListener account_changeListener) {
        // Null listeners are ignored; this method adds a listener and saveAppConfig removes one,
        // so the two are meant to be used as a pair.
        if (account_changeListener != null) {
            accountService.addAccountListener(account_changeListener);
        }
    }

    @Override
    public void saveAppConfig(AccountChangeListener account_changeListener) {
        if (account_changeListener != null) {
            accountService.removeAccountListener(account_changeListener);
        }
    }

    @Override
    public Account getAccount() {
        return accountService.getCurrentAccount();
    }

    /**
     * Sums the length of every regular file under the given path, recursing into directories. A
     * null or missing path gives 0. Example: a folder holding files of 100 and 50 bytes plus a
     * subfolder with one 25-byte file gives 175.
     */
    private static long calculateSize(File e) {
        long size = 0L;
        if (e != null && e.exists()) {
            if (e.isDirectory()) {
                File[] files = e.listFiles();
                int count = files.length;

                for (int i = 0; i < count; ++i) {
                    File f = files[i];
                    size += calculateSize(f);
                }
            } else {
                size += e.length();
            }
        }

        return size;
    }

    /**
     * Deletes depth-first, children before their parent. It stops at the first child that cannot
     * be deleted and returns false, leaving the remaining entries in place. For a plain file the
     * loop is skipped and only the file itself is deleted.
     */
    private static boolean deleteRecursively(File e) {
        if (e != null && e.exists() && e.isDirectory()) {
            File[] files = e.listFiles();
            int count = files.length;

            for (int i = 0; i < count; ++i) {
                File f = files[i];
                if (!deleteRecursively(f)) {
                    return false;
                }
            }
        }

        // A missing directory (e.g. no external cache) has nothing to delete
        return e == null || e.delete();
    }


}
