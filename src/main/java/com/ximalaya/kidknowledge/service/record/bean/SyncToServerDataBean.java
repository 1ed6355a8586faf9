/*
 * Groups item, book and lesson position records into three arrays, each null until assigned.
 */
package com.ximalaya.kidknowledge.service.record.bean;

public class SyncToServerDataBean {
    public SyncToServerItemBean[] itemRecords;
    public SyncToServerBookBean[] bookRecords;
    public SyncToServerLessonBean[] lessonRecords;
}
