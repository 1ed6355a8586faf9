/*
 * Shows the study history course list in a pull-to-refresh RecyclerView and forwards user actions
 * to the course presenter. The list holds course entities followed by one PageType footer, and
 * recordCount tracks the footer's index, so showCourseRecords must fill the list before
 * appendCourseRecords reads that footer. A long press asks for confirmation and calls
 * deleteCourseRecord, and removeCourseRecord later drops the row. Error codes and an emptied list
 * replace the content container with an empty or network-error child fragment.
 */
package com.ximalaya.kidknowledge.pages.studyhistory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.record.CourseRecordEntity;
import com.ximalaya.kidknowledge.bean.record.CourseRecordsDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.common.BaseErrorFragment;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.pages.common.binder.FooterViewBinder;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemLongClickListener;
import com.ximalaya.kidknowledge.pages.common.model.PageType;
import com.ximalaya.kidknowledge.pages.studyhistory.adapter.StudyHistoryCourseItemViewBinder;
import com.ximalaya.kidknowledge.pages.studyhistory.adapter.StudyHintViewBinder;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

@Route(paths = "study_course", activity = StudyHistoryActivity.class)
public class StudyTabCourseFragment extends BaseTabFragment implements StudyHistoryContract.CourseView, OnRefreshListener {

    /**
     * Set only through setPresenter; it must be bound before onStart calls start.
     */
    private StudyHistoryContract.CoursePresenter presenter;
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private LinearLayoutManager layoutManager;

    /**
     * Number of course rows, which is also the footer's index in courseRecords; refresh resets it
     * to 0.
     */
    private int recordCount;
    /**
     * Raw list shared with the adapter that mixes CourseRecordEntity rows with a PageType footer.
     */
    private List courseRecords;
    private MultiTypeAdapter adapter;
    private String fromPage;

    public static final String ROUTE_NAME = "study_course";

    @Override
    public void setPresenter(StudyHistoryContract.CoursePresenter presenter) {
        bindPresenter(presenter);
    }

