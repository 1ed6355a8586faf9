/*
 * Binder IPC contract with one call, init, split into a server-side Stub and a client-side Proxy.
 * A client passes an IBinder to asInterface. That returns the Stub itself when the binder lives in
 * this process, and otherwise wraps the binder in a Proxy. The Proxy writes the interface token
 * and sends transaction code 1. The Stub's onTransact checks that token, runs the concrete init
 * and writes an empty success reply.
 */
package com.ximalaya.kidknowledge.video;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVideoManager extends IInterface {
    void init() throws RemoteException;

    abstract class Stub extends Binder implements IVideoManager {
        private static final String DESCRIPTOR = "com.ximalaya.kidknowledge.video.IVideoManager";
        static final int TRANSACTION_init = 1;

        private static class Proxy implements IVideoManager {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void init() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call that blocks until the remote side has
                    // written its reply.
                    mRemote.transact(TRANSACTION_init, _data, _reply, 0);
                    // Rethrows here an exception the remote side recorded in the reply; on success
                    // it consumes the no-exception marker written in onTransact.
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool, so they are handed back in finally even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

        }

        /**
         * Cast an IBinder object into an IVideoManager interface,
         * generating a proxy if needed.
         */
        public static IVideoManager asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means this binder is a Stub in the calling process, so calls go to
            // it directly without marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVideoManager))) {
                return ((IVideoManager) iin);
            }
            return new Proxy(obj);
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework descriptor query, answered with the same token the Proxy writes.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_init:
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR, so
                    // a mismatched client never reaches init.
                    data.enforceInterface(DESCRIPTOR);
                    this.init();
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

}
