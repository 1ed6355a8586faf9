/*
 * Enumerates the three kinds of change: save, delete and update.
 */
package com.ximalaya.ting.android.xmlymmkv.listener;

public enum ChangeType {

    /**
     * save
     */
    SAVE,

    /**
     * delete
     */
    DELETE,

    /**
     * update
     */
    UPDATE
}
