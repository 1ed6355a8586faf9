/*
 * Holds one lesson feed result in a public field, which clearLessonFeed resets to null.
 */
package com.ximalaya.kidknowledge.pages.study;

import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;

public class LessonFeedCache {

    public ListLessonFeedDataBean lessonFeed;

    public void clearLessonFeed(){
        lessonFeed=null;
    }

}
