/*
 * Shows each course's lecturer line: the inherited binding runs first, then the progress text is
 * overwritten with the lecturer name and, if present, the intro.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail.fragment;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.pages.train.detail.TrainCourseViewBinder;

public class CourseLecturerAdapter extends TrainCourseViewBinder {

    private Activity activity;

    public CourseLecturerAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected void bindCourse(@NonNull CourseViewHolder holder, @NonNull CourseBean item) {
        super.bindCourse(holder, item);
        // A null or empty intro drops the separator, so lecturer "Ann" with intro "Math" gives
        // "Ann | Math", and with no intro gives "Ann".
        boolean emptyIntro = item.lecturerIntro == null || item.lecturerIntro.isEmpty();
        holder.progressText.setText(String.format("%s%s", item.lecturer, emptyIntro ? "" : " | " + item.lecturerIntro));
    }
}
