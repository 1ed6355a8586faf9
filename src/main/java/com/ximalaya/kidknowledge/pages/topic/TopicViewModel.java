/*
 * Loads topic categories into a list and exposes load progress and the chosen category index as
 * LiveData for the screen to observe. loadCategories fills the list and showCategoryFilter builds
 * a popup from it, so the filter stays silent until a load has returned categories.
 */
package com.ximalaya.kidknowledge.pages.topic;

import android.view.View;
import android.widget.PopupMenu;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.topic.bean.TopicCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic categories of CommonTopicListActivity. loadState: 3 loading, 0 loaded, 1 none, 2 failed;
 * tabState: the category picked in the filter, as a tab index.
 */
public class TopicViewModel extends ViewModel {
    final MutableLiveData<Integer> loadState = new MutableLiveData<>();
    final MutableLiveData<Integer> tabState = new MutableLiveData<>();
    final List<TopicCategoryBean> categories = new ArrayList<>();

    public void loadCategories() {
        // setValue must run on the main thread, so this call and the callbacks below need to run
        // there.
        loadState.setValue(3);
        TopicApi.fetchCategories(new ResultCallback2<List<TopicCategoryBean>>() {
            @Override
            public void onSuccess(List<TopicCategoryBean> result) {
                // Cleared first so a reload replaces rather than appends; an error leaves the
                // previous list in place.
                categories.clear();
                if (result == null || result.isEmpty()) {
                    loadState.setValue(1);
                } else {
                    categories.addAll(result);
                    loadState.setValue(0);
                }
            }

            @Override
            public void onError(int code, String message) {
                loadState.setValue(2);
            }
        });
    }

    /**
     * Lists the categories under the clicked view; picking one selects its tab.
     */
    public void showCategoryFilter(View anchor) {
        if (categories.isEmpty()) {
            return;
        }
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        for (int i = 0; i < categories.size(); i++) {
            // Item id and order are the list index, so picking the second category sets tabState
            // to 1.
            menu.getMenu().add(0, i, i, categories.get(i).getCategoryName());
        }
        menu.setOnMenuItemClickListener(item -> {
            tabState.setValue(item.getItemId());
            return true;
        });
        menu.show();
    }
}
