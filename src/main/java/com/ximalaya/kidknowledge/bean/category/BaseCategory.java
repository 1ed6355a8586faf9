/*
 * Category record with an id, a name and a show flag, filled through one of three constructors.
 */
package com.ximalaya.kidknowledge.bean.category;

public class BaseCategory {
    public int categoryId;
    public String categoryName;
    /**
     * Stays false unless the three-argument constructor sets it.
     */
    public boolean show;

    public BaseCategory() {

    }

    public BaseCategory(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public BaseCategory(int categoryId, String categoryName, boolean show) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.show = show;
    }

}
