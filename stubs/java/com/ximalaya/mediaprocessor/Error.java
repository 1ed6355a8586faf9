// Stand-in for the native media library's error table (outside code, not served): the codes the wrappers return.
package com.ximalaya.mediaprocessor;

public enum Error {
    kUnknown(-1, "unknown error"),
    kInvalidArgs(-2, "invalid arguments"),
    kOpenFileFailed(-3, "open file failed"),
    kIOFailed(-4, "read or write failed"),
    kAudioRecordPermissionDenied(-100, "audio record permission denied");

    private final int errNum;
    private final String desc;

    Error(int errNum, String desc) {
        this.errNum = errNum;
        this.desc = desc;
    }

    public int getErrNum() {
        return errNum;
    }

    public String getDesc() {
        return desc;
    }

    public static Error of(int errNum) {
        for (Error e : values()) {
            if (e.errNum == errNum) {
                return e;
            }
        }
        return kUnknown;
    }
}
