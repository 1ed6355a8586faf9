/*
 * Adds a FavorListDataBean page in data on top of BaseBean.
 */
package com.ximalaya.kidknowledge.bean.common;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class FavorListBean extends BaseBean {

    public FavorListDataBean data;
}
