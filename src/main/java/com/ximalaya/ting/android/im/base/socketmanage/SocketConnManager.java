/*
 * Runs one IM socket through its life. buildConnection checks the params, narrows the host list
 * and hands connect and join to the login operation. On success it starts a reader thread and
 * marks the connection connected. Writes run on a single writer thread, and the reader and writer
 * post to one main-thread Handler, which calls the listeners. mConnectId is the value every path
 * compares against: stop, a break or a newer connect change it, so a loop or callback holding an
 * older id quits. release must come last, because it shuts down both executors.
 */
package com.ximalaya.ting.android.im.base.socketmanage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.constants.ImConnectionState;
import com.ximalaya.ting.android.im.base.interf.connect.IBuildConnectionResultCallback;
import com.ximalaya.ting.android.im.base.interf.listener.IGetSocketManagerChangeListener;
import com.ximalaya.ting.android.im.base.model.ByteDataMessage;
import com.ximalaya.ting.android.im.base.model.IMCoreParams;
import com.ximalaya.ting.android.im.base.model.ImConnectionInputConfig;
import com.ximalaya.ting.android.im.base.model.SendDataMsgWrapper;
import com.ximalaya.ting.android.im.base.model.apm.ImNetApmInfo;
import com.ximalaya.ting.android.im.base.model.errinfo.IMErrUploadInfo;
import com.ximalaya.ting.android.im.base.sendrecmanage.joinprocess.BaseJoinMsgHandler;
import com.ximalaya.ting.android.im.base.socketmanage.controlcenter.IConnLoginOperation;
import com.ximalaya.ting.android.im.base.socketmanage.controlcenter.ImLConnLoginOperations;
import com.ximalaya.ting.android.im.base.socketmanage.infostore.ImConnectionInfoStore;
import com.ximalaya.ting.android.im.base.socketmanage.innereventbus.IConnInnerEventBus;
import com.ximalaya.ting.android.im.base.utils.ImUtils;
import com.ximalaya.ting.android.im.base.utils.log.ImLogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The socket of one IM connection: connects and joins (through ImLConnLoginOperations), reads frames
 * on its own thread, writes frames on another, and reports status, frames and breaks to its
 * listeners on the main thread. Every connect gets an id; results of an older connect are dropped.
 */
public class SocketConnManager implements ISocketConnManager, IConnInnerEventBus {

    private final Context mContext;
    private final String mConnectionName;
    private final IMCoreParams mParams;
    private final BaseJoinMsgHandler mJoinMsgHandler;
    /**
     * The main-looper Handler; every listener call that starts on the reader or writer thread is
     * posted through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread with an unbounded queue, shared with the login operation, so connect attempts run
     * one after another, never side by side.
     */
    private final ThreadPoolExecutor mConnectExecutor =
            new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * A single writer thread keeps frames in call order, so two frames never interleave on the
     * stream.
     */
    private final ExecutorService mWriteExecutor = Executors.newSingleThreadExecutor();
    private final IConnLoginOperation mLoginOperation;
    private final ImConnectionInfoStore mInfoStore;
    private final List<IGetSocketManagerChangeListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Held by the writer from the write until its success is posted, and by the reader to post a frame:
     * an answer can only be read after its request left, so its frame is posted after the write's
     * success, by which the request is waiting for its confirmation.
     */
    private final Object mPostOrderLock = new Object();

    private volatile int mStatus = ImConnectionState.IDLE;
    /**
     * Id of the connect that owns the current socket, or -1 after stop or a break. It is volatile
     * because the reader and writer threads read it.
     */
    private volatile long mConnectId;
    /**
     * Touched only in buildConnection. It starts at 0 and is pre-incremented, so the first id is 1
     * and no real id equals -1.
     */
    private long mLastConnectId;
    private volatile Socket mSocket;
    /**
     * Null whenever no socket is joined; a write finding null fails at once.
     */
    private volatile OutputStream mOutputStream;
    private boolean mIsFront = true;

    public static ISocketConnManager newInstance(Context context, BaseJoinMsgHandler joinMsgHandler,
                                                 String connectionName, IMCoreParams params) {
        return new SocketConnManager(context, joinMsgHandler, connectionName, params);
    }

    private SocketConnManager(Context context, BaseJoinMsgHandler joinMsgHandler, String connectionName, IMCoreParams params) {
        mContext = context;
        mJoinMsgHandler = joinMsgHandler;
        mConnectionName = connectionName;
        // A null params falls back to the defaults of IMCoreParams.
        mParams = params != null ? params : new IMCoreParams();
        mInfoStore = new ImConnectionInfoStore(connectionName);
        // The login operation gets this instance as its event bus, so its monitoring and error
        // reports reach listeners through the two upload methods at the end.
        mLoginOperation = new ImLConnLoginOperations(mConnectExecutor, mHandler, joinMsgHandler, this);
    }

