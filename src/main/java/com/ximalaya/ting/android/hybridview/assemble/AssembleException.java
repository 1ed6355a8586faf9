/*
 * Wraps an assembly failure together with one of the ErrorCodes values, so callers can read the
 * numeric code and turn it into a readable message through ErrorCodes.getErrorMessage.
 */
package com.ximalaya.ting.android.hybridview.assemble;

public class AssembleException extends Exception {

    private @ErrorCodes.ErrorCode int errorCode;

    public AssembleException(@ErrorCodes.ErrorCode int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public AssembleException(@ErrorCodes.ErrorCode int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return ErrorCodes.getErrorMessage(errorCode);
    }

}
