/*
 * Adds a question-count label to the shared toolbar wrapper: setCount fills in and shows the count
 * view from the toolbar layout, and initJoinPoints hides it again.
 */
package com.ximalaya.kidknowledge.pages.exercise;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;

public class ExerciseToolBar extends ToolBarWrap {
    public ExerciseToolBar(Toolbar toolbar, AppCompatActivity activity, View view) {
        super(toolbar, activity, view);
    }

    /**
     * Declares Throwable because the base constructor does, so callers must catch or rethrow it.
     */
    public ExerciseToolBar(Toolbar toolbar, AppCompatActivity activity, int viewId) throws Throwable {
        super(toolbar, activity, viewId);
    }

    public ExerciseToolBar(Toolbar toolbar, AppCompatActivity activity) throws Throwable {
        super(toolbar, activity);
    }



    public void setCount(int count) {
        TextView textView = (TextView) view.findViewById(R.id.count);
        if (null != textView) {
            // Formats the count into the exercise count string resource through the application
            // instance, so no activity context is needed.
            textView.setText(String.format(MainApplication.getInstance().getString(R.string.text_count_exercise), count));
            textView.setVisibility(View.VISIBLE);
        }

    }

    public void initJoinPoints() {
        TextView textView = (TextView) view.findViewById(R.id.count);
        if (null != textView) {
            // GONE rather than INVISIBLE, so the hidden label takes no space.
            textView.setVisibility(View.GONE);
        }
    }
}
