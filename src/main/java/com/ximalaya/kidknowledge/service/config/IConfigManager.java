/*
 * Defines the binder protocol for the config store and both of its ends. Stub turns incoming
 * transactions into calls on a local implementation, and Proxy turns calls made in another process
 * into transactions on a remote binder. Each request parcel starts with the DESCRIPTOR token and
 * then carries the arguments in a fixed order, with booleans sent as an int of 1 or 0. Each reply
 * starts with an exception marker, followed by the result. asInterface chooses between the local
 * object and a new Proxy, so callers in the same process skip parceling. Proxy writes and Stub
 * reads must keep the same order and the same transaction codes.
 */
package com.ximalaya.kidknowledge.service.config;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL key-value 配置管理接口 封装到 SharedPreferences 实现
 */
public interface IConfigManager extends IInterface {

    /**
     * Subclasses supply the eight config methods, and this class adds the binder plumbing around
     * them, so one subclass instance serves both local calls and incoming transactions.
     */
    public static abstract class Stub extends Binder implements IConfigManager {

        /**
         * Written as the first item of every request and checked by enforceInterface; it is also
         * the key under which the local object is registered.
         */
        private static final String DESCRIPTOR = "com.ximalaya.kidknowledge.service.config.IConfigManager";

        /**
         * Each method has its own code, counted up from FIRST_CALL_TRANSACTION. Proxy sends these
         * constants and onTransact switches on the same ones, so a code changed on only one side
         * would route calls to the wrong method.
         */
        static final int TRANSACTION_getStringFromPreference = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getBooleanFromPreference = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getIntFromPreference = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_putStringToPreference = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_putBooleanToPreference = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_putIntToPreference = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_dataFlowEnabled = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setDataFlowEnable = (IBinder.FIRST_CALL_TRANSACTION + 7);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on the same binder
            // return it, and that is how asInterface detects an in-process service.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.ximalaya.kidknowledge.service.config.IConfigManager
         * interface, generating a proxy if needed.
         */
        public static IConfigManager asInterface(IBinder obj) {
            // A null binder gives null, so a caller that stores the result keeps a null field.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the binder is this Stub, so calls go straight to the object with
            // no parcels.
            if (((iin != null) && (iin instanceof IConfigManager))) {
                return ((IConfigManager) iin);
            }
            // Otherwise the binder belongs to another process, and each call becomes a
            // transaction.
            return new IConfigManager.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on a binder thread of the serving process. Each case checks the token, reads the
         * arguments in the order Proxy wrote them and calls the local method. It then writes the
         * no-exception marker before any result, which matches the order Proxy reads.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query with the interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getStringFromPreference: {
                    // enforceInterface throws SecurityException when the token in the parcel is
                    // not DESCRIPTOR, so a request meant for another interface reaches no
                    // preference.
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    // The default is read after the key because Proxy writes key first and default
                    // second; reading them in the other order would swap the two strings.
                    String defaultValue = data.readString();
                    String value = getStringFromPreference(key, defaultValue);
                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
                }
                case TRANSACTION_getBooleanFromPreference: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    // Any non-zero int counts as true, and Proxy sends 1 or 0. For example,
                    // getBooleanFromPreference("x", true) arrives as "x", 1. If "x" is stored as
                    // false, the reply is the marker then 0, and Proxy returns false.
                    boolean value = data.readInt() != 0;
                    boolean ret = getBooleanFromPreference(key, value);
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getIntFromPreference: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    int value = data.readInt();
                    int ret = getIntFromPreference(key, value);
                    reply.writeNoException();
                    // The int result follows the marker directly, the same shape as the boolean
                    // case but without the 1/0 mapping.
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_putStringToPreference: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    String value = data.readString();
                    putStringToPreference(key, value);
                    // Puts send no result after the marker, and Proxy only checks the marker.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_putBooleanToPreference: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    boolean value = data.readInt() != 0;
                    putBooleanToPreference(key, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_putIntToPreference: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    int value = data.readInt();
                    putIntToPreference(key, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_dataFlowEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token, and the stored switch goes back as 1 or 0.
                    int result = dataFlowEnabled() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_setDataFlowEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    // The single int argument, mapped through != 0, becomes the new switch value.
                    setDataFlowEnable(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder's own handling of framework transactions.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side for a binder in another process; it keeps no state beyond the remote binder.
         */
        private static class Proxy implements IConfigManager {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, which ConfigManagerClient links its death recipient
                // to.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getStringFromPreference(String key, String defaultValue)
                throws RemoteException {
                // Request and reply parcels come from the shared pool and go back to it in the
                // finally block, even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    // The token must come first so that onTransact's enforceInterface accepts the
                    // request.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(defaultValue);
                    // Flags of 0 make this a two-way call, so the thread blocks until the serving
                    // side has filled the reply.
                    mRemote.transact(Stub.TRANSACTION_getStringFromPreference, data, reply, 0);
                    // readException rethrows an exception that the serving side reported in place
                    // of the marker, before any result is read.
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getBooleanFromPreference(String key, boolean defaultValue)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // The boolean default travels as 1 or 0, the form onTransact decodes with !=
                    // 0.
                    data.writeInt((defaultValue) ? (1) : (0));
                    mRemote.transact(Stub.TRANSACTION_getBooleanFromPreference, data, reply, 0);
                    reply.readException();
                    // The reply int is read back with the same non-zero rule, so 1 gives true and
                    // 0 gives false.
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getIntFromPreference(String key, int defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeInt(defaultValue);
                    // The default is sent along so the serving side can return it when the key is
                    // absent.
                    mRemote.transact(Stub.TRANSACTION_getIntFromPreference, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void putStringToPreference(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(value);
                    // Even with no result to read, the call waits for the reply, so an exception
                    // raised while serving it surfaces here.
                    mRemote.transact(Stub.TRANSACTION_putStringToPreference, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void putBooleanToPreference(String key, boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // The value goes as 1 or 0, after the key, the same order onTransact reads for
                    // this code.
                    data.writeInt((value) ? (1) : (0));
                    mRemote.transact(Stub.TRANSACTION_putBooleanToPreference, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void putIntToPreference(String key, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // The int goes as is after the key; onTransact reads it with readInt in the
                    // same position.
                    data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_putIntToPreference, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean dataFlowEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, and the reply carries the switch as 1 or 0 after the
                    // marker.
                    mRemote.transact(Stub.TRANSACTION_dataFlowEnabled, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void setDataFlowEnable(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same sequence as the other puts, with the new switch as the only
                    // argument after the token.
                    _data.writeInt((enabled) ? (1) : (0));
                    mRemote.transact(Stub.TRANSACTION_setDataFlowEnable, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * 获取string型value
     *
     * @param key 键
     * @param defaultValue 默认值
     * @return string型value
     */
    String getStringFromPreference(String key, String defaultValue) throws RemoteException;

    /**
     * 获取boolean型value
     *
     * @param key 键
     * @param defaultValue 默认值
     * @return boolean型value
     */
    boolean getBooleanFromPreference(String key, boolean defaultValue) throws RemoteException;

    /**
     * 获取int型value
     *
     * @param key 键
     * @param defaultValue 默认值
     * @return int型value
     */
    int getIntFromPreference(String key, int defaultValue) throws RemoteException;

    /**
     * put string
     *
     * @param key 键
     * @param value 值
     */
    void putStringToPreference(String key, String value) throws RemoteException;

    /**
     * put boolean
     *
     * @param key 键
     * @param value 值
     */
    void putBooleanToPreference(String key, boolean value) throws RemoteException;

    /**
     * put int
     *
     * @param key 键
     * @param value 值
     */
    void putIntToPreference(String key, int value) throws RemoteException;

    /**
     * 获取数据流量开关
     *
     * @return true表示开启数据流量 false 表示关闭数据流量
     */
    boolean dataFlowEnabled() throws RemoteException;

    /**
     * 标示数据流量开关
     *
     * @param enabled true表示开启数据流量 false 表示关闭数据流量
     */
    void setDataFlowEnable(boolean enabled) throws RemoteException;

}
