/*
 * Plain holder for a book list's details: id, titles, intro, type, two covers, creation time and
 * whether the user has subscribed.
 */
package com.ximalaya.kidknowledge.bean.studyList;

/**
 * Extended by the subscribed book-list item.
 */
public class StudyDetailBean {

    /**
     * 书单id
     */
    public long listId;
    /**
     * 标题
     */
    public String title;
    /**
     * 副标题
     */
    public String subTitle;
    /**
     * 简介
     */
    public String intro;
    /**
     * 书单类型
     */
    public int type;
    /**
     * 书单套封面
     */
    public String cover;
    /**
     * 书单1：1封面
     */
    public String rectCover;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 是否订阅
     */
    public boolean subRel;

}
