/*
 * Groups arrays of book and lesson study-time entries; both arrays start null.
 */
package com.ximalaya.kidknowledge.service.record.bean;

public class SyncTimeToServerDataBean {
    public SyncTimeToServerBookBean[] books;
    public SyncTimeToServerCourseBean[] lessons;
}
