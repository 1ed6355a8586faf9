// Stand-in for the xmlog SDK's uploader contract (not served): the SDK hands each recorded entry to submitLog.
package com.ximalaya.ting.android.xmlog.upload;

public interface IUploader {
    void submitLog(String type, String subType, String logStr);

    String buildUrl(String type, String subType);
}
