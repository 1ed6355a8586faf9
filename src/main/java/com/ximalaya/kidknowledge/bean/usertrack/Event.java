/*
 * Holds one tracked event: its creation time in milliseconds, fixed at construction, and a
 * sequence id that the track helper assigns later.
 */
package com.ximalaya.kidknowledge.bean.usertrack;

public final class Event {

    private Integer seqId;
    private final long eventTimeStamp = System.currentTimeMillis();

    public final Integer getSeqId() {
        return seqId;
    }

    public final void setSeqId(Integer seqId) {
        this.seqId = seqId;
    }

    public final long getEventTimeStamp() {
        return eventTimeStamp;
    }
}
