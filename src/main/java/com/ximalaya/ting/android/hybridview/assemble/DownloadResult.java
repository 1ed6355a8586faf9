package com.ximalaya.ting.android.hybridview.assemble;

/**
 * Outcome of a component download: 0 nothing to do, 1 done, 2 download failed, 3 retry,
 * 4 assemble failed, 5 other failure, 6 and 7 sync refused.
 */
public class DownloadResult {

    private final int code;

    public DownloadResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "DownloadResult{" + code + "}";
    }
}
