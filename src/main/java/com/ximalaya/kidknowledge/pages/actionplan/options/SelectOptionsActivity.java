/*
 * Loads one stage's detail on an IO thread, lists its options and, on a tap, posts the choice. The
 * options list is shared with the adapter and refilled in place. A failed load, or one without
 * data, swaps in a retry view that reloads. A successful choice caches the stage with status 1, so
 * list rows show it as ongoing, then replaces this screen with the practice page.
 * PlanOptionsActivity overrides choose to open practices instead.
 */
package com.ximalaya.kidknowledge.pages.actionplan.options;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.actionplan.option.OptionBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageDetailBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.utils.StageCache;
import com.ximalaya.kidknowledge.widgets.TextRowAdapter;
import com.ximalaya.kidknowledge.widgets.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Choosing the option of a stage not started yet (route actionplan_select_options, extra
 * "stageId"): the stage's options from its detail; the chosen one is sent with chooseStageOption,
 * the stage is cached as in progress and the practice page opens for it.
 */
public class SelectOptionsActivity extends BaseLoaderActivity2 {

    /**
     * Backs the adapter directly, so it is cleared and refilled rather than replaced; a new list
     * object would leave the adapter showing the old one.
     */
    private final List<OptionBean> options = new ArrayList<>();
    /**
     * Set to -1 when the intent carries no stageId; that value is still sent to the server.
     */
    private long stageId;
    /**
     * Held so onDestroy can cancel a load still in flight, whose callbacks touch views.
     */
    private Disposable loadDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_options);
        getCustomToolBar().setTitle("选择行动计划");
        stageId = getIntent().getLongExtra("stageId", -1);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewOptions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new TextRowAdapter<>(options, new TextRowAdapter.RowBinder<OptionBean>() {
            @Override
            public void bind(TextView row, final OptionBean option) {
                row.setText(option.title);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls the overridable choose, so a subclass's version handles every row.
                        choose(option);
                    }
                });
            }
        }));
        loadOptions();
    }

    private void loadOptions() {
        showLoading();
        loadDisposable = QxtRetrofitManager.Companion.getInstance().getServerApi().getStageDetail(stageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StageDetailBean>() {
                    @Override
                    public void accept(StageDetailBean bean) {
                        hideLoading();
                        // A response without data counts as a failure and shows the retry view.
                        if (bean.data == null) {
                            showRetry();
                            return;
                        }
                        ((TextView) findViewById(R.id.textViewStageName)).setText(bean.data.name);
                        options.clear();
                        // Null options give an empty list rather than a crash, and the stage name
                        // is still shown.
                        if (bean.data.options != null) {
                            options.addAll(bean.data.options);
                        }
                        ((RecyclerView) findViewById(R.id.recyclerViewOptions)).getAdapter().notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        hideLoading();
                        showRetry();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    private void showRetry() {
        showError(10, -1, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view is cleared before reloading, since loadOptions shows its own
                // loading view.
                hideError();
                loadOptions();
            }
        });
    }

    /**
     * Sends stageId with the option's id; the server's ret decides whether the user moves on.
     */
    protected void choose(final OptionBean option) {
        QxtRetrofitManager.Companion.getInstance().getServerApi().chooseStageOption(stageId, option.optionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean bean) {
                        if (bean.ret != 0) {
                            // A nonzero ret shows the server's own message and keeps this screen
                            // open for another choice.
                            ToastUtils.messageToast(SelectOptionsActivity.this, bean.msg, Toast.LENGTH_SHORT);
                            return;
                        }
                        // Only stageId and status go into the cache. UserStageItemViewBinder
                        // copies just the status, so rows show the stage as ongoing and route to
                        // the user's plan.
                        StageBean stage = new StageBean();
                        stage.stageId = stageId;
                        stage.userStatus = 1;
                        StageCache.getInstance().put(stage);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_add_practice"));
                        intent.putExtra("stageId", stageId);
                        intent.putExtra("optionId", option.optionId);
                        intent.putExtra("optionContent", option.title);
                        startActivity(intent);
                        // Finishing removes the selection screen, so Back from the practice page
                        // does not return to a stage already chosen.
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Network or parse failures show a fixed message; nothing is cached or
                        // opened.
                        ToastUtils.messageToast(SelectOptionsActivity.this, "服务器或网络错误", Toast.LENGTH_SHORT);
                    }
                });
    }
}
