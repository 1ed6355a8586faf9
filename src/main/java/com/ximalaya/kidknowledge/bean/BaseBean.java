package com.ximalaya.kidknowledge.bean;

/**
 * Envelope every API answer shares: {"ret": 0, "msg": "...", ...}; ret 0 is success.
 */
public class BaseBean {
    public int ret;
    public String msg;
    public String traceId;
    public long timestamp;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
