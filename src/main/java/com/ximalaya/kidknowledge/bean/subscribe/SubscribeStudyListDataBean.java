/*
 * Subscribed book list: the list details plus reading progress from 0 to 100, the latest update, a
 * pending count and a list type tag.
 */
package com.ximalaya.kidknowledge.bean.subscribe;

import com.ximalaya.kidknowledge.bean.studyList.StudyDetailBean;

/**
 * 书单订阅列表item
 */
public class SubscribeStudyListDataBean extends StudyDetailBean {

    /**
     * Constant type value 6 for book-list entries.
     */
    public static final int STUDY_LIST_TYPE_BOOK_LIST = 6;
    /**
     * 书单最近已阅读进度,0~100
     */
    public double progress;

    /**
     * 上次书单更新内容
     */
    public UpdateLessonItem lastUpdate;

    /**
     * 订阅书单的待学习数量
     */
    public int remindCount;

    /**
     * 当前列表类型
     */
    public int listType;

    /**
     * Non-static inner classes, so each instance needs an enclosing instance to be created.
     */
    public class UpdateBookItem {
        public long bookId;
        public String title;
        public String subTitle;
    }

    public class UpdateLessonItem {
        public int type;
        public UpdateBookItem item;
    }
}
