/*
 * Trace exception that also carries a numeric code, parsed from the string it is given.
 */
package com.ximalaya.ting.android.xmtrace.error;

public class CodedException extends BaseTraceException {

    private final int code;

    public CodedException(String detailMsg, String code) {
        super(detailMsg);
        int codeInt;
        // A null, non-numeric or out-of-int-range code, such as "E1" or "99999999999", throws
        // NumberFormatException here and is stored as 0; "404" stores 404.
        try {
            codeInt = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            codeInt = 0;
        }
        this.code = codeInt;
    }

    public int getCode() {
        return code;
    }

}
