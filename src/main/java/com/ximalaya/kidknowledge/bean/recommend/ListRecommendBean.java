/*
 * Response wrapper that pairs the BaseBean envelope with one page of recommendation data.
 */
package com.ximalaya.kidknowledge.bean.recommend;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class ListRecommendBean extends BaseBean {
    public ListRecommendDataBean data;
}
