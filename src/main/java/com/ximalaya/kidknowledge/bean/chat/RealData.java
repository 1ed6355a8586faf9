/*
 * BaseBean subclass whose data holds two long counters, memberCount and likeCount.
 */
package com.ximalaya.kidknowledge.bean.chat;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class RealData extends BaseBean {

    public Bean data;
    public class Bean {
        public long memberCount;
        public long likeCount;
    }
}
