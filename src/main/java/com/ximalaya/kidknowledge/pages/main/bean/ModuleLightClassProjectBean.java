/*
 * Identifies a light course enrollment: the course by code, id, title and subtitle; the term and
 * class each by id and code; the term's start and end times; and a global config string. Ids are
 * held as Strings, not numbers, so they are stored and passed on as text. Every accessor is a
 * plain get or set with no validation or defaults, so String fields stay null and the times stay 0
 * until set.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import androidx.annotation.Keep;

@Keep
public class ModuleLightClassProjectBean {

    private String liteCourseCode;
    private String liteCourseSubTitle;
    private String liteCourseTitle;
    /**
     * Kept as an opaque string; this class never parses it.
     */
    private String globalConfig;

    /**
     * Course, term and class each carry both an id and a code. Both are kept, and this class does
     * not derive either one from the other.
     */
    private String liteCourseId;
    private String termId;
    private String classId;

    private String termCode;
    private String classCode;

    /**
     * Two longs with no check that start precedes end; their unit is not fixed here.
     */
    private long termStartTime;
    private long termEndTime;

    public String getGlobalConfig() {
        return globalConfig;
    }

    public void setGlobalConfig(String globalConfig) {
        this.globalConfig = globalConfig;
    }

    public String getLiteCourseTitle() {
        return liteCourseTitle;
    }

    public void setLiteCourseTitle(String liteCourseTitle) {
        this.liteCourseTitle = liteCourseTitle;
    }

    public long getTermStartTime() {
        return termStartTime;
    }

    public void setTermStartTime(long termStartTime) {
        this.termStartTime = termStartTime;
    }

    public long getTermEndTime() {
        return termEndTime;
    }

    public void setTermEndTime(long termEndTime) {
        this.termEndTime = termEndTime;
    }

    public String getLiteCourseId() {
        return liteCourseId;
    }

    public void setLiteCourseId(String liteCourseId) {
        this.liteCourseId = liteCourseId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getLiteCourseCode() {
        return liteCourseCode;
    }

    public void setLiteCourseCode(String liteCourseCode) {
        this.liteCourseCode = liteCourseCode;
    }

    public String getTermCode() {
        return termCode;
    }

    public void setTermCode(String termCode) {
        this.termCode = termCode;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getLiteCourseSubTitle() {
        return liteCourseSubTitle;
    }

    public void setLiteCourseSubTitle(String liteCourseSubTitle) {
        this.liteCourseSubTitle = liteCourseSubTitle;
    }
}
