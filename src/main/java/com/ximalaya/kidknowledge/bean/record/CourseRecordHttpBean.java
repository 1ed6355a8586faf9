/*
 * Response wrapper whose data is a flat list of course records with no count.
 */
package com.ximalaya.kidknowledge.bean.record;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.List;

public class CourseRecordHttpBean extends BaseBean {
	public List<CourseRecordEntity> data;
}
