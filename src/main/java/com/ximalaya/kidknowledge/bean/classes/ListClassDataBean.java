/*
 * A list of ClassBean entries with a separate totalCount field.
 */
package com.ximalaya.kidknowledge.bean.classes;

import java.util.List;

public class ListClassDataBean {
    public int totalCount;
    public List<ClassBean> dataList;
}
