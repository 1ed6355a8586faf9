/*
 * Search config payload holding the hot search words as plain strings.
 */
package com.ximalaya.kidknowledge.bean.search;

import java.util.List;

/**
 * 搜索配置接口数据层对象
 */
public class SearchConfigDataBean {
    public List<String> hotWords;
}
