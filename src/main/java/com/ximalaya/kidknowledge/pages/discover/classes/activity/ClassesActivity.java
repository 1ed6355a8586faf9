/*
 * Resolves a class id and title from the intent, sets the title on the toolbar, and hosts a
 * ClassCourseFragment that receives the id. Extras win, and the link's query parameters fill in
 * whatever is missing. The id stays -1 when neither source has it.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.pages.discover.classes.fragment.ClassCourseFragment;

/**
 * Route "discover_class_course": the courses of one class ("class_id" extra or query parameter,
 * optional "title") in a {@link ClassCourseFragment}.
 */
public class ClassesActivity extends BaseLoaderActivity2 {

    @Override
    public int getContentFrameLayout() {
        return R.id.frame_content;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack(true);
        setContentView(R.layout.activity_classes);
        String title = getIntent().getStringExtra("title");
        long classId = getIntent().getLongExtra("class_id", -1);
        Uri data = getIntent().getData();
        if (data != null) {
            // When present, the query value must parse as a long.
            if (classId < 0 && !TextUtils.isEmpty(data.getQueryParameter("class_id"))) {
                classId = Long.parseLong(data.getQueryParameter("class_id"));
            }
            if (title == null) {
                title = data.getQueryParameter("title");
            }
        }
        if (title != null) {
            getCustomToolBar().setTitle(title);
        }
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            ClassCourseFragment fragment = new ClassCourseFragment();
            Bundle args = new Bundle();
            args.putLong("class_id", classId);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_class_course, fragment).commit();
        }
    }
}
