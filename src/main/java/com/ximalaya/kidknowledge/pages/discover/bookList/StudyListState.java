/*
 * Holds a study list's detail and book beans; clear sets both back to null.
 */
package com.ximalaya.kidknowledge.pages.discover.bookList;

import com.ximalaya.kidknowledge.bean.studyList.StudyListBean;
import com.ximalaya.kidknowledge.bean.studyList.StudyListDetailBean;

public class StudyListState {

    public StudyListDetailBean listDetail;

    public StudyListBean bookList;

    public void clear() {
        listDetail = null;
        bookList = null;
    }
}
