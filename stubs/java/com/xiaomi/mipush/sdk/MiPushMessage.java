package com.xiaomi.mipush.sdk;

/** Stands in for MiPush's message (not served). */
public class MiPushMessage {
    private String title, description, content;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
