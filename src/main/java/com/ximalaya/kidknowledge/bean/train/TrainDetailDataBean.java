/*
 * Plain holder for a training's details: id, texts, time range, progress, content and member
 * counts, the user's own start and completion times, and member avatars. Title, intro, members and
 * each avatar are nullable and need checks before use.
 */
package com.ximalaya.kidknowledge.bean.train;

import androidx.annotation.Nullable;

import java.util.List;

public class TrainDetailDataBean{

    public long trainId;
    public String tip;
    @Nullable
    public String title;
    @Nullable
    public String intro;
    public long beginTime;
    public long endTime;
    public int progress;
    public int bookCount;
    public int memberCount;
    public int completedMemberCount;
    public int courseCount;
    public int examCount;
    public long userBeginTime;
    public long userCompletionTime;
    @Nullable
    public List<TrainMember> members;

    public static class TrainMember{
        @Nullable
        public String avatar;
    }

}
