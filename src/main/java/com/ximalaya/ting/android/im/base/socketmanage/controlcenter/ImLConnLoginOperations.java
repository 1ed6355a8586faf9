/*
 * Opens the IM socket connection and runs the login join handshake on a worker thread, trying the
 * configured hosts one by one. doSocketConnect submits a SocketConnectTask to the executor; the
 * task connects a plain socket, reports connect timing through the event bus, then sends the join
 * request through doJoinProcess and waits for the matching response. The first host whose join
 * returns code 0 wins, and its open socket and streams go to the callback. Local failures mark the
 * IP as bad and move on to the next host, while a positive server error code ends the attempt at
 * once; every result is posted to the Handler.
 */
package com.ximalaya.ting.android.im.base.socketmanage.controlcenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.constants.errinfo.IMCsErrCode;
import com.ximalaya.ting.android.im.base.model.ByteDataMessage;
import com.ximalaya.ting.android.im.base.model.HostAddress;
import com.ximalaya.ting.android.im.base.model.JoinResultInfo;
import com.ximalaya.ting.android.im.base.model.XChatException;
import com.ximalaya.ting.android.im.base.model.apm.ImNetApmInfo;
import com.ximalaya.ting.android.im.base.sendrecmanage.joinprocess.BaseJoinMsgHandler;
import com.ximalaya.ting.android.im.base.socketmanage.infostore.ImConnectionInfoStore;
import com.ximalaya.ting.android.im.base.socketmanage.innereventbus.IConnInnerEventBus;
import com.ximalaya.ting.android.im.base.utils.BadIpHandler;
import com.ximalaya.ting.android.im.base.utils.ImUtils;
import com.ximalaya.ting.android.im.base.utils.XChatNetUtils;
import com.ximalaya.ting.android.im.base.utils.log.ImLogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.SocketFactory;

public class ImLConnLoginOperations implements IConnLoginOperation {

    /**
     * Runs SocketConnectTask, whose socket connect and join reads block for seconds.
     */
    private ThreadPoolExecutor mExecutorService;
    /**
     * Supplies the join request builder, the per-host token, the join response name and the
     * parsing of that response into a JoinResultInfo.
     */
    private BaseJoinMsgHandler mJoinMsgHandler;
    /**
     * Every success or failure callback is posted here, so callbacks run on this Handler's thread
     * rather than on the worker.
     */
    private Handler mHandler;
    private IConnInnerEventBus mEventBus;

    public static final String TAG = "ImLConnLoginOperations";

    public ImLConnLoginOperations(@NonNull ThreadPoolExecutor
                                          executorService,
                                  @NonNull Handler handler,
                                  @NonNull BaseJoinMsgHandler
                                          joinMsgHandler,
                                  @NonNull IConnInnerEventBus
                                          eventBus) {
        mExecutorService = executorService;
        mHandler = handler;
        mJoinMsgHandler = joinMsgHandler;
        mEventBus = eventBus;
    }

    /**
     * 登录IM参数是否合法（本地校验）
     */
    @Override
    public boolean checkLoginParams(ImConnectionInfoStore connData) {
        // Valid only with a positive uid and at least one host; uid 0 or an empty host list gives
        // false. An empty list would otherwise make the connect loop run zero times and post no
        // result.
        return !(null == connData
                || connData.getUid() <= 0
                || null == connData.getHostAddressList()
                || connData.getHostAddressList().isEmpty());

    }

    /**
     * 过滤掉同bad ip库里的ip
     */
    @Override
    public List<HostAddress> filterInvalidIp(List<HostAddress> allAddress) {
        // if every address is a bad ip, clear them from the bad ip map and use them all
        List<HostAddress> retList = BadIpHandler.getInstance().filterInvalidIp(allAddress);
        // Worked case: hosts [A, B] are both marked bad, so the filter returns nothing; the marks
        // for A and B are removed and [A, B] is returned in their original order, so a connect
        // attempt still happens.
        if (retList.isEmpty()) {
            for (HostAddress address : allAddress) {
                BadIpHandler.getInstance().badIpMap.remove(address.getHost());
                retList.add(address);
            }
        }
        return retList;
    }

