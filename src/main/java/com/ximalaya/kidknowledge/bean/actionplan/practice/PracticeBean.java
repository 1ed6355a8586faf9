package com.ximalaya.kidknowledge.bean.actionplan.practice;

import com.ximalaya.kidknowledge.bean.FeedImgWrapper;

import java.util.List;

/**
 * A practice note posted on an option: its author, text, images and likes (likeRel: liked by the user).
 */
public class PracticeBean {
    public long practiceId;
    public long uid;
    public User user;
    public String content;
    public List<FeedImgWrapper> imageInfo;
    public long createTime;
    public int likedCount;
    public boolean likeRel;

    public static class User {
        public String realName;
        public String avatar;
    }
}
