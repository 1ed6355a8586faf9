/*
 * Shows the downloaded courses in a RecyclerView with a count label and a batch-delete entry. Each
 * onResume reloads the list from the download service and falls back to an empty-state fragment
 * when there are no courses. Each time the tab becomes visible, the page visit is recorded with
 * its from-page value.
 */
package com.ximalaya.kidknowledge.pages.minedownload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.CourseDownloadViewBinder;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class MineDownloadCourseFragment extends BaseTabFragment implements View.OnClickListener {
    private CourseDownloadManager downloadService;
    private List<CourseRecord> courseList;
    private TextView countText;
    private TextView batchOperateButton;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            String fromPage = null;
            Bundle args = getArguments();
            if (args != null) {
                fromPage = SimpleTrackHelper.Companion.getFromPageFromBundle(args);
            }
            // Unlike the book tab, a missing from-page is replaced by an empty string, so the
            // visit is recorded every time the tab becomes visible.
            if (fromPage == null) {
                fromPage = "";
            }
            SimpleTrackHelper.Companion.getInstance()
                    .recordStartDownloadPage("download_course", fromPage);
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_download_tab, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countText = view.findViewById(R.id.tv_count);
        batchOperateButton = view.findViewById(R.id.tv_batch_operate);
        recyclerView = view.findViewById(R.id.rv_target);
        adapter = new MultiTypeAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(MainApplication.getInstance()));
        recyclerView.setAdapter(adapter);
        // Only CourseRecord has a registered binder, so items of any other class would have no
        // binder to render them.
        adapter.register(CourseRecord.class, new CourseDownloadViewBinder(getActivity()));
        batchOperateButton.setOnClickListener(this);
        // Looked up by the service key and cast here. refreshCourses in onResume relies on this
        // field being set first, which the fragment lifecycle ensures.
        downloadService = (CourseDownloadManager) MainApplication.getInstance().getService("download");
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCourses();
    }

    /**
     * A null or empty result clears the list and shows the empty-state fragment. A non-empty
     * result is counted and handed to the adapter in the order returned.
     */
    private void refreshCourses() {
        List<CourseRecord> courses = downloadService.getDownloadedCourses();
        if (courses != null && courses.size() > 0) {
            countText.setText("共 " + courses.size() + " 个课程");
            adapter.setItems(courses);
            adapter.notifyDataSetChanged();
        } else {
            showEmptyView();
            countText.setText("共 0 个课程");
            adapter.setItems(new ArrayList<>());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_batch_operate) {
            Intent bookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://deleteBatch"));
            // Opens the same batch-delete screen as the book tab, with type 101 instead of 103.
            bookIntent.putExtra("type",101);
            getActivity().startActivity(bookIntent);
        }
    }

    /**
     * Replaces the child of content_frame with the course empty-state layout.
     * commitAllowingStateLoss avoids the exception commit would raise once the state has been
     * saved.
     */
    public void showEmptyView() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        BaseStatusFragment mErrorFragment = BaseStatusFragment.newInstance(R.layout.fragment_error_download_course_none);
        ft.replace(getContentFrameLayout(), mErrorFragment);
        ft.commitAllowingStateLoss();
    }
    @Override
    public int getContentFrameLayout() {
        return R.id.content_frame;
    }


    static final View inflateView(MineDownloadCourseFragment fragment, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot,
                                  org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }
}
