package com.ximalaya.kidknowledge.bean.studyInfo;

/**
 * 学习报告排行信息
 */
public class RankBean {

    /**
     * 用户id
     */
    public long uid;
    /**
     * 用户排名
     */
    public int rank;
    /**
     * 本月或者本周的累积学习时长
     */
    public String value;
    /**
     * 在当前用户最近一周或者本月的变化
     */
    public String tip;
    /**
     * 用户的头像地址
     */
    public String avatar;
    /**
     * 用户的昵称
     */
    public String nickname;
    /**
     * 用户的姓名[这个姓名不一定是正确]
     */
    public String realName;
    /**
     * 用户的工号
     */
    public String empName;
    /**
     * 用户总的学习时长
     */
    public int studyMinutes;
    /**
     * The Like rel.
     */
    public boolean likeRel;
    /**
     * 他人主页 h5 url
     */
    public String homepageH5Url;
    /**
     * The Like count.
     * 点赞的数量
     */
    public int likeCount;
}