    /**
     * Each time the tab becomes visible, records a course study history page start together with
     * the page it came from, using an empty string when none is known.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            String fromPage = SimpleTrackHelper.Companion.getFromPageFromFragment(StudyTabCourseFragment.this);
            if (fromPage == null) fromPage = "";
            SimpleTrackHelper.Companion.getInstance().recordStartStudyHistoryPage("play_record_course", fromPage);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    static final View inflateLayout(StudyTabCourseFragment fragment, LayoutInflater inflater, int layoutId, ViewGroup root,
                             boolean attachToRoot, org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_history_tab_course, container, false);

        // The presenter is built with this view but not stored here; the presenter field is filled
        // only when setPresenter is called.
        new CourseRecordsPresenter(this, null);

        recyclerView = view.findViewById(R.id.studyRecyclerView);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        courseRecords = new ArrayList();
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView2, int newState) {
                super.onScrollStateChanged(recyclerView2, newState);
            }
        });

        StudyHistoryCourseItemViewBinder courseItemBinder = new StudyHistoryCourseItemViewBinder(getActivity());
        // The position is captured at long-press time and read from courseRecords only when
        // confirm is tapped, so the row at that index must still be a CourseRecordEntity.
        courseItemBinder.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position) {
                new KidDialog.Builder(getActivity())
                        .setTitle(R.string.text_confirm_delete)
                        .setMessage(R.string.text_delete_history_content)
                        .setPositiveButton(R.string.text_btn_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CourseRecordEntity entity = (CourseRecordEntity) courseRecords.get(position);
                                // The list is not changed here; a row is removed only when
                                // removeCourseRecord is called.
                                presenter.deleteCourseRecord(entity.courseId);
                            }
                        })
                        .setNegativeButton(R.string.text_cancel, null)
                        .setCancelable(true).buildAndShow();
                return true;
            }
        });

        // Items are dispatched by class: course entities, the PageType footer and String hint rows
        // each have their own binder.
        adapter = new MultiTypeAdapter();
        adapter.register(CourseRecordEntity.class, courseItemBinder);
        adapter.register(PageType.class, new FooterViewBinder());
        adapter.register(String.class, new StudyHintViewBinder());
        adapter.setItems(courseRecords);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every fragment start, so the presenter must already be bound by then.
        presenter.start();
    }

    @Override
    public void refresh() {
        recordCount = 0;
        presenter.refreshCourseRecords();
    }

    public void bindPresenter(StudyHistoryContract.CoursePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

    @Override
    public void showCourseRecords(CourseRecordsDataBean dataBean) {
        if (dataBean == null || dataBean.dataList == null || dataBean.dataList.size() == 0) {
            return;
        }
        recordCount = dataBean.dataList.size();
        courseRecords.clear();
        courseRecords.addAll(dataBean.dataList);
        courseRecords.add(new PageType(1021));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendCourseRecords(CourseRecordsDataBean dataBean) {
        if (dataBean == null || dataBean.dataList == null || dataBean.dataList.size() == 0) {
            PageType type = (PageType) courseRecords.get(recordCount);
            if (dataBean == null) {
                type.setType(1001);
            } else {
                type.setType(1021);
            }
            adapter.notifyDataSetChanged();
            return;
        }
        courseRecords.addAll(courseRecords.size() - 1, dataBean.dataList);
        recordCount = courseRecords.size() - 1;

        PageType pageType = (PageType) courseRecords.get(recordCount);
        pageType.setType(1010);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeCourseRecord(long courseId) {
        int position = -1;
        if (courseRecords != null) {
            for (int i = 0; i < courseRecords.size(); i++) {
                Object object = courseRecords.get(i);
                if (object instanceof CourseRecordEntity) {
                    if (((CourseRecordEntity) object).courseId == courseId) {
                        position = i;
                    }
                }
            }
        }
        if (position != -1) {
            courseRecords.remove(position);
            recordCount--;
            adapter.notifyItemRemoved(position);
            // When only the footer is left after the removal, the screen switches to the empty
            // view.
            if (courseRecords.size() <= 1) {
                showEmptyView();
            }
        }
    }

    @Override
    public void showDeleteFailed() {
        ToastUtils.messageToast(MainApplication.getInstance(), "删除失败，请稍后重试", Toast.LENGTH_SHORT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenter resources are released once the fragment is destroyed.
        presenter.releaseResources();
    }

    @Override
    public void showError(int error, int errno, @Nullable String errmsg, @Nullable View.OnClickListener listener) {
        if (error == 10) {
            showNetworkError();
        } else if (error == 12) {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        // Returns early when the fragment is not added, because the child fragment manager needs
        // an attached fragment.
        if (!isAdded()) return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        BaseErrorFragment errorFragment = BaseErrorFragment.newInstance(R.layout.layout_error_study_empty);
        // The empty page's button starts an ACTION_VIEW intent for a custom-scheme URI.
        errorFragment.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://discover_good_course"));
                startActivity(it);
            }
        });
        transaction.replace(getContentFrameLayout(), errorFragment);
        // commitAllowingStateLoss lets the transaction commit even after state has been saved, at
        // the cost that the change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void showNetworkError() {
        if (!isAdded()) return;
        final BaseStatusFragment errorFragment = BaseStatusFragment.newInstance(R.layout.fragment_network_error);
        // Tapping the error page removes it and then starts the presenter again to reload.
        errorFragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // retry
                replaceFragment(errorFragment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.start();
                    }
                });
            }
        });
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(getContentFrameLayout(), errorFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the given child fragment, commits, and then calls listener directly with a null
     * view. Because commits run asynchronously, the listener can run before the removal takes
     * effect.
     */
    private void replaceFragment(Fragment fragment, View.OnClickListener listener) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
        if (listener != null) {
            listener.onClick(null);
        }
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.layout_container;
    }
}
