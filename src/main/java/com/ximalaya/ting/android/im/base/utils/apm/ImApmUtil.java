/*
 * Static helpers for APM reporting: a validity check on a network timing record, and a mapping
 * from message-send error codes to reporting codes.
 */
package com.ximalaya.ting.android.im.base.utils.apm;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.im.base.model.apm.ImNetApmInfo;

/**
 * 埋点工具类
 */
public class ImApmUtil {

    /**
     * 是否可以上传埋点（建连与发消息时间均有效）
     */
    public static boolean isAbleToUploadApm(@NonNull ImNetApmInfo apmInfo) {
        // Needs a positive port, a non-empty host and ordered start/end pairs; equal start and end
        // times pass, so a zero-length phase is still reported.
        return apmInfo.currentPort > 0 && !TextUtils.isEmpty(apmInfo.currentHost)
                && apmInfo.connectStartTime <= apmInfo.connectEndTime && apmInfo.sendStartTime <= apmInfo.sendEndTime;
    }

    /**
     * 消息相关错误码转埋点错误码（埋点错误码自定义）
     */
    public static int convertSendImErrToResCode(int msgSendErrCode) {
        // Codes below 10000 pass through unchanged, e.g. 404 stays 404; from 10000 up, the listed
        // codes fold into 7002 to 7004 and any other, e.g. 10020, becomes 7000.
        if (msgSendErrCode < 10000) {
            return msgSendErrCode;
        }

        switch (msgSendErrCode) {
            case 10012:
            case 10014:
            case 10015:
                return 7002;
            case 10010:
            case 10011:
                return 7003;
            case 10008:
            case 10009:
                return 7004;
            default:
                return 7000;
        }
    }

}
