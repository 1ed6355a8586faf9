/*
 * Defines the Binder contract for the account service: six calls to read the account, manage
 * change listeners, and trigger login or logout. Stub is the receiving side. It maps each
 * transaction code to the matching method and writes results into the reply parcel. Proxy is the
 * calling side. It writes the interface token, sends a synchronous transact, and reads the reply
 * in the same order the Stub wrote it. Both sides must agree on the codes and the field order of
 * every parcel.
 */
package com.ximalaya.kidknowledge.service.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountManager extends IInterface {

    Account getAccount() throws RemoteException;

    void registerAccountListener(IAccountListener listener) throws RemoteException;

    void unregisterAccountListener(IAccountListener listener) throws RemoteException;

    void toLogin() throws RemoteException;

    void toLogout() throws RemoteException;

    boolean isLogin() throws RemoteException;

    abstract class Stub extends Binder implements IAccountManager {

        /**
         * Interface token written by Proxy and checked by Stub. A parcel carrying any other token
         * is rejected by enforceInterface.
         */
        private static final String DESCRIPTOR = "com.ximalaya.kidknowledge.service.account.IAccountManager";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION (1), so getAccount is 1 and isLogin is 6.
         * New methods need a new offset that both sides share.
         */
        static final int TRANSACTION_getAccount = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerAccountListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterAccountListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_toLogin = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_toLogout = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_isLogin = (IBinder.FIRST_CALL_TRANSACTION + 5);

        /**
         * attachInterface lets queryLocalInterface in asInterface find this object in its own
         * process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.ximalaya.kidknowledge.service.account.IAccountManager
         * interface, for in-process call or generating a proxy for a
         * remote interface.
         */
        public static IAccountManager asInterface(IBinder binder) {
            // A null binder gives null rather than a Proxy. This is how a null listener passed
            // across the interface reaches the implementation.
            if (binder == null) {
                return null;
            }
            // In the same process the local Stub is returned directly, so calls are plain method
            // calls without parcelling.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IAccountManager) {
                return (IAccountManager) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getAccount: {
                    // Throws SecurityException when the sender wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    Account account = getAccount();
                    reply.writeNoException();
                    // A leading int marks presence: 1 followed by the Account's fields, or 0 for
                    // null. Proxy.getAccount reads the same layout.
                    if (account != null) {
                        reply.writeInt(1);
                        // The flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the account as a
                        // return value.
                        account.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_registerAccountListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a binder. When it comes from another process,
                    // asInterface wraps it in a proxy, so the implementation's calls on it go back
                    // across processes.
                    IAccountListener listener = IAccountListener.Stub.asInterface(data.readStrongBinder());
                    registerAccountListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterAccountListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IAccountListener listener = IAccountListener.Stub.asInterface(data.readStrongBinder());
                    unregisterAccountListener(listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_toLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    toLogin();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toLogout: {
                    data.enforceInterface(DESCRIPTOR);
                    toLogout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isLogin = isLogin();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0. Proxy.isLogin treats any non-zero value as
                    // true.
                    reply.writeInt(isLogin ? 1 : 0);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation. Each method blocks the calling thread until the remote side
         * replies.
         */
        private static class Proxy implements IAccountManager {

            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Account getAccount() throws RemoteException {
                Account account = null;
                // Parcels come from the framework's pool and must be recycled. The finally block
                // below does that even when transact or readException throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // Must come first so the Stub's enforceInterface accepts the call.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so the reply is filled when transact
                    // returns.
                    mRemote.transact(TRANSACTION_getAccount, data, reply, 0);
                    // Rethrows any exception the Stub recorded. On success it consumes the
                    // no-exception header before the presence flag is read.
                    reply.readException();
                    // A 0 flag means the service had no account, so null is returned without
                    // reading an Account.
                    if (reply.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(reply);
                    }
                    return account;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerAccountListener(IAccountListener listener) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerAccountListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterAccountListener(IAccountListener listener) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterAccountListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void toLogin() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_toLogin, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void toLogout() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_toLogout, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLogin() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isLogin, data, reply, 0);
                    reply.readException();
                    // Example: a reply int of 1 gives true and 0 gives false.
                    boolean result = reply.readInt() != 0;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
