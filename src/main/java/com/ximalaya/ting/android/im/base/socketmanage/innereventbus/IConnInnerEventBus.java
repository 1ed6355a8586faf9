package com.ximalaya.ting.android.im.base.socketmanage.innereventbus;

import com.ximalaya.ting.android.im.base.model.apm.ImNetApmInfo;
import com.ximalaya.ting.android.im.base.model.errinfo.IMErrUploadInfo;

/**
 * Reports from the socket side to the connection's listeners.
 */
public interface IConnInnerEventBus {
    void uploadIMNetApmInfo(ImNetApmInfo apmInfo);

    void uploadIMErrInfo(IMErrUploadInfo errInfo);
}
