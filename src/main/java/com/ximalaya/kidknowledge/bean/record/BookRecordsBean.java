/*
 * Response wrapper carrying book records through a BookRecordsDataBean.
 */
package com.ximalaya.kidknowledge.bean.record;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class BookRecordsBean extends BaseBean {
    public BookRecordsDataBean data;
}
