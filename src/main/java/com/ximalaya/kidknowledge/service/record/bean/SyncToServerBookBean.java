/*
 * Records a book id with a position, record time and corp id; the constructor sets all four public
 * fields, which stay mutable.
 */
package com.ximalaya.kidknowledge.service.record.bean;

public class SyncToServerBookBean {
    public long bookId;

    public int location;

    public long recordTime;

    public long corpId;

    public SyncToServerBookBean(long bookId, int location, long recordTime, long corpId) {
        this.bookId = bookId;
        this.location = location;
        this.recordTime = recordTime;
        this.corpId = corpId;
    }
}
