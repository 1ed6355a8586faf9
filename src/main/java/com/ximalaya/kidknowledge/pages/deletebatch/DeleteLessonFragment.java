/*
 * Lists the downloaded lessons of one course for batch deletion. newInstance stores the course id
 * in the fragment arguments, and onViewCreated reads it back along with the download service.
 * onResume's reloadData then asks getLessonsAll for that course. updateCount records the selection
 * that onDeleteConfirmed later deletes.
 */
package com.ximalaya.kidknowledge.pages.deletebatch;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.minedownload.MineDownloadragment;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.BaseDownloadBatchAdapter;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class DeleteLessonFragment extends MineDownloadragment<ContentItem> {
    private CourseDownloadManager downloadService;
    private List<ContentItem> selectedItems;
    /**
     * Stays -1 when the fragment has no arguments. The activity also passes -1 when its intent
     * lacks a "courseId" extra.
     */
    private long courseId = -1;

    public static DeleteLessonFragment newInstance(long courseId) {
        DeleteLessonFragment fragment = new DeleteLessonFragment();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle, which Android restores when it recreates the fragment,
        // rather than only in a field.
        args.putLong("courseId", courseId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.downloadService = (CourseDownloadManager) MainApplication.getInstance().getService("download");
        setEditMode(true);
        // Read here, before onResume calls reloadData, so the query uses the passed course id.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.courseId = bundle.getLong("courseId");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    private void reloadData() {
        List<ContentItem> courseItems = downloadService.getLessonsAll(courseId);
        // A null or empty result becomes an empty list for the adapter.
        if (courseItems != null && courseItems.size() > 0) {
            createAdapter().setItems(courseItems);
            adapter.notifyDataSetChanged();
        } else {
            createAdapter().setItems(new ArrayList<>());
            adapter.notifyDataSetChanged();
        }
        countView.setText("选择要删除的课时");
    }

    @Override
    public BaseDownloadBatchAdapter createAdapter() {
        // One adapter is created and reused by reloadData, onDeleteConfirmed and updateCount.
        if (adapter == null)
            adapter = new DeleteLessonAdapter(getActivity());
        return adapter;
    }

    /**
     * Stays on the page while nothing is selected. Otherwise the whole selection is queued in one
     * createBatch(...).deleteTasks() call before the page leaves.
     */
    @Override
    public void onDeleteConfirmed() {
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        downloadService.createBatch(selectedItems.toArray(new ContentItem[0])).deleteTasks();
        //清除选中状态
        createAdapter().clearSelection();
        //退出当前页面
        getActivity().onBackPressed();
    }

    /**
     * Keeps the latest selection for onDeleteConfirmed. The size is the sum of getTotalSize() per
     * lesson, and 0 when the selection is null or empty.
     */
    @Override
    public void updateCount(TextView countView, List<ContentItem> selected) {
        this.selectedItems = selected;
        int count = 0;
        long totalSize = 0;
        if (selected != null && selected.size() != 0) {
            count = selected.size();
            for (ContentItem contentItem : selected) {
                // Example: lessons with getTotalSize() of 1048576 and 2097152 give 3145728 for
                // formatFileSize.
                totalSize += contentItem.getTotalSize();
            }

        }
        String countText = String.format(getString(R.string.text_format_selected),
                count, TextFormatUtils.formatFileSize(totalSize));
        countView.setText(countText);
    }
}
