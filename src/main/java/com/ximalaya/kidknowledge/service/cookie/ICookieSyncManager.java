/*
 * Declares three cookie operations as a binder interface usable across processes. Stub runs on the
 * serving side: it checks the interface token, reads arguments and dispatches by transaction code
 * to the implementing subclass. Proxy runs on the client side, writing the same token, code and
 * arguments into a Parcel and then reading back any exception and the result. asInterface chooses
 * between the two, returning the local object for a binder in the same process and wrapping any
 * other binder in a Proxy. Codes and argument order must stay identical on both sides.
 */
package com.ximalaya.kidknowledge.service.cookie;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICookieSyncManager extends IInterface {
    String getCookie(String url) throws RemoteException;

    void setCookie(String url, String value) throws RemoteException;

    void clearAll() throws RemoteException;

    public abstract static class Stub extends Binder implements ICookieSyncManager {
        private static final String DESCRIPTOR = "com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager";
        /**
         * These values match the literal codes in onTransact and in the Proxy transact calls;
         * changing only one side breaks dispatch.
         */
        static final int TRANSACTION_getCookie = 1;
        static final int TRANSACTION_setCookie = 2;
        static final int TRANSACTION_clearAll = 3;

        public Stub() {
            // Attaching this object under the descriptor lets queryLocalInterface in asInterface
            // find it when caller and service share a process.
            this.attachInterface(this, "com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager");
        }

        public static ICookieSyncManager asInterface(IBinder obj) {
            // A null binder gives null rather than a proxy.
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager");
                // The local object is used only when it was registered under the descriptor and
                // implements the interface; otherwise calls go through a Proxy.
                return (ICookieSyncManager)(iin != null && iin instanceof ICookieSyncManager?(ICookieSyncManager)iin: new ICookieSyncManager.Stub.Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // A parcel whose token does not match is rejected before any argument is read.
                    data.enforceInterface("com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager");
                    String result = this.getCookie(data.readString());
                    // The no-exception header goes first, so the Proxy's readException passes
                    // before it reads the result string.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case 2:
                    data.enforceInterface("com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager");
                    // Java evaluates arguments left to right, so the first readString is the url
                    // and the second the value, matching the Proxy's write order.
                    this.setCookie(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager");
                    this.clearAll();
                    reply.writeNoException();
                    return true;
                // This code answers with the descriptor string alone and checks no token.
                case 1598968902:
                    reply.writeString("com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager");
                    return true;
                default:
                    // Any other code is left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICookieSyncManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager";
            }

            public String getCookie(String url) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager");
                    _data.writeString(url);
                    // Flags of 0 make this a blocking call that returns only after the reply is
                    // filled.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // An exception written by the serving side is rethrown here; otherwise the
                    // result string follows.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void setCookie(String url, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager");
                    _data.writeString(url);
                    _data.writeString(value);
                    // Url and value are written in the same order in which onTransact reads them.
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void clearAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager");
                    // Only the token is sent, since clearAll takes no arguments.
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
