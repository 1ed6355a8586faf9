/*
 * Shows the first page of practices for one option. onCreate reads the option id and header text
 * from the intent, registers a header binder and a feed binder over one shared item list, and
 * calls loadPractices. loadPractices fetches up to 20 practices off the main thread, and
 * showPractices rebuilds the list as the header followed by the practices. A like click flips the
 * row's like state and count at once while its request runs in the background; a delete click
 * reloads the whole list once the server answers.
 */
package com.ximalaya.kidknowledge.pages.actionplan.practice;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.actionplan.practice.ListPracticesBean;
import com.ximalaya.kidknowledge.bean.actionplan.practice.PracticeBean;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.actionplan.adapter.PracticeFeedBinder;
import com.ximalaya.kidknowledge.pages.actionplan.adapter.PracticeHeaderBinder;
import com.ximalaya.kidknowledge.pages.actionplan.stage.StageProgress;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Everyone's practices on one option of a stage (route actionplan_practice_list, extras "optionId",
 * "title", "description"): a header with the option, then the practice feed, where a practice is liked (or unliked) and
 * one's own deleted.
 */
public class PracticeFeedActivity extends BaseLoaderActivity2 {

    /**
     * Backs the adapter, so adapter positions index straight into it. After a load, index 0 is the
     * header and the practices follow.
     */
    private final List<Object> items = new ArrayList<>();
    private final MultiTypeAdapter adapter = new MultiTypeAdapter(items);
    /**
     * One header object is reused across reloads; after onCreate sets its title and description,
     * only practiceCount changes.
     */
    private final StageProgress header = new StageProgress();
    /**
     * -1 when the intent has no "optionId", and it is still sent to the server as it is.
     */
    private long optionId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_feed);
        getCustomToolBar().setTitle("学员实践");
        optionId = getIntent().getLongExtra("optionId", -1);
        header.title = getIntent().getStringExtra("title");
        header.description = getIntent().getStringExtra("description");
        adapter.register(StageProgress.class, new PracticeHeaderBinder());
        PracticeFeedBinder feedBinder = new PracticeFeedBinder(this);
        feedBinder.setFeedListener(new PracticeFeedBinder.PracticeFeedListener() {
            @Override
            public void onLikeClick(View view, int position) {
                // The position counts the header at index 0, so it matches items directly; the
                // cast relies on the feed binder being registered only for PracticeBean rows.
                PracticeBean practice = (PracticeBean) items.get(position);
                // The request is chosen by the current likeRel: a liked practice is cancelled, any
                // other is liked. The reply is ignored and a failure only prints, so the local
                // change below is never rolled back.
                ApiService api = QxtRetrofitManager.Companion.getInstance().getServerApi();
                (practice.likeRel ? api.cancelLikePractice(practice.practiceId) : api.likePractice(practice.practiceId))
                        .subscribeOn(Schedulers.io()).subscribe(bean -> { }, Throwable::printStackTrace);
                // The count is changed before likeRel flips, so it reads the old state: a liked
                // practice with 5 likes drops to 4 and becomes unliked.
                practice.likedCount += practice.likeRel ? -1 : 1;
                practice.likeRel = !practice.likeRel;
                // Only this row is redrawn; a like never reloads the list.
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onDeleteClick(View view, int position) {
                // On success the first page is fetched again instead of removing one row, so the
                // header count is refreshed too; a failure only prints.
                QxtRetrofitManager.Companion.getInstance().getServerApi().deletePractice(optionId)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(bean -> loadPractices(), Throwable::printStackTrace);
            }
        });
        adapter.register(PracticeBean.class, feedBinder);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewPractices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadPractices();
    }

    private void loadPractices() {
        // The loading state is hidden again on both success and failure.
        showLoading();
        // Page 0 with a size of 20, so at most the first 20 practices are shown; there is no
        // further paging.
        QxtRetrofitManager.Companion.getInstance().getServerApi().listPractices(optionId, 0, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ListPracticesBean>() {
                    @Override
                    public void accept(ListPracticesBean bean) {
                        hideLoading();
                        showPractices(bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        hideLoading();
                        // The retry hides the error view and calls loadPractices again, which can
                        // repeat for as long as loads keep failing.
                        showError(10, -1, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideError();
                                loadPractices();
                            }
                        });
                    }
                });
    }

    private void showPractices(ListPracticesBean bean) {
        List<PracticeBean> practices = new ArrayList<>();
        // With no data or no "dataList" the practice list stays empty, and only the header is
        // shown.
        if (bean.data != null && bean.data.has("dataList")) {
            JsonArray list = bean.data.getAsJsonArray("dataList");
            practices = new Gson().fromJson(list, new TypeToken<List<PracticeBean>>() { }.getType());
        }
        // The server's totalCount is preferred and can be larger than the 20 rows shown; without
        // it the parsed row count is used, e.g. 0 when data is null.
        header.practiceCount = bean.data != null && bean.data.has("totalCount") ? bean.data.get("totalCount").getAsLong() : practices.size();
        // The list is rebuilt from scratch on each load, so rows from an earlier load never stay
        // behind.
        items.clear();
        items.add(header);
        items.addAll(practices);
        // A full refresh, since the header and every row may have changed.
        adapter.notifyDataSetChanged();
    }
}
