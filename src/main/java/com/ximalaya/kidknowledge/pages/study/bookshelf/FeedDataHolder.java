/*
 * Holds one ListLessonFeedDataBean in a public field; clear() resets it to null.
 */
package com.ximalaya.kidknowledge.pages.study.bookshelf;

import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;

public class FeedDataHolder {

    public ListLessonFeedDataBean feedData;

    public void clear() {
        feedData = null;
    }
}
