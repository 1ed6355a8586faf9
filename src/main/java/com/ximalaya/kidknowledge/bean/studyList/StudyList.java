/*
 * One book-list entry that pairs an int type tag with its book.
 */
package com.ximalaya.kidknowledge.bean.studyList;

import com.ximalaya.kidknowledge.bean.book.BookBean;

public class StudyList {

    public int type;

    public BookBean item;
}