    @Override
    public void buildConnection(ImConnectionInputConfig config, boolean isFront, final IBuildConnectionResultCallback callback) {
        // The front flag and config are stored before validation, so even a refused call updates
        // them.
        mIsFront = isFront;
        updateConfig(config);
        if (config != null) {
            // A null config keeps the builder set earlier, so a rebuild with null reuses the last
            // join request.
            mJoinMsgHandler.setJoinRequestMsgBuilder(config.mJoinRequestMsgBuilder);
        }
        // This failure is reported on the caller's thread with code 10003, before any status
        // change.
        if (!mLoginOperation.checkLoginParams(mInfoStore) || mJoinMsgHandler.getJoinRequestMsgBuilder() == null) {
            if (callback != null) {
                callback.onFail(10003, "IMConnection Params Wrong!");
            }
            return;
        }
        // The filtered list replaces the stored one, so hosts dropped here stay out until the next
        // updateConfig brings a fresh list.
        mInfoStore.setHostAddressList(mLoginOperation.filterInvalidIp(mInfoStore.getHostAddressList()));
        if (mStatus == ImConnectionState.CONNECTED) {
            // Already joined (after a break the pair and the push alone both rejoin): the joined socket is kept, as
            // closing it would lose what the room pushes until a new one has joined.
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        // A socket left from an earlier attempt is closed first; the result of an attempt still
        // running is later dropped by its old id.
        closeSocket();
        // Example: the first call gets id 1. A second call while 1 is still connecting gets id 2,
        // so when 1's success arrives with timeStamp 1, it no longer matches 2 and that socket is
        // closed.
        final long connectId = ++mLastConnectId;
        mConnectId = connectId;
        changeStatus(ImConnectionState.CONNECTING, "");
        // The connect id goes in as the startTime argument and comes back as timeStamp in both
        // callbacks.
        mLoginOperation.doSocketConnect(mContext, true, true, connectId, mInfoStore, new IConnLoginOperation.ISocketConnectResultCallback() {
            @Override
            public void onSuccess(Socket socket, InputStream inputStream, OutputStream outputStream, Message joinRsp, long timeStamp) {
                if (timeStamp != mConnectId) {
                    // A stale socket is closed at once; nothing else holds it.
                    closeQuietly(socket);
                    return;
                }
                mSocket = socket;
                mOutputStream = outputStream;
                // Reading starts before listeners hear CONNECTED, with the same id, so the reader
                // stops as soon as this connect is superseded.
                startReading(socket, inputStream, timeStamp);
                changeStatus(ImConnectionState.CONNECTED, "");
                if (callback != null) {
                    callback.onSuccess(joinRsp);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg, long timeStamp) {
                // A stale attempt's failure changes nothing, which leaves the newer attempt's
                // CONNECTING status in place.
                if (timeStamp != mConnectId) {
                    return;
                }
                // Code 10002 maps to NO_NETWORK and any other code to IDLE; only a joined socket
                // is ever reported DISCONNECTED.
                changeStatus(errCode == 10002 ? ImConnectionState.NO_NETWORK : ImConnectionState.IDLE, errMsg);
                if (callback != null) {
                    callback.onFail(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Reads frames on a daemon thread until the id changes or a read throws, then posts each
     * frame, or the failure, to the main thread.
     */
    private void startReading(final Socket socket, final InputStream inputStream, final long connectId) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                DataInputStream dataInput = new DataInputStream(inputStream);
                try {
                    // The id is checked only between frames. A thread blocked in a read leaves
                    // only when the read returns or throws, for example once its socket is closed.
                    while (connectId == mConnectId) {
                        // A bad frame length, a bad name length or an end of stream all throw
                        // IOException and end up reported as a break.
                        final ByteDataMessage message = ImUtils.parseInComeByteData(ImUtils.readResponse2(dataInput));
                        // Only the post is under the lock, not the blocking read, so a waiting
                        // write is never held up by a read.
                        synchronized (mPostOrderLock) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The id is checked again on the main thread, since stop or a
                                    // new connect may run between the post and its turn.
                                    if (connectId != mConnectId) {
                                        return;
                                    }
                                    for (IGetSocketManagerChangeListener listener : mListeners) {
                                        listener.onReceiveByteMsg(message);
                                    }
                                }
                            });
                        }
                    }
                } catch (final IOException e) {
                    // After stop, the id no longer matches, so the failure caused by closing the
                    // socket is ignored in onConnectionBroken.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onConnectionBroken(connectId, "Read Fail! " + e.getMessage());
                        }
                    });
                }
            }
        }, mConnectionName + "-reader");
        // A daemon thread, so a reader blocked in a read doesn't keep the process alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** The socket dropped under a joined connection: report it, so the owner can join again. */
    private void onConnectionBroken(long connectId, String reason) {
        // Together these checks report a break once. The reader and writer of one socket can both
        // fail, and the first to run sets the id to -1.
        if (connectId != mConnectId || mStatus != ImConnectionState.CONNECTED) {
            return;
        }
        mConnectId = -1;
        closeSocket();
        ImLogUtil.logException(mConnectionName, "Connection Break! " + reason);
        // Listeners hear DISCONNECTED before the break callback.
        changeStatus(ImConnectionState.DISCONNECTED, reason);
        for (IGetSocketManagerChangeListener listener : mListeners) {
            listener.onCatchIMConnectionBreak(0, true, reason);
        }
    }

    @Override
    public void onGetWriteByteMsgToConn(final Message message, final SendDataMsgWrapper.IWriteByteMsgCallback callback) {
        // Stream and id are captured at call time, so the task writes to the socket current then,
        // and a failure is charged to that connect's id, which onConnectionBroken ignores if a
        // newer connect has replaced it.
        final OutputStream outputStream = mOutputStream;
        final long connectId = mConnectId;
        // This failure is reported synchronously on the caller's thread with code 10011, and
        // nothing is queued.
        if (outputStream == null || mStatus != ImConnectionState.CONNECTED) {
            if (callback != null) {
                callback.onFail(10011, "Connection Not Ready!");
            }
            return;
        }
        mWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Encoding runs on the writer thread, off the caller's.
                final byte[] frame = ImUtils.encodeProtobufData(message);
                try {
                    if (frame == null) {
                        throw new IOException("Encode Fail!");
                    }
                    synchronized (mPostOrderLock) {
                        outputStream.write(frame);
                        outputStream.flush();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        });
                    }
                } catch (final IOException e) {
                    // The sender's callback fails with 10010 before the break is reported, so it
                    // hears about its own message first.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(10010, "Write Fail! " + e.getMessage());
                            }
                            onConnectionBroken(connectId, "Write Fail! " + e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets the status and tells listeners synchronously, on whichever thread calls it.
     */
    private void changeStatus(int status, String message) {
        mStatus = status;
        for (IGetSocketManagerChangeListener listener : mListeners) {
            listener.onConnStatusChanged(status, message);
        }
    }

    /**
     * The fields are cleared before closing, so other threads stop seeing the socket before it
     * closes.
     */
    private void closeSocket() {
        Socket socket = mSocket;
        mSocket = null;
        mOutputStream = null;
        closeQuietly(socket);
    }

    /**
     * Exceptions from close are ignored; the socket is being dropped either way.
     */
    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    @Override
    public void updateConfig(ImConnectionInputConfig config) {
        mInfoStore.updateConfig(config);
    }

    @Override
    public void addManagerChangeListener(IGetSocketManagerChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeManagerChangeListener(IGetSocketManagerChangeListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public ImConnectionInfoStore getIMConnDataStore() {
        return mInfoStore;
    }

    @Override
    public int getCurrentStatus() {
        return mStatus;
    }

    @Override
    public void onConnFrontOrBackChange(boolean isFront) {
        mIsFront = isFront;
    }

    @Override
    public boolean isConnectionFront() {
        return mIsFront;
    }

    @Override
    public void onGetSendTimeOut() {
        // Only logs; the connection is left as it is.
        ImLogUtil.logSend(mConnectionName, "Wait Response TimeOut!");
    }

    @Override
    public void stop() {
        // -1 matches no id from the counter, so the reader, pending writes and any connect still
        // in flight all see a stale id.
        mConnectId = -1;
        closeSocket();
        // No IDLE event is sent when the status is already IDLE, so repeated stops stay silent.
        if (mStatus != ImConnectionState.IDLE) {
            changeStatus(ImConnectionState.IDLE, "User Stop This Connection!");
        }
    }

    @Override
    public void release() {
        // stop runs while listeners are still present, so they hear IDLE before they are removed.
        stop();
        mListeners.clear();
        // Posted frames and reports that have not run yet are dropped.
        mHandler.removeCallbacksAndMessages(null);
        // shutdownNow interrupts running tasks; afterwards the stopped executors reject new tasks,
        // so a later write or connect fails.
        mConnectExecutor.shutdownNow();
        mWriteExecutor.shutdownNow();
    }

    @Override
    public void uploadIMNetApmInfo(final ImNetApmInfo apmInfo) {
        // Reports may come from the login operation's thread; posting moves them to the main
        // thread like every other listener call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IGetSocketManagerChangeListener listener : mListeners) {
                    listener.onUploadIMNetApmInfo(apmInfo);
                }
            }
        });
    }

    @Override
    public void uploadIMErrInfo(final IMErrUploadInfo errInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IGetSocketManagerChangeListener listener : mListeners) {
                    listener.onUploadIMCoreErrInfo(errInfo);
                }
            }
        });
    }
}
