package com.ximalaya.kidknowledge.bean.Chapter;

/**
 * A chapter row of a course's lesson list (lesson type "chapter"): only its name is shown.
 */
public class ChapterBean {
    public String name;
}
