package com.ximalaya.kidknowledge.pages.topic.bean;

/**
 * One topic (a study list) of a topic list row: its list id, titles and cover.
 */
public class TopicItemBean {
    private long listId;
    private String title;
    private String subTitle;
    private String rectCover;

    public long getListId() {
        return listId;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getRectCover() {
        return rectCover;
    }

    public void setRectCover(String rectCover) {
        this.rectCover = rectCover;
    }
}
