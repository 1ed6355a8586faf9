/*
 * Builds the three status tabs of the study-task screen. Each page is a StudyTaskListFragment made
 * from the status code at its position plus the one task type shared by all pages.
 */
package com.ximalaya.kidknowledge.pages.mine.study.task;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ximalaya.kidknowledge.pages.mine.study.task.page.StudyTaskListFragment;

public class StudyTaskPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles = {"待完成", "已完成", "已过期"};
    /**
     * This array runs parallel to titles: position 0 loads status 1, position 1 loads status 2 and
     * position 2 loads status 3.
     */
    private final int[] taskStatus = {1, 2, 3};
    private int taskType;

    public StudyTaskPagerAdapter(FragmentManager fm, int taskType) {
        super(fm);
        this.taskType = taskType;
    }

    @Override
    public Fragment getItem(int position) {
        return StudyTaskListFragment.instance(taskStatus[position], taskType);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The count is fixed at 3 to match both arrays. Raising it without growing them would
        // index past their ends in getItem and getPageTitle.
        return 3;
    }
}
