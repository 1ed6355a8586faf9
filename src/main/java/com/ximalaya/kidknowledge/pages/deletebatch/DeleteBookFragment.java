/*
 * Builds the book delete list from two download-service sources and sends the confirmed selection
 * back to that service. onViewCreated looks up the service and turns on edit mode, then onResume
 * calls reloadData to fill the shared adapter. updateCount records each new selection and shows
 * its count and size, and onDeleteConfirmed deletes the recorded selection. The list mixes
 * CourseRecord and ContentItem objects, so every step branches on the runtime type.
 */
package com.ximalaya.kidknowledge.pages.deletebatch;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.minedownload.MineDownloadragment;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.BaseDownloadBatchAdapter;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class DeleteBookFragment extends MineDownloadragment<Object> {

    /**
     * Latest selection passed to updateCount and read by onDeleteConfirmed. It stays null until
     * updateCount first runs.
     */
    private List<Object> selectedItems;
    /**
     * Set in onViewCreated, which runs before onResume, so reloadData can use it.
     */
    private CourseDownloadManager downloadService;

    @Override
    public BaseDownloadBatchAdapter createAdapter() {
        // Created once and reused, so reloadData, updateCount and onDeleteConfirmed all act on the
        // same adapter.
        if (adapter == null)
            adapter = new DeleteBookAdapter(getActivity());
        return adapter;
    }

    /**
     * Does nothing while the selection is null or empty. Otherwise it splits the selection by type
     * and passes each non-empty group in one call: items go to createBatch(...).deleteTasks() and
     * courses go to deleteCourses. It then clears the selection and leaves the page.
     */
    @Override
    public void onDeleteConfirmed() {
        if ((selectedItems != null && selectedItems.size() > 0)) {
            List<ContentItem> demandItems = new ArrayList<>();
            List<CourseRecord> courseRecords = new ArrayList<>();
            // Objects that are neither ContentItem nor CourseRecord fall into neither group and
            // are not deleted.
            for (Object o : selectedItems) {
                if (o instanceof ContentItem) {
                    demandItems.add((ContentItem) o);
                } else if (o instanceof CourseRecord) {
                    courseRecords.add((CourseRecord) o);
                }
            }
            if (demandItems.size() > 0) {
                downloadService.createBatch(demandItems.toArray(new ContentItem[0])).deleteTasks();
            }
            if (courseRecords.size() > 0) {
                downloadService.deleteCourses(courseRecords.toArray(new CourseRecord[0]));
            }
            //清除选中状态
            createAdapter().clearSelection();
            //退出当前页面
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.downloadService = (CourseDownloadManager) MainApplication.getInstance().getService("download");
        setEditMode(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume rebuilds the list from the download service's current state.
        reloadData();
    }

    /**
     * The candidates are the unfinished courses followed by the downloaded records. Only those
     * whose id appears in the downloaded id list are shown.
     */
    private void reloadData() {
        List<CourseRecord> unfinishedCourses = downloadService.getUnfinishedCourses();
        Pair<List<ContentItem>, List<Long>> pair = downloadService.queryDownloadedRecordsWithIds();
        List<ContentItem> record = pair.first;
        List<Long> downloaded = pair.second;
        List<Object> allItems = new ArrayList<>();
        allItems.addAll(unfinishedCourses);
        // With no downloaded records, the adapter is emptied here and only unfinished courses
        // remain candidates for the id filter below.
        if (record != null && record.size() > 0) {
            allItems.addAll(record);
        } else {
            createAdapter().setItems(new ArrayList<>());
            adapter.notifyDataSetChanged();
        }
        List<Object> downloadedAfter = new ArrayList<>();
        // Output order follows the id list, not allItems. Example: ids [7, 3] with a CourseRecord
        // whose courseId is 3 and a ContentItem whose getRealContentId() is 7 give [item 7, course
        // 3]. An object matching an id that appears twice is added twice.
        for (Long id : downloaded) {
            for (Object item : allItems) {
                if (item instanceof CourseRecord) {
                    if (((CourseRecord) item).courseId == id) {
                        downloadedAfter.add(item);
                    }
                } else if (item instanceof ContentItem) {
                    // A ContentItem is keyed by getRealContentId(), while a CourseRecord is keyed by
                    // courseId.
                    if (((ContentItem) item).getRealContentId() == id) {
                        downloadedAfter.add(item);
                    }
                }
            }
        }
        createAdapter().setItems(downloadedAfter);
        adapter.notifyDataSetChanged();
        // Prompt for the count view. updateCount writes its own count and size text to the
        // TextView it is given.
        countView.setText("选择要删除的书籍");
    }

    /**
     * Keeps the latest selection for onDeleteConfirmed. The size is the sum of getTotalSize() for
     * items and getVersion() for courses. Example: 1048576 + 524288 gives 1572864 to
     * formatFileSize. A null or empty selection shows 0 and 0.
     */
    @Override
    public void updateCount(TextView countView, List<Object> selected) {
        this.selectedItems = selected;
        int count = 0;
        long totalSize = 0;
        if (selected != null && selected.size() != 0) {
            count = selected.size();
            for (Object item : selected) {
                if (item instanceof ContentItem) {
                    totalSize += ((ContentItem) item).getTotalSize();
                } else if (item instanceof CourseRecord) {
                    totalSize += (((CourseRecord) item).getVersion());
                }
            }

        }
        String countText = String.format(getString(R.string.text_format_selected),
                count, TextFormatUtils.formatFileSize(totalSize));
        countView.setText(countText);
    }


}
