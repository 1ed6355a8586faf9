package com.brilelia.ting.android.statisticsservice.bean;

/**
 * One batch of recorded events as StatCache saves it to a file (as JSON through Gson) and the
 * uploader reads it back.
 */
public class StatDataSuite<T> {

    private T[] wraperData;

    public void setWraperData(T[] wraperData) {
        this.wraperData = wraperData;
    }

    public int getWraperDataListSize() {
        return wraperData == null ? 0 : wraperData.length;
    }

    public T getWraperDataItem(int index) {
        return wraperData[index];
    }
}
