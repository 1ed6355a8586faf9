package com.ximalaya.ting.android.im.base.model.errinfo;

/**
 * An error of the IM core worth reporting.
 */
public class IMErrUploadInfo {
    public String connectionName;
    public int errCode;
    public String errMessage;
}
