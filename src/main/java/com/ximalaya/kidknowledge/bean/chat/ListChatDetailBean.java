/*
 * BaseBean subclass whose data pairs a list type code with a list of ChatDetailBean sessions.
 */
package com.ximalaya.kidknowledge.bean.chat;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.List;

public class ListChatDetailBean extends BaseBean {

    public Data data;

    public class Data {
        public int type;   //type=1=即将开始  type=2=回顾
        public List<ChatDetailBean> dataList;
    }

}
