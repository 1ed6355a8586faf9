/*
 * Lets exercise fragments drive the host toolbar's title and question count.
 */
package com.ximalaya.kidknowledge.pages.exercise;

public interface ExerciseCallback {
    void showCount(int count);

    void showTitle(String title);

    void hideCount();
}
