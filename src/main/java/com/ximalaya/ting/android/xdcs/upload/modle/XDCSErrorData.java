package com.ximalaya.ting.android.xdcs.upload.modle;

import java.util.Map;

/**
 * One reported error: its type ("ERROR"), time and properties (module, reason, ...).
 */
public class XDCSErrorData {
    public Map props;
    private String type;
    private long ts;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
