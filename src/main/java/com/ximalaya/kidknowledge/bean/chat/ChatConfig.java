/*
 * BaseBean subclass whose data is a ChatDetailConfig.
 */
package com.ximalaya.kidknowledge.bean.chat;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class ChatConfig extends BaseBean {

    public ChatDetailConfig data;

}
