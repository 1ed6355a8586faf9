/*
 * Shows a paged study ranking. setRankList replaces the rows and the total, and loadMoreRankList
 * appends later pages. A scroll listener asks the presenter for the next page once the list cannot
 * scroll further down and fewer rows than the total are shown. The loadingMore flag is set on each
 * request and cleared by every result or error, so only one page request is in flight at a time.
 * Praise updates change the liked flag and count of matching rows locally.
 */
package com.ximalaya.kidknowledge.pages.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.studyInfo.RankBean;
import com.ximalaya.kidknowledge.bean.studyInfo.RankingListBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 学习排行: this month's study minutes of the enterprise's colleagues (or of one class, with "class_rank" and
 * "class_id"), the user's own place, and praise for a colleague.
 */
@Route(paths = StudyRankActivity.ROUTE_NAME)
public class StudyRankActivity extends BaseLoaderActivity2 implements IStudyRankTask.IView {
    public static final String ROUTE_NAME = "study_rank";

    private IStudyRankTask.IPresenter presenter;
    /**
     * Shared by the adapter and the scroll listener; its size is passed along when the next page
     * is requested.
     */
    private final List<RankBean> rows = new ArrayList<>();
    private final RankAdapter adapter = new RankAdapter();
    private TextView myRank;
    /**
     * The server's total. It is lowered to the shown count when a later page comes back empty,
     * which stops further requests.
     */
    private int totalCount;
    private boolean loadingMore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_rank);
        getCustomToolBar().setTitle("学习排行");
        ((TextView) findViewById(R.id.tv_rank_date)).setText(getCurDate());
        myRank = findViewById(R.id.tv_my_rank);
        RecyclerView list = findViewById(R.id.rv_study_rank);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Example: with totalCount 45 and 20 rows shown, reaching the bottom requests the
                // next page with 20; further scroll events before the reply are ignored because
                // loadingMore is set.
                if (!loadingMore && !recyclerView.canScrollVertically(1) && rows.size() < totalCount) {
                    loadingMore = true;
                    presenter.getMoreCourse(0, rows.size());
                }
            }
        });
        // presenter is assigned only in setPresenter, so that call must have happened by the time
        // the next line uses it.
        new StudyRankPresenter(this, QxtRetrofitManager.getInstance().getServerApi());
        presenter.setClassRank(getIntent().getBooleanExtra("class_rank", false));
        // Without these extras this is the non-class ranking with class id 0; both values are set
        // before start.
        presenter.setClassId(getIntent().getLongExtra("class_id", 0));
        presenter.start();
    }

    @Override
    public void setPresenter(IStudyRankTask.IPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setRankList(RankingListBean rankingList) {
        loadingMore = false;
        rows.clear();
        // A null list or null data still clears the rows, and the total then keeps its old value.
        if (rankingList != null && rankingList.dataList != null) {
            rows.addAll(rankingList.dataList);
            totalCount = rankingList.totalCount;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadMoreRankList(RankingListBean list) {
        loadingMore = false;
        if (list == null || list.dataList == null || list.dataList.isEmpty()) {
            // On an empty page the total is capped at what is shown; for example, 20 rows with a
            // total of 45 make the total 20, so scrolling requests no more.
            totalCount = rows.size();
            return;
        }
        rows.addAll(list.dataList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getCurDate() {
        // Year and month as four and two digits joined by a hyphen, in the device's default time
        // zone.
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());
    }

    @Override
    public void showNetWorkError(View.OnClickListener onClickListener) {
        // The own-rank line acts as a retry button until setMineRank clears its listener.
        myRank.setText("网络异常，点击重试");
        myRank.setOnClickListener(onClickListener);
    }

    @Override
    public void setPrarise(long uid, boolean isRepeat) {
        // Every row with that uid changes. A repeat clears the liked flag and takes one off the
        // count; otherwise the row is liked and the count goes up by one, for example 4 becomes 5.
        for (RankBean row : rows) {
            if (row.uid == uid) {
                row.likeRel = !isRepeat;
                row.likeCount += isRepeat ? -1 : 1;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setMineRank(RankBean rankBean) {
        myRank.setOnClickListener(null);
        // A null bean shows the no-rank text.
        myRank.setText(rankBean == null ? "暂无排名" : "我的排名 第" + rankBean.rank + "名  " + rankBean.studyMinutes + "分钟");
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError(int icon, int error, String msg, View.OnClickListener listener) {
        // Clears loadingMore so that a failed page can be requested again on the next scroll.
        loadingMore = false;
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideError() {
    }

    /**
     * An inner class rather than a static one, because binding reads rows and presenter from the
     * activity.
     */
    private class RankAdapter extends RecyclerView.Adapter<RankHolder> {
        @NonNull
        @Override
        public RankHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RankHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_study_rank, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RankHolder holder, int position) {
            RankBean row = rows.get(position);
            holder.number.setText(String.valueOf(row.rank));
            holder.name.setText(row.nickname);
            holder.minutes.setText(row.studyMinutes + "分钟");
            holder.like.setText(String.valueOf(row.likeCount));
            holder.like.setSelected(row.likeRel);
            // The row's current liked flag is passed along with the uid.
            holder.like.setOnClickListener(v -> presenter.setPraise(row.uid, row.likeRel));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    /**
     * Looks up the four text views once per holder, so binding only sets their text.
     */
    private static class RankHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView name;
        final TextView minutes;
        final TextView like;

        RankHolder(View view) {
            super(view);
            number = view.findViewById(R.id.tv_rank_number);
            name = view.findViewById(R.id.tv_rank_name);
            minutes = view.findViewById(R.id.tv_rank_minutes);
            like = view.findViewById(R.id.tv_rank_like);
        }
    }
}
