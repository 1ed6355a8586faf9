/*
 * Builds the error upload body. The factory keeps the given list reference as is, with no copy,
 * and stamps sendTime with the wall-clock millis at creation. The class has no setters, so the
 * factory is the only code here that fills the fields.
 */
package com.ximalaya.ting.android.xdcs.upload.modle;

import java.util.List;

/**
 * The upload body: {"events": [error data ...], "sendTime": millis}.
 */
public class XDCSErrorRecord {
    private List<XDCSErrorData> events;
    private long sendTime;

    public static XDCSErrorRecord createXdcsRecord(List<XDCSErrorData> events) {
        XDCSErrorRecord record = new XDCSErrorRecord();
        record.events = events;
        record.sendTime = System.currentTimeMillis();
        return record;
    }

    public List<XDCSErrorData> getEvents() {
        return events;
    }

    public long getSendTime() {
        return sendTime;
    }
}
