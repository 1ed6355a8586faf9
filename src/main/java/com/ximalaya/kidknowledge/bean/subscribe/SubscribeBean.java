/*
 * One item of a mixed subscribe list: an int type tag and an untyped payload.
 */
package com.ximalaya.kidknowledge.bean.subscribe;

/**
 * 书单订阅列表item
 */
public class SubscribeBean {
    /**
     * 当前列表类型
     */
    public int type;
    /**
     * 课程
     */
    public Object item;

    /**
     * Stores both values as given, without checks.
     */
    public SubscribeBean(int listSubscribeType, Object course) {
        type = listSubscribeType;
        item = course;
    }
}
