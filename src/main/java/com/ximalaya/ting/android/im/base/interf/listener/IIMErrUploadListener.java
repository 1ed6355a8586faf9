/*
 * Base listener that receives IM error records and network APM records for upload; both manager
 * listeners extend it.
 */
package com.ximalaya.ting.android.im.base.interf.listener;

import com.ximalaya.ting.android.im.base.model.apm.ImNetApmInfo;
import com.ximalaya.ting.android.im.base.model.errinfo.IMErrUploadInfo;

public interface IIMErrUploadListener {
    void onUploadIMCoreErrInfo(IMErrUploadInfo errInfo);

    void onUploadIMNetApmInfo(ImNetApmInfo apmInfo);
}
