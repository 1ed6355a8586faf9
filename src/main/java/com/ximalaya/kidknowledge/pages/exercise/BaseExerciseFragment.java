/*
 * Captures the host activity as an ExerciseCallback on attach, so exercise fragments can update
 * its toolbar.
 */
package com.ximalaya.kidknowledge.pages.exercise;

import android.content.Context;

import com.ximalaya.kidknowledge.app.BaseLoaderFragment2;

public class BaseExerciseFragment extends BaseLoaderFragment2 {
    protected ExerciseCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Otherwise callback stays null, so subclasses must check it before use.
        if (context instanceof ExerciseCallback) {
            this.callback = (ExerciseCallback) context;
        }
    }
}
