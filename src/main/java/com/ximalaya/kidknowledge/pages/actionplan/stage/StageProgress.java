package com.ximalaya.kidknowledge.pages.actionplan.stage;

public class StageProgress {
    public long startTime;
    public long endTime;
    public long updateTime;
    public String title;
    public String description;
}
