package com.ximalaya.kidknowledge.bean.ListSlides;

/**
 * One slide of the discover banner: its picture and where a tap leads (link type and URL for RouteUtils).
 */
public class ListSideBean {
    public long id;
    public String title;
    public String cover;
    public int openLinkType;
    public String link;
}
