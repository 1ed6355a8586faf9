/*
 * Runs checks before verification and reports a failure by returning a VerifyException rather than
 * throwing it. Each method returns null when its check passes, so callers test the result for
 * null.
 */
package com.mob.secverify.common;

import com.mob.mini.MiniSDK;
import com.mob.secverify.device.NetworkStatus;
import com.mob.secverify.device.PolicyUtils;
import com.mob.secverify.common.exception.ForbThrowable;
import com.mob.secverify.common.exception.PolicyThrowable;
import com.mob.secverify.common.exception.VerifyErr;
import com.mob.secverify.common.exception.VerifyException;

public class VerifyPrecheck {

    /**
     * 检查隐私协议是否同意
     *
     * @return 未同意时返回对应异常，否则返回 null
     */
    public static VerifyException checkPrivacyPolicy() {
        // The MiniSDK forbidden flag is tested first and so wins over the policy check. Both cases
        // give the same error code and differ only in the attached cause.
        if (MiniSDK.isForb()) {
            return new VerifyException(VerifyErr.C_MOB_PRIVACY_NOT_ACCEPTED_ERROR, new ForbThrowable());
        }
        // Any nonzero result counts as not accepted.
        if (PolicyUtils.checkPrivacyAccepted() != 0) {
            return new VerifyException(VerifyErr.C_MOB_PRIVACY_NOT_ACCEPTED_ERROR, new PolicyThrowable());
        }

        return null;
    }


    /**
     * sim卡状态可用性
     *
     * @return 无 sim 卡或蜂窝网络不可用时返回对应异常，否则返回 null
     */
    public static VerifyException checkSimState() {
        int state = NetworkStatus.getSimState();
        // Only -1 and -2 map to errors; any other state, including other negatives, passes.
        if (state == -1) {
            return new VerifyException(VerifyErr.C_NO_SIM);
        } else if (state == -2) {
            return new VerifyException(VerifyErr.C_CELLULAR_DISABLED);
        }
        return null;
    }
}
