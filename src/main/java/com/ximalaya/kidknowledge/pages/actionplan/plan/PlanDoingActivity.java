/*
 * Lists the stages a user is currently doing for one course, given as a long courseId extra.
 * Without that extra the screen logs an error and closes. onCreate sets up the list, its divider
 * and a CoursePlanDoingAdapter. loadStages then fetches the stages on an io thread and hands them
 * to the adapter on the main thread. Each subscription is added to a CompositeDisposable that is
 * disposed in onDestroy, so no result is delivered after the activity is destroyed. When the
 * activity restarts, cached stage statuses are compared with the shown ones to decide whether to
 * reload.
 */
package com.ximalaya.kidknowledge.pages.actionplan.plan;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity;
import com.ximalaya.kidknowledge.bean.actionplan.stage.ListUserDoingStagesBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.utils.StageCache;
import com.ximalaya.kidknowledge.widgets.ListDividerDecoration;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.List;

@Route(paths = PlanDoingActivity.ROUTE_PATH)
public class PlanDoingActivity extends BaseLoaderActivity {

    public static final String ROUTE_PATH = "actionplan_plan_doing";
    public static final String TAG = PlanDoingActivity.class.getSimpleName();

    /**
     * Kept so the retry action and onRestart can reload the same course.
     */
    private long courseId;

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;

    private CoursePlanDoingAdapter adapter;

    /**
     * The last non-empty list received; onRestart compares it with the cache.
     */
    private List<StageBean> stages;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_vertical);
        getCustomToolBar().setTitle("进行中");
        // -1 serves as the missing-value default, so an extra of exactly -1 is also rejected.
        courseId = getIntent().getLongExtra("courseId", -1);
        if (courseId == -1) {
            LogUtils.error(TAG, "参数错误");
            finish();
            return;
        }

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_layout);
        // Pull-to-refresh is off, so data changes only through loadStages.
        swipeLayout.setRefreshEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        adapter = new CoursePlanDoingAdapter(this);
        //添加LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ListDividerDecoration decoration = new ListDividerDecoration(getResources(), R.color.color_f3f4f5, R.dimen.d_1, 1);
        recyclerView.addItemDecoration(decoration);
        //添加适配器
        recyclerView.setAdapter(adapter);

        loadStages(courseId);
    }

    /**
     * The final courseId is captured by the retry listener. Each call adds another disposable to
     * the shared set.
     */
    public void loadStages(final long courseId) {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            disposables.add(retrofitManager.getServerApi()
                    .listUserDoingStages(courseId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ListUserDoingStagesBean>() {
                        @Override
                        public void accept(ListUserDoingStagesBean listUserDoingStagesBean) throws Exception {
                            handleStages(listUserDoingStagesBean);
                        }

                        void handleStages(ListUserDoingStagesBean listUserDoingStagesBean) throws Exception {
                            if (listUserDoingStagesBean != null && listUserDoingStagesBean.data != null) {
                                // An empty list shows error type 15 with no retry action. The
                                // adapter and stages keep their previous contents.
                                if(listUserDoingStagesBean.data.size() < 1) {
                                    showError(15, -1, null, null);
                                }
                                else {
                                    // Stored before it is given to the adapter, so onRestart
                                    // compares against exactly the rows on screen.
                                    stages = listUserDoingStagesBean.data;

                                    adapter.setStages(stages);
                                    adapter.notifyDataSetChanged();
                                    hideLoading();
                                }

                            }else {
                                // Throwing here makes RxJava call the error consumer, so a missing
                                // body is handled like a network failure.
                                throw new Exception();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        void handleError(Throwable throwable) throws Exception {
                            // Error type 13 carries a retry action that calls loadStages again
                            // with the same course.
                            showError(13, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    loadStages(courseId);
                                }
                            });
                        }
                    }));
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing every subscription here stops callbacks from touching views after the activity
        // is destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //看看哪个stage状态发生了变化，如果有变化重新拉取一次数据
        if(stages != null) {
            for(StageBean stageBean : stages) {
                StageBean stageFromCache = StageCache.getInstance().get(stageBean.stageId);
                if(stageFromCache != null && stageFromCache.stageId == stageBean.stageId && stageFromCache.userStatus != stageBean.userStatus) {
                    loadStages(courseId);
                    break;
                }
            }
        }
    }
}
