package com.ximalaya.kidknowledge.bean.advertise;

/**
 * One advertising slot on the discover page: its picture and where a tap leads.
 */
public class AdvertiseBean {
    public long id;
    public String title;
    public String cover;
    public int openLinkType;
    public String link;
}
