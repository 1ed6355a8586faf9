/*
 * Describes one play record whose kind (book, course or item) is fixed at construction and read
 * through getDataType, while the public id, position, time and study-time fields stay mutable.
 */
package com.ximalaya.kidknowledge.service.record.bean;

import com.ximalaya.ting.android.kidknowledge.router.annotations.NoProguard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SyncPlayDataCell implements NoProguard {

    /**
     * Source-only marker for ints meant to hold a DATA_TYPE_ constant; nothing checks the value at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {

    }

    public static final int DATA_TYPE_BOOK = 1;

    public static final int DATA_TYPE_COURSE = 2;

    public static final int DATA_TYPE_ITEM = 3;

    public long bookId;

    public long courseId;

    public long lessonId;

    public int location;

    public long recordTime;

    public long enterpriseId;

    public int studyTime;

    @DataType
    private final int dataType;

    @DataType
    public int getDataType() {
        return dataType;
    }

    public SyncPlayDataCell(@DataType int dataType) {
        this.dataType = dataType;
    }
}
