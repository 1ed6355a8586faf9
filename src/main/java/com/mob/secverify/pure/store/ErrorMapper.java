/*
 * Turns a VerifyException from token acquisition into a new VerifyException with a fixed code and
 * a localized message. The operator name comes from the PureConfig token, or from NetworkStatus
 * when that is empty. It matters only for the access-token and access-code error codes, which map
 * to 6119167, 6119168 or 6119169 by operator. The config, no-SIM and unsupported-operator codes
 * map to 6119161, 6119162 and 6119165, and any other code also maps to 6119165. Each branch chains
 * the original cause when there is one, otherwise it appends the original message to the text.
 */
package com.mob.secverify.pure.store;

import android.text.TextUtils;

import com.mob.secverify.common.exception.VerifyErr;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.device.NetworkStatus;

public class ErrorMapper {

    /**
     * Returns null for null input. It also returns null when the exception has neither cause nor
     * message, or when an access-token or access-code error comes with an operator name matching
     * none of the three recognized values.
     */
    public static VerifyException mapTokenError(VerifyException e) {
        String operatorName = PureConfig.getInstance().getToken();
        if (TextUtils.isEmpty(operatorName)) {
            operatorName = NetworkStatus.getOperatorName();
        }
        if (e != null) {
            // Example: with a cause present, the new exception carries only the localized text and
            // chains the cause. With no cause and message "x", the text is the localized text with
            // "x" appended directly, with no space.
            if (e.getCode() == VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR.getCode() || e.getCode() == VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR.getCode()) {
                if (TextUtils.equals(operatorName, "CMCC")) {
                    if (e.getCause() != null)
                        return new VerifyException(6119167, NetworkStatus.getLocalizedString("cmcc_get_token_err", "cmcc get token err"), e.getCause());
                    else if (e.getMessage() != null)
                        return new VerifyException(6119167, NetworkStatus.getLocalizedString("cmcc_get_token_err", "cmcc get token err") + e.getMessage());
                } else if (TextUtils.equals(operatorName, "CUCC")) {
                    if (e.getCause() != null)
                        return new VerifyException(6119168, NetworkStatus.getLocalizedString("cucc_get_token_err", "cucc get token err"), e.getCause());
                    else if (e.getMessage() != null)
                        return new VerifyException(6119168, NetworkStatus.getLocalizedString("cucc_get_token_err", "cucc get token err") + e.getMessage());
                } else if (TextUtils.equals(operatorName, "CTCC")) {
                    if (e.getCause() != null)
                        return new VerifyException(6119169, NetworkStatus.getLocalizedString("ctcc_get_token_err", "ctcc get token err"), e.getCause());
                    else if (e.getMessage() != null)
                        return new VerifyException(6119169, NetworkStatus.getLocalizedString("ctcc_get_token_err", "ctcc get token err") + e.getMessage());
                }
            } else if (e.getCode() == VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR.getCode()) {
                // Unlike the operator branches, these messages put a space and the VerifyErr
                // message between the localized text and any appended original message.
                if (e.getCause() != null)
                    return new VerifyException(6119161, NetworkStatus.getLocalizedString("get_token_err", "get token err") + " " + VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR.getMessage(), e.getCause());
                else if (e.getMessage() != null)
                    return new VerifyException(6119161, NetworkStatus.getLocalizedString("get_token_err", "get token err") + " " + VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR.getMessage() + e.getMessage());
            } else if (e.getCode() == VerifyErr.C_NO_SIM.getCode()) {
                if (e.getCause() != null)
                    return new VerifyException(6119162, NetworkStatus.getLocalizedString("get_token_err", "get token err") + " " + VerifyErr.C_NO_SIM.getMessage(), e.getCause());
                else if (e.getMessage() != null)
                    return new VerifyException(6119162, NetworkStatus.getLocalizedString("get_token_err", "get token err") + " " + VerifyErr.C_NO_SIM.getMessage() + e.getMessage());
            } else if (e.getCode() == VerifyErr.C_UNSUPPORTED_OPERATOR.getCode()) {
                if (e.getCause() != null)
                    return new VerifyException(6119165, NetworkStatus.getLocalizedString("get_token_err", "get token err") + " " + VerifyErr.C_UNSUPPORTED_OPERATOR.getMessage(), e.getCause());
                else if (e.getMessage() != null)
                    return new VerifyException(6119165, NetworkStatus.getLocalizedString("get_token_err", "get token err") + " " + VerifyErr.C_UNSUPPORTED_OPERATOR.getMessage() + e.getMessage());
            } else {
                // Unrecognized codes share 6119165 with the unsupported-operator case but carry no
                // VerifyErr message.
                if (e.getCause() != null)
                    return new VerifyException(6119165, NetworkStatus.getLocalizedString("get_token_err", "get token err"), e.getCause());
                else if (e.getMessage() != null)
                    return new VerifyException(6119165, NetworkStatus.getLocalizedString("get_token_err", "get token err") + e.getMessage());
            }
        }
        return null;
    }
}
