/*
 * Pairs an int type with one lesson detail. Both setters return this, so new
 * ModuleLessonItemBean().setType(t).setItem(d) builds an item in one expression.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import androidx.annotation.Keep;

import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;

@Keep
public class ModuleLessonItemBean {
    private int type;
    private LessonDetailDataBean item;

    public int getType() {
        return type;
    }

    public ModuleLessonItemBean setType(int type) {
        this.type = type;
        return this;
    }

    public LessonDetailDataBean getItem() {
        return item;
    }

    public ModuleLessonItemBean setItem(LessonDetailDataBean item) {
        this.item = item;
        return this;
    }
}
