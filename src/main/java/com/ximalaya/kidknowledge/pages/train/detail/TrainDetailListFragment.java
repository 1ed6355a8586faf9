/*
 * Shows a training's items as one scrolling list of mixed types, where courses, books, exams and
 * other BaseBean entries each draw through their own registered binder. onViewCreated builds the
 * views, then creates a TrainDetailListPresenter with this fragment and trainId; the presenter
 * field is filled only through setPresenter. The first page arrives through showLessons and later
 * pages through appendLessons. The list's load-more callback asks for the next page starting at
 * loadedCount. lessons is the same list object the adapter reads, so each change to it is followed
 * by notifyDataSetChanged.
 */
package com.ximalaya.kidknowledge.pages.train.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.train.TrainExamBean;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.pages.common.PartLoadingFragment;
import com.ximalaya.kidknowledge.pages.common.PartNetworkErrorFragment;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.train.UnSupportViewBinder;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;

import java.util.ArrayList;
import java.util.List;

public class TrainDetailListFragment
        extends BaseLoaderFragment2
        implements View.OnClickListener, TrainDetailContract.TrainDetailListView, RefreshMoreListener {

    /**
     * Read from the "trainId" argument with -1 as the default; stays 0 when the fragment has no
     * arguments at all.
     */
    private long trainId;
    private TextView countText;
    private TrainDetailContract.TrainDetailPresenter presenter;
    private RefreshRecycleView recyclerView;
    private RefreshAdapter adapter;
    /**
     * Raw list shared with the adapter through setData and holding beans of several classes; the
     * book click handler indexes it by adapter position.
     */
    private List lessons;

    /**
     * Count of items received so far, used as the offset of the next page request.
     */
    private int loadedCount;
    private int totalCount;

    /**
     * Running sum of vertical scroll deltas since the list was last put back at the top; it
     * decides whether the to-top button shows.
     */
    private int scrollDistance;
    private View toTopButton;

    @Override
    public void setPresenter(TrainDetailContract.TrainDetailPresenter presenter) {
        bindPresenter(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_train_detail_list,container,false);
        if (getArguments() != null) {
            trainId = getArguments().getLong("trainId", -1);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs after initViews, because the view callbacks touch recyclerView, adapter and
        // countText.
        new TrainDetailListPresenter(this, trainId);
    }

    private void initViews(@NonNull View root) {
        countText = root.findViewById(R.id.tv_num);
        recyclerView = root.findViewById(R.id.rv_target);
        adapter = new RefreshAdapter();

        lessons = new ArrayList();
        adapter.setData(lessons);

        // Binders are registered per bean class. BaseBean gets UnSupportViewBinder, whose tap
        // shows a toast instead of opening anything.
        adapter.register(CourseBean.class, new TrainCourseViewBinder(getActivity()));

        CommonBookViewBinder commonBookViewBinder = new CommonBookViewBinder(getActivity());
        commonBookViewBinder.setOnItemClickListener(new OnItemClickListener.NoOpOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is used directly as an index into lessons. The cast holds because only
                // book rows carry this listener.
                BookBean bookBean = (BookBean)lessons.get(position);
                // Fetches the book detail before opening the book. A missing response, data or
                // authInfo, or a failed VipTools.checkAuthForBook, stops here without opening
                // anything, and onError does nothing either.
                PermissionHelper.requestBookDetail(bookBean.bookId, new PermissionHelper.BookDetailCallback() {
                    @Override
                    public void onCallBack(BookDetailBean bookDetailBean) {
                        if (bookDetailBean == null || bookDetailBean.data == null || bookDetailBean.data.authInfo == null) {
                            return;
                        }else {
                            if (!VipTools.checkAuthForBook(getActivity(),bookDetailBean.data)) {
                                return;
                            }else {
                                // Opens the audio detail screen through the bily scheme, passing
                                // the book's title and id with fixed from and audioType codes.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                                intent.putExtra("from", 1003);
                                intent.putExtra("audioType", 1001);
                                intent.putExtra("title", bookBean.title);
                                intent.putExtra("bookId", bookBean.bookId);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        });
        adapter.register(BookBean.class, commonBookViewBinder);

        adapter.register(TrainExamBean.class, new TrainExamViewBinder(getActivity()));

        UnSupportViewBinder unSupportViewBinder = new UnSupportViewBinder();
        unSupportViewBinder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getActivity returns null once the fragment is detached, and in that case the
                // toast is skipped.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ToastUtils.messageToast(activity, "当前版本不支持该任务类型", 1);
                }
            }
        });
        adapter.register(BaseBean.class, unSupportViewBinder);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false));
        // The refresh list calls this fragment's loadMore and uses the adapter for its footer and
        // its data.
        recyclerView.setIRefreshMoreData(this);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIGetData(adapter);

        toTopButton = root.findViewById(R.id.to_top);
        toTopButton.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy is positive when scrolling down. For example, moves of 50 and 60 px leave
                // 110, and the button shows only while the total exceeds AppConstants.SIZE_90_DP.
                scrollDistance += dy;
                if (scrollDistance > AppConstants.SIZE_90_DP) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else {
                    toTopButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs on every resume, so the list is requested again when the screen comes back.
        // It is skipped until a presenter has been bound.
        if (presenter != null) {
            presenter.start();
        }
    }

    public void reload() {
        TrainDetailContract.TrainDetailPresenter p = presenter;
        if (p != null) {
            p.start();
        }
    }

    @Override
    public void showError(int status, int code, String error, @Nullable View.OnClickListener refreshClickListener) {

        if(status == 21 || status == 10){//网络错误时展示网络错误页面，点击重试继续刷新请求
            PartNetworkErrorFragment partNetworkErrorFragment = new PartNetworkErrorFragment();
            partNetworkErrorFragment.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry is forwarded only when the caller supplied a listener. Any other
                    // status falls through to the base class handling.
                    if (refreshClickListener != null){
                        refreshClickListener.onClick(v);
                    }
                }
            });

            showTopFragment(partNetworkErrorFragment);
        } else {
            super.showError(status, code,error,refreshClickListener);
        }

    }

    @Override
    public void showLoading() {
        PartLoadingFragment partLoadingFragment = (PartLoadingFragment) PartLoadingFragment.newInstance();

        showTopFragment(partLoadingFragment);
    }

    public void bindPresenter(TrainDetailContract.TrainDetailPresenter p) {
        presenter = p;
    }

    @Override
    public void showLessons(ListLessonFeedDataBean trainClassBean) {
        // A null or empty first page leaves the current list, count text and footer unchanged.
        if (trainClassBean == null || trainClassBean.dataList == null || trainClassBean.dataList.size() == 0) {
        } else {
            countText.setText("共" + trainClassBean.totalCount + "个内容");

            // Reset because the list is scrolled back to position 0 below.
            scrollDistance = 0;

            totalCount = trainClassBean.totalCount;
            loadedCount = trainClassBean.dataList.size();

            lessons.clear();
            lessons.addAll(trainClassBean.dataList);

            // Chooses the footer by whether more items remain. With totalCount 25 and a first page
            // of 10, 25 > 10 picks 1010, while a page holding every item picks 1021.
            if (trainClassBean.totalCount > loadedCount) {
                recyclerView.addFooter(1010);
            } else {
                recyclerView.addFooter(1021);
            }

            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void showEmpty() {
        showErrorFragment(R.layout.fragment_train_none_content, null);
    }

    @Override
    public void appendLessons(ListLessonFeedDataBean trainClassBean) {
        if (trainClassBean == null || trainClassBean.dataList == null || trainClassBean.dataList.size() == 0) {
            // A null page switches the footer to its loading state; a page with an empty list
            // switches it to the error state.
            if (trainClassBean == null) {
                recyclerView.showLoadingFooter();
            } else {
                recyclerView.showErrorFooter();
            }
        } else {
            // New items go in ahead of the current last entry of lessons, not after it.
            lessons.addAll(lessons.size()-1, trainClassBean.dataList);
            // Advances the next offset: 10 loaded plus a page of 10 makes the following loadMore
            // start at 20.
            loadedCount = loadedCount + trainClassBean.dataList.size();
            recyclerView.showEndFooter();
        }

        // Runs in every branch, so both footer and item changes reach the list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.to_top) {
            scrollDistance = 0;
            toTopButton.setVisibility(View.INVISIBLE);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void loadMore() {
        // Requests 10 more items starting right after those already loaded.
        presenter.loadPage(loadedCount, 10);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public int getContentFrameLayout() {
        return R.id.frame_content;
    }
}
