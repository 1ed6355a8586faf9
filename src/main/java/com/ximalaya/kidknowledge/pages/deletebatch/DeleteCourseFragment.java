/*
 * Shows the downloaded courses for batch deletion and passes the chosen ones to the download
 * service. onViewCreated fetches the service and enables edit mode before onResume calls
 * reloadData. updateCount stores each selection and writes its count and total size, and
 * onDeleteConfirmed deletes the stored selection and leaves the page.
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
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists downloaded courses and passes the selected CourseRecords to deleteCourses.
 */
public class DeleteCourseFragment extends MineDownloadragment<CourseRecord> {

    private CourseDownloadManager downloadService;
    /**
     * Set only by updateCount. It is null until then, which onDeleteConfirmed treats like an empty
     * selection.
     */
    private List<CourseRecord> selectedItems;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.downloadService = (CourseDownloadManager) MainApplication.getInstance().getService("download");
        setEditMode(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    private void reloadData() {
        List<CourseRecord> all = downloadService.getDownloadedCourses();
        // A null or empty result is replaced by an empty list, so the adapter never receives null.
        if (all != null && all.size() > 0) {
            createAdapter().setItems(all);
            adapter.notifyDataSetChanged();
        } else {
            createAdapter().setItems(new ArrayList<>());
            adapter.notifyDataSetChanged();
        }
        countView.setText("选择要删除的课程");
    }

    @Override
    public BaseDownloadBatchAdapter createAdapter() {
        if (adapter == null)
            adapter = new DeleteCourseAdapter(getActivity());
        return adapter;
    }

    @Override
    public void onDeleteConfirmed() {
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        // All selected courses go in one call, and the selection is cleared before onBackPressed
        // leaves the page.
        downloadService.deleteCourses(selectedItems.toArray(new CourseRecord[0]));
        //清除选中状态
        createAdapter().clearSelection();
        //退出当前页面
        getActivity().onBackPressed();
    }

    @Override
    public void updateCount(TextView countView, List<CourseRecord> selected) {
        this.selectedItems = selected;
        int count = 0;
        long totalSize = 0;
        if (selected != null && selected.size() != 0) {
            count = selected.size();
            for (CourseRecord courseRecord : selected) {
                // Each course adds getVersion() as its size. Two courses of 2000000 and 3000000
                // give 5000000 for formatFileSize.
                totalSize += courseRecord.getVersion();
            }
        }
        String countText = String.format(getString(R.string.text_format_selected),
                count, TextFormatUtils.formatFileSize(totalSize));
        countView.setText(countText);
    }
}
