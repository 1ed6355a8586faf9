package com.igexin.assist.action;

import com.igexin.assist.MessageBean;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the GeTui vendor-channel queue (not served): keeps the messages it is given. */
public class MessageManger {
    private static final MessageManger INSTANCE = new MessageManger();
    private final List<MessageBean> messages = new ArrayList<>();

    public static MessageManger getInstance() {
        return INSTANCE;
    }

    public synchronized void addMessage(MessageBean bean) {
        messages.add(bean);
    }
}
