/*
 * Tracks a three-step page history for events. setCurrPage shifts current into previous and
 * previous into last whenever a different, non-empty page arrives. dispatchPageRecord builds the
 * page id from a record and stores it before moving the history.
 */
package com.ximalaya.ting.android.xmtrace.source;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

/**
 * 页面轨迹：记录当前页、上一页（切换前的当前页）和最近一次离开的页面，供事件带上 currPage/prevPage/lastPage。
 */
public class EventDispatcher {
    private static volatile String currPage;
    private static volatile String prevPage;
    private static volatile String lastPage;
    private static volatile String currentPageId;
    private static volatile String currentPageHash;

    public static synchronized void setCurrPage(String page) {
        // Re-showing the current page leaves the history untouched, so prevPage never equals
        // currPage through this path.
        if (TextUtils.isEmpty(page) || TextUtils.equals(page, currPage)) {
            return;
        }
        // Before the first page, nothing shifts. Showing A, B, then C leaves curr C, prev B and
        // last A.
        if (!TextUtils.isEmpty(currPage)) {
            lastPage = prevPage;
            prevPage = currPage;
        }
        currPage = page;
    }

    /**
     * 页面显示时登记：页面 id 为页面类名，有标题时附加标题。
     */
    public static synchronized void dispatchPageRecord(ViewTraceUtils.TraceRecord record, String pageHash) {
        if (record == null || TextUtils.isEmpty(record.pageClassName)) {
            return;
        }
        // With a title the id is the class name joined to it by appendKeyPart; without one it is
        // the bare class name.
        String pageId = TextUtils.isEmpty(record.fragmentTitleKey) ? record.pageClassName
                : ViewTraceUtils.appendKeyPart(record.pageClassName, record.fragmentTitleKey);
        currentPageId = pageId;
        currentPageHash = pageHash;
        setCurrPage(pageId);
    }

    public static String getCurrPage() {
        return currPage;
    }

    public static String getPrevPage() {
        return prevPage;
    }

    public static String getLastPage() {
        return lastPage;
    }

    public static String getCurrentPageId() {
        return currentPageId;
    }
}
