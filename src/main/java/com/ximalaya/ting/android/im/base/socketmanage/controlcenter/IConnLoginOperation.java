/*
 * Contract for the login step. It checks the stored params, drops unusable hosts, then connects
 * and joins, reporting either a joined socket with its streams and join answer, or an error code.
 */
package com.ximalaya.ting.android.im.base.socketmanage.controlcenter;

import android.content.Context;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.model.HostAddress;
import com.ximalaya.ting.android.im.base.socketmanage.infostore.ImConnectionInfoStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

/**
 * Opens a socket to one of the connection's hosts and joins on it.
 */
public interface IConnLoginOperation {

    interface ISocketConnectResultCallback {
        void onSuccess(Socket socket, InputStream inputStream, OutputStream outputStream, Message joinRsp, long timeStamp);

        void onFail(int errCode, String errMsg, long timeStamp);
    }

    boolean checkLoginParams(ImConnectionInfoStore connData);

    /**
     * SocketConnManager stores the returned list in place of the one it passes.
     */
    List<HostAddress> filterInvalidIp(List<HostAddress> allAddress);

    /**
     * SocketConnManager passes its connect id as startTime and expects it back as timeStamp, so it
     * can drop results of superseded attempts.
     */
    void doSocketConnect(Context context, boolean isFromOuter, boolean isFirst, long startTime,
                         ImConnectionInfoStore connData, ISocketConnectResultCallback callback);
}
