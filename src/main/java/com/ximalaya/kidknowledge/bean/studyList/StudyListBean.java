/*
 * Response wrapper whose data field carries a page of book-list entries.
 */
package com.ximalaya.kidknowledge.bean.studyList;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class StudyListBean extends BaseBean {

    public StudyListDataBean data;

}
