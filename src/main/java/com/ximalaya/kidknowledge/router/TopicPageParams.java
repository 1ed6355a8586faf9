/*
 * Mutable holder for the settings of a topic list page. It is made through create() and filled by
 * setters that each return this for chaining. Any field left unset keeps the default declared
 * here.
 */
package com.ximalaya.kidknowledge.router;

import androidx.annotation.Keep;

import com.ximalaya.kidknowledge.pages.topic.CommonTopicListActivity;

@Keep
public class TopicPageParams {
    String title;
    /**
     * scope and type both start at -1 until their setters are called.
     */
    int scope = -1;
    int type = -1;
    /**
     * Carries the TopicType annotation, while its getter and setter use a plain int. It starts at
     * 0.
     */
    @CommonTopicListActivity.TopicType
    int topicType;
    /**
     * Starts as an empty string, so getCategoryId returns null only after setCategoryId(null) has
     * been called.
     */
    String categoryId = "";
    boolean isHideTab = true;

    public static TopicPageParams create() {
        return new TopicPageParams();
    }

    public String getTitle() {
        return title;
    }

    public TopicPageParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getScope() {
        return scope;
    }

    public TopicPageParams setScope(int scope) {
        this.scope = scope;
        return this;
    }

    public int getType() {
        return type;
    }

    public TopicPageParams setType(int type) {
        this.type = type;
        return this;
    }

    public int getTopicType() {
        return topicType;
    }

    public TopicPageParams setTopicType(int topicType) {
        this.topicType = topicType;
        return this;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public TopicPageParams setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public boolean isHideTab() {
        return isHideTab;
    }

    public TopicPageParams setHideTab(boolean hideTab) {
        isHideTab = hideTab;
        return this;
    }
}
