/*
 * Contract of one connection's socket: build it with a config and a front flag, write messages,
 * follow its status through listeners, then stop or release it. SocketConnManager is the
 * implementation shown here, and the login operation and the send layer talk to it through these
 * calls.
 */
package com.ximalaya.ting.android.im.base.socketmanage;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.connect.IBuildConnectionResultCallback;
import com.ximalaya.ting.android.im.base.interf.listener.IGetSocketManagerChangeListener;
import com.ximalaya.ting.android.im.base.model.ImConnectionInputConfig;
import com.ximalaya.ting.android.im.base.model.SendDataMsgWrapper;
import com.ximalaya.ting.android.im.base.socketmanage.infostore.ImConnectionInfoStore;

public interface ISocketConnManager {
    void buildConnection(ImConnectionInputConfig config, boolean isFront, IBuildConnectionResultCallback callback);

    void updateConfig(ImConnectionInputConfig config);

    void addManagerChangeListener(IGetSocketManagerChangeListener listener);

    void removeManagerChangeListener(IGetSocketManagerChangeListener listener);

    ImConnectionInfoStore getIMConnDataStore();

    int getCurrentStatus();

    /**
     * Only records the flag; in SocketConnManager nothing else changes when it flips.
     */
    void onConnFrontOrBackChange(boolean isFront);

    boolean isConnectionFront();

    void onGetSendTimeOut();

    /**
     * In SocketConnManager the callback says only whether the encoded frame left the socket, not
     * whether an answer came.
     */
    void onGetWriteByteMsgToConn(Message message, SendDataMsgWrapper.IWriteByteMsgCallback callback);

    void stop();

    /**
     * In SocketConnManager this also shuts down its executors, so it must be the last call.
     */
    void release();
}
