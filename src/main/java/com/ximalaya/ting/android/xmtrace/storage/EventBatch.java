/*
 * Holds one batch read from the event store: the rows' contents joined by newlines, and a count
 * that EventStore fills with the _id of the last row read rather than the number of rows.
 */
package com.ximalaya.ting.android.xmtrace.storage;

public class EventBatch {

    private String content;

    private int count;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
