/*
 * Shows the user's stages in one vertical list, split into an in-progress section and a finished
 * section. onCreate wires a MultiTypeAdapter to a shared stageList, with one binder for section
 * headers (PageItem) and one for stages (StageBean), then shows the loading state. Each onResume
 * fetches the stages off the main thread. The success handler stores the response in userStages,
 * rebuilds stageList through buildStageItems, and then either shows the empty-state error or
 * refreshes the list. Failures show an error whose click handler calls loadUserStages again.
 */
package com.ximalaya.kidknowledge.pages.actionplan.stage;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.actionplan.stage.ListUserStagesBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.ListUserStagesDataBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.actionplan.adapter.UserStageCategoryItemViewBinder;
import com.ximalaya.kidknowledge.pages.actionplan.adapter.UserStageItemViewBinder;
import com.ximalaya.kidknowledge.pages.common.model.PageItem;
import com.ximalaya.kidknowledge.utils.StageCache;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 说明   : 用户目标列表页面
 */
@Route(paths = UserStageActivity.ROUTE_NAME)
public class UserStageActivity extends BaseLoaderActivity2 {

    public static final String ROUTE_NAME = "actionplan_user_stages";

    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;
    private MultiTypeAdapter stageAdapter;
    /**
     * Raw list that holds both PageItem headers and StageBean rows in display order. The adapter
     * is handed this list once, and later loads clear and refill it before calling
     * notifyDataSetChanged.
     */
    private List stageList;
    /**
     * Holds the latest response data. buildStageItems reads it, so it must be assigned before that
     * call.
     */
    private ListUserStagesDataBean userStages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_vertical);
        getCustomToolBar().setTitle("");
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh is turned off, so reloading happens only on resume or through the error
        // retry.
        refreshLayout.setRefreshEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        stageAdapter = new MultiTypeAdapter();
        stageList = new ArrayList();
        stageAdapter.register(PageItem.class, new UserStageCategoryItemViewBinder());
        stageAdapter.register(StageBean.class, new UserStageItemViewBinder(this));
        stageAdapter.setItems(stageList);
        recyclerView.setAdapter(stageAdapter);
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to this screen fetches the stages again.
        // handleUserStages clears stageList first, so repeated loads do not duplicate rows.
        loadUserStages();
    }

    public void loadUserStages() {
        QxtRetrofitManager retrofit = QxtRetrofitManager.Companion.getInstance();
        // Without a manager the request is skipped, and whatever is on screen stays, such as the
        // loading view from onCreate.
        if (retrofit == null) {
            return;
        }
        // The request runs on the IO scheduler and results arrive on the main thread, where the
        // views and stageList are touched.
        retrofit.getServerApi().listUserStages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ListUserStagesBean>() {
                    @Override
                    public void accept(ListUserStagesBean listUserStagesBean) throws Exception {
                        handleUserStages(listUserStagesBean);
                    }

                    void handleUserStages(ListUserStagesBean bean) throws Exception {
                        // RxJava routes an exception thrown in this consumer to the error consumer
                        // below, so a missing payload shows the retry error rather than an empty
                        // list.
                        if (bean == null || bean.data == null) {
                            throw new Exception();
                        }
                        userStages = bean.data;
                        stageList.clear();
                        buildStageItems();
                        // If both lists are missing or empty, stageList stays empty. For example,
                        // doing=null and done=[] give size 0, which leads to the empty-state
                        // error.
                        if (stageList.size() < 1) {
                            showError(R.string.text_stage_error_empty, R.drawable.ic_nothing, null, null);
                        } else {
                            stageAdapter.notifyDataSetChanged();
                            hideLoading();
                            hideError();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    void handleError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // The retry listener re-runs the whole load, and a later success hides
                        // this error again.
                        showError(10, -1, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadUserStages();
                            }
                        });
                    }
                });
    }

    /**
     * For each non-empty list, appends a header followed by that list's stages, doing first and
     * then done. For example, 2 doing stages and 1 done stage yield header, stage, stage, header,
     * stage. Each stage's userStatus is set in place on the response objects: 1 for doing, 2 for
     * done.
     */
    private void buildStageItems() {
        if (userStages.doing != null && userStages.doing.size() > 0) {
            PageItem doingTitle = new PageItem("");
            stageList.add(doingTitle);
            for (StageBean bean : userStages.doing) {
                bean.userStatus = 1;
                stageList.add(bean);
            }
        }
        if (userStages.done != null && userStages.done.size() > 0) {
            PageItem doneTitle = new PageItem("");
            stageList.add(doneTitle);
            for (StageBean bean : userStages.done) {
                bean.userStatus = 2;
                stageList.add(bean);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared StageCache singleton when this screen is destroyed.
        StageCache.getInstance().clear();
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.status_container;
    }
}
