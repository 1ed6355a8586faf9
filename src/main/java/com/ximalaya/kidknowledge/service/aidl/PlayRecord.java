/*
 * Carries play-record calls across processes with Android Binder. A caller gets a PlayRecord from
 * asInterface: in the service's own process that is the Stub object itself, and elsewhere a Proxy
 * that writes each call into a Parcel with an interface token and a transaction code. The remote
 * Stub's onTransact checks the token, reads the arguments back in the same order, calls the
 * implementation and writes a no-exception marker that the Proxy reads. Every call is two-way, so
 * the caller blocks until the service has returned.
 */
package com.ximalaya.kidknowledge.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.kidknowledge.bean.record.BookRecordEntity;
import com.ximalaya.kidknowledge.bean.record.LessonRecordEntity;
import com.ximalaya.kidknowledge.bean.record.RecordData;

/**
 * Binder interface of the play record service: local records of books and lessons, uploads to the server,
 * study counts and flushing.
 */
public interface PlayRecord extends IInterface {

    public static abstract class Stub extends Binder implements PlayRecord {

        /**
         * Written as the token by each Proxy call and checked by each Stub case, so both processes
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.ximalaya.kidknowledge.service.aidl.PlayRecord";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus a fixed offset; client and service must share the
         * same numbering, or a call runs a different method.
         */
        static final int TRANSACTION_recordBook = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_recordLesson = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_recordVideoLesson = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_uploadLessonRecord = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_uploadWeikeRecord = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_addStudyCount = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_deleteAllDbDataIfNeed = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_flush = (IBinder.FIRST_CALL_TRANSACTION + 7);

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PlayRecord asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the local object is returned and calls run directly, with no
            // parcelling.
            if (iin instanceof PlayRecord) {
                return (PlayRecord) iin;
            }
            // Other process: every call goes through the Proxy and the binder driver.
            return new PlayRecord.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor request, answered before any
                // token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_recordBook: {
                    // Throws if the token the Proxy wrote does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A nullable parcelable is an int marker then its fields: 1 means present and
                    // createFromParcel reads it, 0 means the implementation gets null.
                    BookRecordEntity entity = data.readInt() != 0 ? BookRecordEntity.CREATOR.createFromParcel(data) : null;
                    this.recordBook(entity);
                    // Lets the Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_recordLesson: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read order must mirror the Proxy's write order: the long course id first,
                    // then the marker and entity.
                    long courseId = data.readLong();
                    LessonRecordEntity lessonRecordEntity = data.readInt() != 0 ? LessonRecordEntity.CREATOR.createFromParcel(data) : null;
                    this.recordLesson(courseId, lessonRecordEntity);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_recordVideoLesson: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same marker scheme as recordBook, without a course id before it.
                    LessonRecordEntity lessonRecordEntity = data.readInt() != 0 ? LessonRecordEntity.CREATOR.createFromParcel(data) : null;
                    this.recordVideoLesson(lessonRecordEntity);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadLessonRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    // uploadLessonRecord and uploadWeikeRecord share this wire format and differ
                    // only in code and target method.
                    RecordData recordData = data.readInt() != 0 ? RecordData.CREATOR.createFromParcel(data) : null;
                    this.uploadLessonRecord(recordData);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadWeikeRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    RecordData recordData = data.readInt() != 0 ? RecordData.CREATOR.createFromParcel(data) : null;
                    this.uploadWeikeRecord(recordData);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addStudyCount: {
                    data.enforceInterface(DESCRIPTOR);
                    // Three values in the order the Proxy wrote them, long, int, int; a swap would
                    // pass wrong numbers without any error.
                    long courseId = data.readLong();
                    int cEntryType = data.readInt();
                    int enterpriseType = data.readInt();
                    this.addStudyCount(courseId, cEntryType, enterpriseType);
                    reply.writeNoException();
                    return true;
                }
                // Takes no arguments beyond the token; what counts as the need is left to the
                // implementation.
                case TRANSACTION_deleteAllDbDataIfNeed: {
                    data.enforceInterface(DESCRIPTOR);
                    this.deleteAllDbDataIfNeed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_flush: {
                    data.enforceInterface(DESCRIPTOR);
                    this.flush();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which returns false for codes it does
            // not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: holds the remote binder and turns each method into a transact.
         */
        private static class Proxy implements PlayRecord {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this, so asInterface on it in a client process
                // yields a new Proxy again.
                return mRemote;
            }

            @Override
            public void recordBook(BookRecordEntity entity) throws RemoteException {
                // Both parcels come from the pool and go back to it in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Mirrors the marker the Stub reads: 1 and the entity's fields, or 0 for null.
                    if (entity != null) {
                        _data.writeInt(1);
                        entity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes the call two-way: the calling thread waits until the service's
                    // onTransact has finished and the reply is filled.
                    mRemote.transact(Stub.TRANSACTION_recordBook, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply; after
                    // writeNoException it returns quietly.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void recordLesson(long courseId, LessonRecordEntity lessonRecordEntity) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The course id goes before the marker, the order the recordLesson case reads.
                    _data.writeLong(courseId);
                    if (lessonRecordEntity != null) {
                        _data.writeInt(1);
                        lessonRecordEntity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_recordLesson, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void recordVideoLesson(LessonRecordEntity lessonRecordEntity) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (lessonRecordEntity != null) {
                        _data.writeInt(1);
                        lessonRecordEntity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null entity still makes the call; the service receives null.
                    mRemote.transact(Stub.TRANSACTION_recordVideoLesson, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadLessonRecord(RecordData recordData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (recordData != null) {
                        _data.writeInt(1);
                        recordData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Same nullable-marker scheme as recordBook, here for RecordData.
                    mRemote.transact(Stub.TRANSACTION_uploadLessonRecord, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadWeikeRecord(RecordData recordData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (recordData != null) {
                        _data.writeInt(1);
                        recordData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_uploadWeikeRecord, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addStudyCount(long courseId, int cEntryType, int enterpriseType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written long, int, int to match the reads in the addStudyCount case.
                    _data.writeLong(courseId);
                    _data.writeInt(cEntryType);
                    _data.writeInt(enterpriseType);
                    mRemote.transact(Stub.TRANSACTION_addStudyCount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteAllDbDataIfNeed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the reply carries nothing beyond the exception
                    // marker.
                    mRemote.transact(Stub.TRANSACTION_deleteAllDbDataIfNeed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same empty call as deleteAllDbDataIfNeed, but with its own code.
                    mRemote.transact(Stub.TRANSACTION_flush, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Service-side methods the Stub calls from onTransact; each Proxy method has the same
     * signature.
     */
    void recordBook(BookRecordEntity entity) throws RemoteException;

    /**
     * courseId travels as a raw long; a null entity is allowed and arrives as null.
     */
    void recordLesson(long courseId, LessonRecordEntity lessonRecordEntity) throws RemoteException;

    void recordVideoLesson(LessonRecordEntity lessonRecordEntity) throws RemoteException;

    void uploadLessonRecord(RecordData recordData) throws RemoteException;

    void uploadWeikeRecord(RecordData recordData) throws RemoteException;

    /**
     * cEntryType and enterpriseType are passed through unchanged as ints.
     */
    void addStudyCount(long courseId, int cEntryType, int enterpriseType) throws RemoteException;

    void deleteAllDbDataIfNeed() throws RemoteException;

    void flush() throws RemoteException;
}