    /**
     * 进行socket网络连接 + 连接后的业务认证
     */
    @Override
    public void doSocketConnect(Context context, boolean isFromOuter, boolean isFirst,
                                long startTime, ImConnectionInfoStore connData, ISocketConnectResultCallback
                                        callback) {
        // Returns without calling the callback, so the caller gets no result when there is no
        // usable executor.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            return;
        }
        try {
            // A rejection thrown by submit is only printed; in that case too no callback fires.
            mExecutorService.submit(new SocketConnectTask(context, isFromOuter, isFirst, startTime, connData, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * socket建立连接 + 登录join
     */
    public class SocketConnectTask implements Runnable {
        private Context context;
        private boolean isFromOuter;
        private boolean isFirst;
        private long timeStamp;
        private ImConnectionInfoStore connData;
        private ISocketConnectResultCallback callback;
        private String connName;

        SocketConnectTask(Context context, boolean isFromOuter, boolean isFirst,
                          long timeStamp, ImConnectionInfoStore connData, ISocketConnectResultCallback callback) {
            this.context = context;
            this.isFromOuter = isFromOuter;
            this.isFirst = isFirst;
            this.connData = connData;
            this.callback = callback;
            this.timeStamp = timeStamp;
            // Reads connData at construction, so connData must be non-null when the task is
            // created.
            this.connName = this.connData.getConnectionName();
        }

        @Override
        public void run() {
            Socket mSocket = null;
            boolean isSocketConnectSuc;
            List<HostAddress> connFailedIpList = new LinkedList<>();
            boolean isJoinFail = false;
            ImLogUtil.logImConnect(isFirst, connName, "S4-ImCore Connect. Socket Connect And Join Process Begin!");
            // Hosts are tried strictly in list order; the loop ends early on success, on lost
            // network or on a server error code.
            Iterator<HostAddress> hostAddressIterator = connData.getHostAddressList().iterator();
            while (hostAddressIterator.hasNext()) {
                // Network is checked before each host. On loss a single 10002 failure is posted
                // and the loop breaks, skipping the all-hosts summary at the end.
                if (!isNetAvailable(context)) {
                    noticeConnectFail(10002,
                            "Connect Failed By No Available NetWork!", callback, timeStamp);
                    ImLogUtil.logImConnect(isFirst, connName, "S4-ImCore Connect.No Available NetWork! Socket Connect And Join Process Fail!");
                    break;
                }
                HostAddress hostAddress = hostAddressIterator.next();
                String curIP = hostAddress.getHost();
                int curPort = hostAddress.getPort();
                ImNetApmInfo connectInfo = new ImNetApmInfo("process_connect");
                connectInfo.currentHost = curIP;
                connectInfo.currentPort = curPort;
                connectInfo.connectStartTime = System.currentTimeMillis();
                InputStream inStream = null;
                OutputStream outputStream = null;
                String errMsg;
                try {
                    // A fresh socket per host; a socket from an earlier host is not reused.
                    mSocket = SocketFactory.getDefault().createSocket();
                    SocketAddress socketAddress = new InetSocketAddress(curIP, curPort);
                    // Connect waits at most 5000 ms; a timeout arrives as SocketTimeoutException,
                    // which is caught before the broader IOException so it gets its own 7001 code.
                    mSocket.connect(socketAddress, 5000);
                    inStream = mSocket.getInputStream();
                    outputStream = mSocket.getOutputStream();
                    isSocketConnectSuc = true;
                    connectInfo.isSuccess = true;
                    connectInfo.connectEndTime = System.currentTimeMillis();
                } catch (SocketTimeoutException e) {
                    errMsg = "Socket Connect Fail by Timeout! " + curIP + ":" + curPort
                            + ", ErrInfo: " + e.getMessage();
                    // The error kept on the host is later printed by getConnectFailIPsInfo.
                    hostAddress.setException(new XChatException(errMsg));
                    // The IP is recorded as bad before the next host is tried.
                    ImUtils.addBadIp(curIP);
                    isSocketConnectSuc = false;
                    e.printStackTrace();
                    connectInfo.isSuccess = false;
                    connectInfo.errCode = 7001;
                    connectInfo.connectEndTime = System.currentTimeMillis();
                } catch (IOException e1) {
                    errMsg = "Socket Connect Fail by IOException! " + curIP + ":" + curPort
                            + ". ErrInfo: " + e1.getMessage();
                    hostAddress.setException(new XChatException(errMsg));
                    ImUtils.addBadIp(curIP);
                    isSocketConnectSuc = false;
                    e1.printStackTrace();
                    connectInfo.isSuccess = false;
                    connectInfo.errCode = 7003;
                    connectInfo.connectEndTime = System.currentTimeMillis();
                }
                // One connect APM record is uploaded per attempted host, whether it succeeded or
                // failed.
                if (mEventBus != null) {
                    mEventBus.uploadIMNetApmInfo(connectInfo);
                }
                if (isSocketConnectSuc) {
                    ImNetApmInfo loginApm = new ImNetApmInfo("process_join");
                    loginApm.currentHost = curIP;
                    loginApm.currentPort = curPort;
                    loginApm.sendStartTime = System.currentTimeMillis();
                    // The used host and its token are set before the join, because the join
                    // request is built with that token.
                    connData.setUsedHostAddress(hostAddress);
                    mJoinMsgHandler.updateJoinReqToken(hostAddress.getToken());
                    JoinResultInfo resultInfo = doJoinProcess(mSocket, inStream, outputStream);
                    // Result code 0 means the join succeeded; the last success host is stored with
                    // an empty token.
                    if (0 == resultInfo.resultCode) {
                        connData.setLastSuccessIpHost(new HostAddress(curIP, curPort, ""));
                        loginApm.isSuccess = true;
                        loginApm.sendEndTime = System.currentTimeMillis();
                        if (mEventBus != null) {
                            mEventBus.uploadIMNetApmInfo(loginApm);
                        }
                        // The socket and streams are handed to the callback still open, and the
                        // return stops further hosts from being tried.
                        noticeConnectSuccess(mSocket, inStream, outputStream, resultInfo.resultRspMsg, callback, timeStamp);
                        ImLogUtil.logImConnect(isFirst, connName,
                                "S4-ImCore Connect.Socket Connect And Join Process Done! Success IP: "
                                        + hostAddress.getHost() + ":" + hostAddress.getPort());
                        return;
                    } else if (resultInfo.resultCode < 0) {
                        closeSocketConn(mSocket);
                        isJoinFail = true;
                        errMsg = "Join Failed by " + resultInfo.reason;
                        hostAddress.setException(new XChatException(errMsg));
                        connFailedIpList.add(hostAddress);
                        ImUtils.addBadIp(curIP);
                        loginApm.isSuccess = false;
                        if (resultInfo.resultCode == -1) {
                            // Example: a read that times out throws inside doJoinProcess, giving
                            // -1 and thus 7002; the loop deadline giving -1000 maps to 7000.
                            loginApm.errCode = 7002;
                        } else {
                            loginApm.errCode = 7000;
                        }
                        loginApm.sendEndTime = System.currentTimeMillis();
                        if (mEventBus != null) {
                            mEventBus.uploadIMNetApmInfo(loginApm);
                        }
                    } else {
                        // A positive code is a server-side join rejection, so the attempt stops
                        // here without trying remaining hosts.
                        closeSocketConn(mSocket);
                        String msg = "S4-ImCore Connect. Socket Connect And Join Process Fail! Join Fail IP: " + hostAddress.getHost()
                                        + ":" + hostAddress.getPort() + " Cause By ErrCode: " + resultInfo.resultCode
                                        + ", ErrMsg: " + resultInfo.reason;
                        int errCode = 10006;
                        // Codes that IMCsErrCode treats as the service itself being down are
                        // reported as 10006, all other positive codes as 10005.
                        if (!IMCsErrCode.isServiceSelfDown(resultInfo.resultCode)) {
                            errCode = 10005;
                        }
                        noticeConnectFail(errCode, msg, callback, timeStamp);
                        ImLogUtil.logImConnect(isFirst, connName, msg);
                        loginApm.isSuccess = false;
                        loginApm.sendEndTime = System.currentTimeMillis();
                        loginApm.errCode = resultInfo.resultCode;
                        if (mEventBus != null) {
                            mEventBus.uploadIMNetApmInfo(loginApm);
                        }
                        return;
                    }
                } else {
                    connFailedIpList.add(hostAddress);
                }
                // Runs only after the last host failed. Example: A fails to connect and B's join
                // returns -1, so isJoinFail is true and 10006 is posted instead of 10007.
                if (!hostAddressIterator.hasNext()) {
                    if (!isJoinFail) {
                        noticeConnectFail(10007,
                                "Connect Failed After Test All hostIPs! Failed IP list: " + getConnectFailIPsInfo(connFailedIpList), callback, timeStamp);
                        ImLogUtil.logImConnect(isFirst, connName,
                                "S4-ImCore Connect.Socket Connect And Join Process Fail! Failed IP list: " + getConnectFailIPsInfo(connFailedIpList));
                    } else {
                        noticeConnectFail(10006,
                                "Join Process Fail By TimeOut!", callback, timeStamp);
                        ImLogUtil.logImConnect(isFirst, connName,
                                "S4-ImCore Connect.Socket Connect And Join Process Fail By TimeOut! Failed IP list: " + getConnectFailIPsInfo(connFailedIpList));
                    }
                }
            }
        }
    }

    /**
     * 通过发送join请求，进行连接登录流程
     */
    private JoinResultInfo doJoinProcess(Socket mSocket, InputStream inStream, OutputStream outputStream) {
        JoinResultInfo resp;
        String errMsg = "JoinReq Write Fail!";
        try {
            // A null encoding skips the write and returns -1000 with the write message.
            byte[] joinReq = ImUtils.encodeProtobufData(mJoinMsgHandler.getJoinRequestMsgBuilder().build());
            if (joinReq != null) {
                outputStream.write(joinReq, 0, joinReq.length);
                outputStream.flush();
                // From here on an IOException is reported as a read failure rather than a write
                // failure.
                errMsg = "Read JoinResponse TimeOut!";
                // Limits each blocking read to 5000 ms; a timeout there is an IOException and ends
                // in the catch with code -1.
                mSocket.setSoTimeout(5000);
                // Overall deadline across messages that are not the join response.
                long expectTime = System.currentTimeMillis() + 5000;
                while (true) {
                    DataInputStream inputStream = new DataInputStream(inStream);
                    ByteDataMessage byteDataMessage = ImUtils.parseInComeByteData(ImUtils.readResponse2(inputStream));
                    // Messages with any other name are read and dropped while waiting for the join
                    // response.
                    if (TextUtils.equals(byteDataMessage.getName(), mJoinMsgHandler.getJoinRspName())) {
                        // Read timeout is reset to 0 (no limit) before the socket is handed on, so
                        // later reads are not cut off after 5 seconds.
                        mSocket.setSoTimeout(0);
                        resp = mJoinMsgHandler.getJoinResultFrom(byteDataMessage.getName(), byteDataMessage.getContent());
                        break;
                    }
                    // The deadline is checked only after a non-matching message has been read, not
                    // while a read is blocking.
                    if (System.currentTimeMillis() >= expectTime) {
                        resp = null;
                        break;
                    }
                }
                // A null resp means the deadline passed, reported as -1000 with the read timeout
                // message.
                return null == resp ? new JoinResultInfo(-1000, errMsg, null) : resp;
            } else {
                return new JoinResultInfo(-1000, "JoinReq Write Fail!", null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // errMsg tells whether the write or the read stage failed.
            return new JoinResultInfo(-1, errMsg, null);
        }
    }

    /**
     * 关闭socket
     */
    private void closeSocketConn(Socket mSocket) {
        // A null socket is ignored, and an exception from close is only printed.
        if (null != mSocket) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 抛给manage，即连接成功
     */
    private void noticeConnectSuccess(Socket mSocket, InputStream inputStream, OutputStream outputStream,
                                      Message joinRsp, ISocketConnectResultCallback callback, long timeStamp) {
        // Posting moves onSuccess off the worker thread; the socket, streams and join response
        // pass to the callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(mSocket, inputStream, outputStream, joinRsp, timeStamp);
            }
        });
    }

    /**
     * 抛给manage，即连接失败
     */
    private void noticeConnectFail(int code, String msg, ISocketConnectResultCallback callback, long timeStamp) {
        // Posted like onSuccess, so onFail also runs on the Handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(code, msg, timeStamp);
            }
        });
    }

    /**
     * 网络是否可用
     */
    private boolean isNetAvailable(Context context) {
        // Uses the application context for the network check.
        return XChatNetUtils.isNetworkAvaliable(context.getApplicationContext());
    }

    /**
     * 获取连接失败的ip集合的字符串
     */
    private String getConnectFailIPsInfo(List<HostAddress> IPAddress) {
        // Builds one line per failed host with its host, port and stored error message; if
        // building throws, null is returned, which shows as "null" in the caller's concatenated
        // message.
        try {
            StringBuilder builder = new StringBuilder();
            for (HostAddress host : IPAddress) {
                builder.append("Failed IP is")
                        .append(host.getHost())
                        .append(":")
                        .append(host.getPort())
                        .append(" ErrMsg is ").append(host.getErrorMessage()).append("\n");
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
