package com.ximalaya.kidknowledge.bean.subscribe;

import java.util.List;

/**
 * One page of the user's subscriptions: the total and the items of this page.
 */
public class ListSubscribeDataBean {
    public int totalCount;
    public List<SubscribeBean> dataList;
}
