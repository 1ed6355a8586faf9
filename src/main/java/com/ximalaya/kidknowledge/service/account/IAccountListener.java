/*
 * Defines a Binder interface for account-change callbacks. Stub receives transactions and calls
 * onAccountChanged on the implementing object. Proxy writes calls into a Parcel and sends them
 * through a remote IBinder, and asInterface chooses between the two. Proxy.onAccountChanged and
 * Stub.onTransact must agree on the wire order: the interface token, then, for each account, a
 * presence int followed by the account's own parcel form.
 */
package com.ximalaya.kidknowledge.service.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountListener extends IInterface {
    /**
     * @param old 老用户
     * @param newer 新用户
     * @throws RemoteException
     */
    void onAccountChanged(Account old, Account newer) throws RemoteException;

    abstract class Stub extends Binder implements IAccountListener {
        /**
         * Both sides check this token, so a change must reach every process that uses the
         * interface.
         */
        private static final String DESCRIPTOR = "com.ximalaya.kidknowledge.service" +
                ".account.IAccountListener";


        static final int TRANSACTION_onAccountChanged = 1;

        public Stub() {
            // attachInterface lets queryLocalInterface return this object, so callers in the same
            // process skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }


        public static IAccountListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A local implementation is used directly; a binder from another process is
                // wrapped in a Proxy.
                return (iin != null && iin instanceof IAccountListener) ? (IAccountListener) iin : new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_onAccountChanged:
                    // enforceInterface rejects data whose token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    Account old = null;
                    // A zero flag means the sender passed null for that account, so nothing
                    // follows it for that slot.
                    if (data.readInt() != 0) {
                        old = Account.CREATOR.createFromParcel(data);
                    }
                    Account newer = null;
                    if (data.readInt() != 0) {
                        newer = Account.CREATOR.createFromParcel(data);

                    }
                    onAccountChanged(old, newer);
                    // writeNoException lets the Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                // INTERFACE_TRANSACTION is answered with the descriptor; unknown codes go to
                // Binder's default handling.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAccountListener {
            private IBinder mRemote;


            Proxy(IBinder remote) {
                mRemote = remote;
            }


            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onAccountChanged(Account old, Account newer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (old != null) {
                        _data.writeInt(1);
                        old.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (newer != null) {
                        _data.writeInt(1);
                        newer.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes the call synchronous: transact returns after the Stub has
                    // written its reply.
                    mRemote.transact(Stub.TRANSACTION_onAccountChanged, _data, _reply, 0);
                    // readException rethrows an exception that the remote side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool, so both are recycled in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
