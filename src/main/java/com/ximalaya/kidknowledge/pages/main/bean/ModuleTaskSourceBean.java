/*
 * A module source with a study task count and a title, plain fields that stay 0 and null until
 * set.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

public class ModuleTaskSourceBean extends BaseModuleSourceBean{
    private int studyTaskCount;
    private String title;

    public int getStudyTaskCount() {
        return studyTaskCount;
    }

    public void setStudyTaskCount(int studyTaskCount) {
        this.studyTaskCount = studyTaskCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
