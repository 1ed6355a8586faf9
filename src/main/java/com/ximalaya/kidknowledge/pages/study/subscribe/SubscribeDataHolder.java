/*
 * Keeps the subscribed-list data and the recommendation data together; clear drops both references
 * so the next load starts empty.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import com.ximalaya.kidknowledge.bean.recommend.ListRecommendDataBean;
import com.ximalaya.kidknowledge.bean.subscribe.ListSubscribeDataBean;

public class SubscribeDataHolder {

    public ListSubscribeDataBean subscribeData;
    public ListRecommendDataBean recommendData;

    public void clear() {
        subscribeData = null;
        recommendData = null;
    }
}
