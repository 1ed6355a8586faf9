/*
 * BaseBean subclass whose data is one ChatDetailBean.
 */
package com.ximalaya.kidknowledge.bean.chat;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class ChatDetail extends BaseBean {
    public ChatDetailBean data;
}
