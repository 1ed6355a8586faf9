/*
 * Pairs a command code with its arguments, which receivers read by position and cast according to
 * the code.
 */
package com.ximalaya.ting.android.xmrecorder.data;

/**
 * 发给录音线程队列的一条指令：类型和参数
 */
public class Args {
    private final int type;
    private final Object[] params;

    public Args(int type, Object... params) {
        this.type = type;
        this.params = params;
    }

    public int getType() {
        return type;
    }

    public Object[] getParams() {
        return params;
    }
}
