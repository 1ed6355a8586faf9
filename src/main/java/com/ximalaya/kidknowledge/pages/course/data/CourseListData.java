/*
 * Holds a required list of strings and an optional second list. The one-argument constructor
 * leaves secondaryItems null, so callers of getSecondaryItems must handle null; items is final and
 * there is no setter for either list.
 */
package com.ximalaya.kidknowledge.pages.course.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class CourseListData {

    @NonNull
    private final List<String> items;

    @Nullable
    private List<String> secondaryItems;

    @NonNull
    public List<String> getItems() {
        return items;
    }

    @Nullable
    public List<String> getSecondaryItems() {
        return secondaryItems;
    }

    public CourseListData(@NonNull List<String> items) {
        this.items = items;
    }

    public CourseListData(@NonNull List<String> items, @NonNull List<String> secondaryItems) {
        this.items = items;
        this.secondaryItems = secondaryItems;
    }

}
