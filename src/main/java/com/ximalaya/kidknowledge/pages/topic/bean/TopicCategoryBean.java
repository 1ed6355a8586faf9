/*
 * Holds one topic category's id and name as plain fields; TopicViewModel lists the names in its
 * filter menu, whose item ids are list indexes, not these ids.
 */
package com.ximalaya.kidknowledge.pages.topic.bean;

/**
 * A topic category: one tab of the topic lists.
 */
public class TopicCategoryBean {
    private String categoryId;
    private String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
