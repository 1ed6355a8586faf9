/*
 * Describes one recommended list: its id, titles, intro, covers and an integer type.
 */
package com.ximalaya.kidknowledge.bean.module.special;

public class RecInfoBean {
    public long listId;
    public String title;
    public String subTitle;
    public String intro;
    public String cover;
    public String rectCover;
    private long createTime;
    public int type;
}
