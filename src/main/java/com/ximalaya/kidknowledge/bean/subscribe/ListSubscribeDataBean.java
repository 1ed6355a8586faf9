package com.ximalaya.kidknowledge.bean.subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's subscriptions: the total and the items of this page.
 */
public class ListSubscribeDataBean {
    public int totalCount;
    public List<SubscribeBean> dataList;

    /**
     * The subscribed contents of this page, in order; null when the page has no list.
     */
    public List<Object> toSubBean() {
        if (dataList == null) {
            return null;
        }
        List<Object> items = new ArrayList<>();
        for (SubscribeBean bean : dataList) {
            if (bean != null && bean.item != null) {
                items.add(bean.item);
            }
        }
        return items;
    }
}
