package com.ximalaya.ting.android.im.base.model.apm;

/**
 * Timing of one network step (connect, join or send) for monitoring.
 */
public class ImNetApmInfo {
    public String processName;
    public String currentHost;
    public int currentPort;
    public long connectStartTime;
    public long connectEndTime;
    public long sendStartTime;
    public long sendEndTime;
    public boolean isSuccess;
    public int errCode;
    public String errMessage;

    public ImNetApmInfo(String processName) {
        this.processName = processName;
    }
}
