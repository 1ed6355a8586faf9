/*
 * Response wrapper for the search config call; the payload sits in data.
 */
package com.ximalaya.kidknowledge.bean.search;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * 搜索配置接口对象
 */
public class SearchConfigBean extends BaseBean {

    public SearchConfigDataBean data;
}
