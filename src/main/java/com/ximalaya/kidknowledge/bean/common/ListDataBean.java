/*
 * A generic page: a total count and a raw, untyped list of entries.
 */
package com.ximalaya.kidknowledge.bean.common;

import java.util.List;

public class ListDataBean {
    public int totalCount;
    public List dataList;
}
