/*
 * Pairs a book id with a study time and corp id; the constructor sets all three public fields,
 * which stay mutable.
 */
package com.ximalaya.kidknowledge.service.record.bean;

public class SyncTimeToServerBookBean {
    public long bookId;

    public int studyTime;

    public long corpId;

    public SyncTimeToServerBookBean(long bookId, int studyTime, long corpId) {
        this.bookId = bookId;
        this.studyTime = studyTime;
        this.corpId = corpId;
    }
}
