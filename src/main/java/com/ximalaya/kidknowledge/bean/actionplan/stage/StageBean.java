package com.ximalaya.kidknowledge.bean.actionplan.stage;

/**
 * One stage of an action plan as the user takes it: userStatus 0 not chosen, 1 doing, 2 done.
 */
public class StageBean {
    public long stageId;
    public String name;
    public int userStatus;
    public long userStartTime;
}
