/*
 * Plain data holder for a stage's practice count, timestamps, title and description.
 */
package com.ximalaya.kidknowledge.pages.actionplan.stage;

public class StageProgress {
    public long practiceCount;
    public long endTime;
    public long updateTime;
    public String title;
    public String description;
}
