/*
 * Gives processes other than the one hosting AccountManager access to it over Binder. On its first
 * getInstance the singleton binds to the service. When the connection arrives, it keeps the
 * IAccountManager, installs a router login check, forwards account-change events to local
 * listeners, and watches the binder for death so it can rebind. Until the connection exists, reads
 * return null and login/logout requests are dropped without notice.
 */
package com.ximalaya.kidknowledge.service.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;
import com.ximalaya.ting.android.kidknowledge.router.RouterFacade;
import com.ximalaya.ting.android.kidknowledge.router.impl.LoginChecker;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 账号模块服务连接器，对接口进行封装
 */
public class AccountServiceConnector {

    private static final String TAG = "a";

    private Context context;

    /**
     * Null until onServiceConnected runs and again after binderDied. Every use must go through the
     * null check in getManager callers.
     */
    private IAccountManager accountManager;

    /**
     * Copy-on-write lets listeners be added or removed while onAccountChanged iterates the list
     * from another thread, without ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<AccountChangeListener<Account>> listeners = new CopyOnWriteArrayList<>();

    /**
     * The holder idiom creates the instance, and so binds the service, the first time getInstance
     * is called. JVM class initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final AccountServiceConnector instance = new AccountServiceConnector();
    }

    private AccountServiceConnector() {
        context = MainApplication.getInstance();
        bindService();
    }

    public static AccountServiceConnector getInstance() {
        return Holder.instance;
    }

    /**
     * Gives null both when the service is not yet connected and when the remote call fails with
     * RemoteException.
     */
    @Nullable
    public Account getAccount() {
        IAccountManager manager = getManager();
        if (manager == null) {
            return null;
        }
        try {
            return manager.getAccount();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addListener(AccountChangeListener<Account> listener) {
        listeners.add(listener);
    }

    public void removeListener(AccountChangeListener<Account> listener) {
        listeners.remove(listener);
    }

    /**
     * The request is skipped without error when the service is not connected. Any failure during
     * the remote call is printed and swallowed.
     */
    public void logout() {
        try {
            if (getManager() != null)
                getManager().toLogout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login() {
        try {
            if (getManager() != null)
                getManager().toLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    private IAccountManager getManager() {
        return accountManager;
    }

    /**
     * BIND_AUTO_CREATE starts AccountManager if it is not already running. The result arrives
     * asynchronously through connection.
     */
    private void bindService() {
        Intent intent = new Intent(context, AccountManager.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Gives the local object when AccountManager runs in this process, or a Binder Proxy
            // when it runs elsewhere.
            accountManager = IAccountManager.Stub.asInterface(service);
            // The router's login check reads the account through the same connection on each call.
            // It reports not logged in when the manager is null, the account is null, or the
            // remote call fails.
            RouterFacade.registerInterceptor(new LoginChecker() {
                @Override
                public boolean isLoggedIn() {
                    try {
                        IAccountManager manager = getManager();
                        if (manager == null)
                            return false;
                        Account account = manager.getAccount();
                        return account != null && account.isLogin();
                    } catch (RemoteException e) {
                        LogUtils.error(TAG, e.getMessage());
                        return false;
                    }
                }

                @Override
                public Intent getLoginIntent() {
                    return new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
                }
            });
            // Registers the Binder stub below so the service can push changes into this process. A
            // failure is printed, and local listeners then receive no events.
            try {
                accountManager.registerAccountListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // linkToDeath makes deathRecipient run if the hosting process dies. If linking fails,
            // no automatic rebind happens.
            try {
                accountManager.asBinder().linkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Binder stub the service calls on each account change. It relays oldAccount and newAccount to
     * every registered local listener in order.
     */
    private IAccountListener listener = new IAccountListener.Stub() {
        @Override
        public void onAccountChanged(Account oldAccount, Account newAccount) throws RemoteException {
            for (AccountChangeListener<Account> l : listeners) {
                l.onAccountChanged(oldAccount, newAccount);
            }
        }
    };

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Detaches and clears the dead manager before rebinding. Between these steps and the
            // next onServiceConnected, getManager gives null.
            accountManager.asBinder().unlinkToDeath(this, 0);
            accountManager = null;
            bindService();
        }
    };

}
