/*
 * Two widget settings, discussWidget and detailWidget, that share the DiscussWidget shape of a
 * picture, a link type and link content.
 */
package com.ximalaya.kidknowledge.bean.chat;

public class ChatDetailConfig {
    public DiscussWidget discussWidget;
    public DiscussWidget detailWidget;

    public class DiscussWidget {
        public String pic;
        public int linkType;
        public String linkContent;
    }
}
