/*
 * Loads the ranking lists for the ids passed to the activity and publishes them as LiveData on the
 * main thread, together with a status code. ON_CREATE reads the extras and starts the first load.
 * loadRankList can be called again for refresh or retry, and each call hands a fresh callback to
 * RankListLoader. Fragments use findRankResult to pick their own entry out of the published list.
 */
package com.ximalaya.kidknowledge.pages.rank;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.rank.bean.RankResultBean;

import java.util.Collections;
import java.util.List;

public class ContentRankViewModel extends AndroidViewModel implements LifecycleObserver {

    /**
     * Read by the activity when it builds the pager; 0 when the extra is absent.
     */
    int defaultIndex;

    private String rankListIds;
    private MutableLiveData<Integer> statusLiveData = new MutableLiveData<>();
    private MutableLiveData<List<RankResultBean>> rankListLiveData = new MutableLiveData<>();

    public ContentRankViewModel(@NonNull Application application) {
        super(application);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(LifecycleOwner lifecycleOwner) {
        // The owner must be a BaseBindingActivity or this cast throws; ContentRankActivity is the
        // one that registers this view model.
        Intent intent = ((BaseBindingActivity) lifecycleOwner).getIntent();
        rankListIds = intent.getStringExtra(ContentRankActivity.EXTRA_RANK_LIST_IDS);
        defaultIndex = intent.getIntExtra(ContentRankActivity.EXTRA_DEFAULT_INDEX, 0);

        loadRankList();
    }

    public void loadRankList() {
        // The loader does not switch its callbacks to the main thread, so both result paths post
        // to the main looper before touching LiveData, whose setValue must run there.
        RankListLoader.loadRankList(rankListIds, new ResultCallback2() {
            @Override
            public void onSuccess(Object object) {
                postResult((List<RankResultBean>) object);
            }

            private void handleResult(List<RankResultBean> value) {
                if (value == null || value.size() == 0) {
                    // status 1: nothing to show
                    statusLiveData.setValue(1);
                    return;
                }
                // Null entries are dropped, so the pager and findRankResult see only real results.
                value.removeAll(Collections.singleton(null));
                // The list is set before status 0, so observers of the list already have the data
                // when the loaded state is shown.
                rankListLiveData.setValue(value);
                // status 0: loaded
                statusLiveData.setValue(0);
            }

            private void handleError() {
                // status 2: request failed
                statusLiveData.setValue(2);
            }

            @Override
            public void onError(int errno, String message) {
                new Handler(Looper.getMainLooper()).post(() -> handleError());
            }

            public void postResult(List<RankResultBean> value) {
                new Handler(Looper.getMainLooper()).post(() -> handleResult(value));
            }
        });
    }

    public RankResultBean findRankResult(String rankListId) {
        if (rankListLiveData.getValue() == null || rankListLiveData.getValue().size() == 0) return null;
        for (RankResultBean result : rankListLiveData.getValue()) {
            // Matches by rankListId. Returns null when nothing is loaded or no entry has that id,
            // for example when the fragment was given no id.
            if (result != null && result.getRankListId().equals(rankListId)) {
                return result;
            }
        }
        return null;
    }

    public MutableLiveData<Integer> getStatus() {
        return statusLiveData;
    }

    public MutableLiveData<List<RankResultBean>> getRankLists() {
        return rankListLiveData;
    }
}
