/*
 * Exposes the app's account service to other processes through a bound Service. onBind returns an
 * IAccountManager stub whose calls read the account, log out or report login on the AccountService
 * taken from MainApplication, or open the login route. Between onCreate and onDestroy the service
 * listens for account changes on that holder and broadcasts each change to the remote listeners
 * registered through the stub.
 */
package com.ximalaya.kidknowledge.service.account;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;
import com.ximalaya.ting.android.kidknowledge.router.RouterFacade;

public class AccountManager extends Service implements AccountChangeListener {

    /**
     * Fetched while the Service object is being constructed, so MainApplication must already hold
     * the account service under accountKey when Android creates this Service.
     */
    private AccountService<Account> accountHolder =
            (AccountService<Account>) MainApplication.getInstance().getService(ServiceKeys.accountKey);

    /**
     * RemoteCallbackList keys listeners by their binder and drops them when their process dies, so
     * a crashed client need not unregister.
     */
    private RemoteCallbackList<IAccountListener> accountListeners = new RemoteCallbackList<>();

    private IBinder binder = new IAccountManager.Stub() {

        @Override
        public Account getAccount() throws RemoteException {
            return accountHolder.getAccount();
        }

        @Override
        public void registerAccountListener(IAccountListener listener) throws RemoteException {
            accountListeners.register(listener);
        }

        @Override
        public void unregisterAccountListener(IAccountListener listener)
                throws RemoteException {
            accountListeners.unregister(listener);
        }

        @Override
        public void toLogin() throws RemoteException {
            // Login is requested by routing an ACTION_VIEW intent with this URI through
            // RouterFacade, using the Service as context.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
            RouterFacade.navigate(AccountManager.this, intent);
        }

        @Override
        public void toLogout() throws RemoteException {
            accountHolder.logout();
        }

        @Override
        public boolean isLogin() throws RemoteException {
            return accountHolder.isLoggedIn();
        }
    };


    @Override
    public void onAccountChanged(Account2 oldAccount, Account2 newAccount) {
        // Both accounts must be Account instances or null, because they are cast before the
        // broadcast.
        dispatchAccountChanged((Account) oldAccount, (Account) newAccount);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration here is matched by removal in onDestroy, so the holder stops calling this
        // service once it is destroyed.
        accountHolder.addAccountListener(this);
    }

    @Override
    public void onDestroy() {
        accountHolder.removeAccountListener(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void dispatchAccountChanged(Account oldAccount, Account newAccount) {
        // beginBroadcast must be paired with finishBroadcast, and only one broadcast may run at a
        // time on this list.
        int count = accountListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            IAccountListener listener = accountListeners.getBroadcastItem(i);
            if (listener == null) {
                continue;
            }
            try {
                listener.onAccountChanged(oldAccount, newAccount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        accountListeners.finishBroadcast();
    }
}
