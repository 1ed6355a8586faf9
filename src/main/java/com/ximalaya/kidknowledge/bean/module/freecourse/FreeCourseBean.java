/*
 * Flat course record for the discover page, combining server-supplied course, lecturer and
 * category details with the subscription state and learning progress. shelfStatus is the one field
 * marked as local and holds the download state codes listed beside it.
 */
package com.ximalaya.kidknowledge.bean.module.freecourse;

/**
 * 发现页免费课频道bean
 */

public class FreeCourseBean {
    public long courseId;
    public String title;
    public String subTitle;
    public String intro;
    public String lecturer;
    public String lecturerAvatar;
    public String lecturerIntro;
    public long lecturerId;
    public String courseCode;
    public int categoryId;
    public String categoryName;
    public int totalCount;
    public int updateCount;
    public String bigCover;
    public String smallCover;
    public String cover;
    /**
     * 播放量
     */
    public int playCount;

    public int isNew;

    public String simpleIntro;
    public long latestUpdateTime;
    public int enableChapter;

    public long createTime;

    public int doingStageCount;

    /**
     * 媒体类型，音频0/视频1/图文2
     */
    public int mediaType;

    /*
     * 订阅状态*/
    public boolean subRel;

    /**
     * isFree and isVip are int flags, unlike the boolean subRel.
     */
    public int isFree; //是否免费

    public double progress;//进度

    public int learntCount;
    public int isVip;

    //本地字段
    public int shelfStatus; //0 未下载 1 下载队列中 2 下载中 4已下载完成 5 下载失败

}
