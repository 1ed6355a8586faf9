/*
 * Response wrapper whose data is a flat list of book records with no count.
 */
package com.ximalaya.kidknowledge.bean.record;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.List;

public class BookRecordHttpBean extends BaseBean{
	public List<BookRecordEntity> data;
}
