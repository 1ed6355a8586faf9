/*
 * Response wrapper whose data field carries the subscribed list page.
 */
package com.ximalaya.kidknowledge.bean.subscribe;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * 拉取订阅列表
 */
public class ListSubscribeBean extends BaseBean {

    public ListSubscribeDataBean data;

}
