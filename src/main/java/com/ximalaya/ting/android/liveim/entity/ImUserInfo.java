/*
 * Plain data holder for a chat user's id, nickname, display types, level, tag ids and fan card.
 */
package com.ximalaya.ting.android.liveim.entity;

import java.util.List;

public class ImUserInfo {
    public long uid;

    public String nickName;

    public int bubbleType;

    public int hangerType;

    public int level;

    /**
     * 标签信息
     */
    public List<Integer> tags;

    /**
     * 粉丝卡信息
     */
    public ImFansCard fansCard;
}
