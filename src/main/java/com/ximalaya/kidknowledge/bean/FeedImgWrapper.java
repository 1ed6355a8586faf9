package com.ximalaya.kidknowledge.bean;

/**
 * One uploaded picture in the sizes the server keeps: small, middle and original URL.
 */
public class FeedImgWrapper {
    public String small;
    public String mid;
    public String origin;
}
