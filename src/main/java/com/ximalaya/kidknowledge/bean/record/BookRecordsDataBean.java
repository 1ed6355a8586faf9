/*
 * A list of book records paired with a totalCount value.
 */
package com.ximalaya.kidknowledge.bean.record;

import java.util.List;

public class BookRecordsDataBean {
    public int totalCount;
    public List<BookRecordEntity> dataList;
}
