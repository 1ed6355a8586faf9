package com.igexin.sdk.message;

/** Stands in for the GeTui SDK's notification message (not served). */
public class GTNotificationMessage {
    private final String taskId, messageId, pkgName, clientId, title, content;

    public GTNotificationMessage(String taskId, String messageId, String pkgName, String clientId, String title, String content) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.pkgName = pkgName;
        this.clientId = clientId;
        this.title = title;
        this.content = content;
    }

    public String getAppid() { return null; }
    public String getTaskId() { return taskId; }
    public String getMessageId() { return messageId; }
    public String getPkgName() { return pkgName; }
    public String getClientId() { return clientId; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
}
