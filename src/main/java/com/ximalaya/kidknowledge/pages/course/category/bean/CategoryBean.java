package com.ximalaya.kidknowledge.pages.course.category.bean;

import androidx.databinding.BaseObservable;

/**
 * A course category (or sub-category) of the catalogue, with its course counts; selected marks
 * the one being shown.
 */
public class CategoryBean extends BaseObservable {
    private String categoryId;
    private String categoryName;
    private int courseCount;
    private int corpResourceCount;
    private boolean selected;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(int courseCount) {
        this.courseCount = courseCount;
    }

    public int getCorpResourceCount() {
        return corpResourceCount;
    }

    public void setCorpResourceCount(int corpResourceCount) {
        this.corpResourceCount = corpResourceCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // 9: the selected property, as the row bindings observe it
        notifyPropertyChanged(9);
    }
}
