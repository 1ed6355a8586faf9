/*
 * Drives the main screen. On start it may resume downloads, refreshes the account and fetches
 * mine-page settings and the register code, while other calls fetch a badge count or chat
 * reminders or report status. Each request runs on the RxJava io scheduler and delivers on the
 * Android main thread, where a non-null view gets the data only when the response's ret is 0. The
 * presenter also listens for account changes and turns them into logout or change notices for the
 * view. The constructor registers that listener and release removes it and clears the view, so
 * release must be called when the screen goes away.
 */
package com.ximalaya.kidknowledge.pages.main;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.update.UpdateManager;
import com.ximalaya.kidknowledge.bean.chat.ListChatDetailBean;
import com.ximalaya.kidknowledge.config.ChangeType;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.mine.adapter.MineItem;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainPresenter implements MainContract.Presenter, AccountChangeListener {

    /**
     * Cleared by release; the network callbacks check it before use, so replies that arrive after
     * release are dropped.
     */
    private MainContract.View2 view;
    private AccountDelegate accountManager;
    private DownloadRecordManager downloadManager;
    /**
     * Limits showDialog's update check to one run per presenter instance.
     */
    private boolean hasShownDialog = false;

    /**
     * The view gets this presenter before the services are looked up by name, and listener
     * registration comes last. The casts throw ClassCastException if the application returns other
     * types for "account" or "download".
     */
    public MainPresenter(MainContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);

        this.accountManager = (AccountDelegate) MainApplication.getInstance().getService("account");
        this.downloadManager = (DownloadRecordManager) MainApplication.getInstance().getService("download");
        this.accountManager.addAccountListener(this);
    }

    @Override
    public void start() {
        // Unfinished downloads are resumed only on Wi-Fi; on other connections they stay as they
        // are.
        if (NetworkType.isConnectToWifi(MainApplication.getInstance())) {
            restoreUnfinishedDownloads();
        }
        accountManager.refresh();
        // Start fetches only the mine info and register code; badge count, chat data and status
        // reporting need their own calls.
        loadMineInfo();
        loadRegisterCode();
    }

    @Override
    public void loadBadgeCount() {
        // Requests counts with the argument "[36]" and reads data."36" from a reply whose ret is
        // 0; for example {"ret":0,"data":{"36":5}} shows a badge count of 5. subscribeOn puts the
        // request on the io scheduler and observeOn moves delivery to the main thread, whatever
        // order the two calls appear in.
        QxtRetrofitManager.Companion.getInstance().getServerApi()
                .getBadgeCounts("[36]")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        // A reply missing ret, data or the "36" key makes these getters throw, and
                        // the view is not updated.
                        JsonPrimitive ret = jsonObject.get("ret").getAsJsonPrimitive();
                        int retValue = ret.getAsInt();
                        if (retValue == 0) {
                            JsonPrimitive bage = jsonObject.getAsJsonObject().get("data").getAsJsonObject().get("36").getAsJsonPrimitive();
                            int bageCount = bage.getAsInt();
                            if (view != null) {
                                view.showBadgeCount(bageCount);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void loadMineInfo() {
        QxtRetrofitManager.Companion.getInstance().getServerApi()
                .getMineConfigs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<MineItem>() {
                    @Override
                    public void accept(MineItem item) throws Exception {
                        // The MineItem carries its own ret; a non-zero ret or a released view
                        // skips the update.
                        if (view != null && item.getRet() == 0) {
                            view.showMineItem(item);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void loadRegisterCode() {
        QxtRetrofitManager.Companion.getInstance().getServerApi()
                .getRegisterInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        JsonPrimitive ret = jsonObject.get("ret").getAsJsonPrimitive();
                        int retValue = ret.getAsInt();
                        if (retValue == 0) {
                            if (retValue == 0) {
                                // The code is read as a string from data.register; for example
                                // {"ret":0,"data":{"register":"AB12"}} passes "AB12" to
                                // showRegisterCode.
                                String code = jsonObject.getAsJsonObject().get("data").getAsJsonObject().get("register").getAsString();
                                if (view != null) {
                                    view.showRegisterCode(code);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void reportStatus() {
        // Reports with the argument 2; the reply's ret is read, but nothing reaches the view.
        QxtRetrofitManager.Companion.getInstance().getServerApi()
                .reportStatus(2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        JsonPrimitive ret = jsonObject.get("ret").getAsJsonPrimitive();
                        ret.getAsInt();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void loadChatDetail() {
        QxtRetrofitManager.Companion.getInstance().getServerApi()
                .listRemindData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<ListChatDetailBean>() {
                    @Override
                    public void accept(ListChatDetailBean bean) throws Exception {
                        // The reminder list arrives as a ListChatDetailBean and is shown only when
                        // its ret field is 0.
                        if (view != null && bean.ret == 0) {
                            view.showChatDetail(bean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void onAccountChanged(Account2 oldAccount, Account2 newAccount) {
        // Both accounts are cast to Account, so a listener call carrying another Account2 type
        // throws ClassCastException before any view update.
        handleAccountChange((Account) oldAccount, (Account) newAccount);
    }

    @Override
    public void selectTab(int index) {
        // The presenter keeps no tab state; the index goes straight to the view.
        this.view.switchToTab(index);
    }

    @Override
    public void showDialog(AppCompatActivity activity) {
        if (hasShownDialog) {
            return;
        }

        // The flag is set before the UpdateManager is built, so even a failed check is not retried
        // by this presenter.
        hasShownDialog = true;

        UpdateManager updateManager = new UpdateManager(activity);
        updateManager.checkForUpdate();
    }

    @Override
    public void release() {
        // Unregister first, so no account change can reach handleAccountChange, which uses view
        // without a null check, once view is cleared.
        this.accountManager.removeAccountListener(this);
        this.view = null;
    }

    /**
     * A null new account means logout and stops there. Otherwise KidUtils.compareAccounts
     * classifies the change and the view is told. Only ACCOUNT_CHANGE or ENTERPRISE_CHANGE also
     * clears the player's sound history; other types reach the view alone.
     */
    public void handleAccountChange(Account oldAccount, Account newAccount) {
        if (newAccount == null) {
            this.view.onAccountLogout();
            return;
        }

        ChangeType changeType = KidUtils.compareAccounts(oldAccount, newAccount);
        this.view.showAccountChange(changeType);

        if (changeType == ChangeType.ACCOUNT_CHANGE || changeType == ChangeType.ENTERPRISE_CHANGE) {
            XmPlayerManager.getInstance(MainApplication.getInstance()).clearSoundHistory();
        }
    }

    private void restoreUnfinishedDownloads() {
        // Collects the priority 0 and 1 records into contents while the loop walks the service's
        // unfinished records.
        List<ContentItem> items = downloadManager.queryUnfinishedRecords();
        List<ContentItem> contents = new ArrayList<>();

        if (items != null) {
            Iterator<ContentItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                ContentItem item = iterator.next();

                if (item.getPriority() == 4) {
                    // Removing through the iterator drops priority 4 records from items itself and
                    // lets the loop go on without a ConcurrentModificationException.
                    iterator.remove();
                    continue;
                }

                if (item.getPriority() == 0
                        || item.getPriority() == 1) {
                    contents.add(item);
                }
            }
        }

        // Nothing is shown or started unless contents holds at least one priority 0 or 1 record. A
        // null query result leaves contents empty, so items.toArray is never reached with null.
        if (contents.size() > 0) {
            ToastUtils.messageToast(MainApplication.getInstance(), "WIFI下自动为您恢复未完成的下载任务", 0);
            ContentItem[] itemArray = items.toArray(new ContentItem[0]);
            // createBatch takes the records as an array and startTasks starts the batch.
            downloadManager.createBatch(itemArray).startTasks();
        }
    }
}
