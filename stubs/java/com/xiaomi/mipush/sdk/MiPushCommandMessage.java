package com.xiaomi.mipush.sdk;

/** Stands in for MiPush's command result (not served). */
public class MiPushCommandMessage {
    private String command;
    private long resultCode;

    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
    public long getResultCode() { return resultCode; }
    public void setResultCode(long resultCode) { this.resultCode = resultCode; }
}
