/*
 * Plain holder for a cover, a link, an open-link type and time left.
 */
package com.ximalaya.kidknowledge.bean.user.vip;

public class CheckVipExpireDataBean {
    public String cover;
    public String link;
    public int openLinkType;
    public int timeLeft;
}
