/*
 * A total count plus a raw, untyped list of one page's items.
 */
package com.ximalaya.kidknowledge.bean.common;

import java.util.List;

public class FavorListDataBean {
    public int totalCount;
    public List dataList;
}
