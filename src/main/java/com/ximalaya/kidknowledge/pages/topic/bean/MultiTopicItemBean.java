package com.ximalaya.kidknowledge.pages.topic.bean;

/**
 * A row of a mixed list: its type and the topic it holds.
 */
public class MultiTopicItemBean {
    private int type;
    private TopicItemBean item;

    public int getType() {
        return type;
    }

    public TopicItemBean getItem() {
        return item;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setItem(TopicItemBean item) {
        this.item = item;
    }
}
