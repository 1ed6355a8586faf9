/*
 * A list of course records paired with a totalCount value.
 */
package com.ximalaya.kidknowledge.bean.record;

import java.util.List;

public class CourseRecordsDataBean {
    public int totalCount;
    public List<CourseRecordEntity> dataList;
}
