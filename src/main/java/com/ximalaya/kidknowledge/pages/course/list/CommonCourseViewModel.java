/*
 * Loads the categories behind the tabbed course screen and reports the outcome on statusLiveData.
 * It posts 0 after storing them, 1 when the response is null or empty, and 2 on error. Both
 * loaders feed applyCategories, so observers see the same result whichever source is used.
 * showCategoryFilter lists the stored category names in a popup, and the chosen index is published
 * on pageIndex for the activity's pager.
 */
package com.ximalaya.kidknowledge.pages.course.list;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.course.category.CourseRepository;
import com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean;
import com.ximalaya.kidknowledge.widgets.CategoryFilterPopupWindow;
import com.ximalaya.kidknowledge.widgets.tablayout.MTabLayout;

import java.util.ArrayList;
import java.util.List;

public class CommonCourseViewModel extends AndroidViewModel {
	public CommonCourseViewModel(@NonNull Application application) {
		super(application);
	}

	/**
	 * Set by the activity before loadCategories so the request uses the launch resource type.
	 */
	protected int resourceType;
	ObservableArrayList<CategoryBean> categories = new ObservableArrayList<>();
	MutableLiveData<Integer> statusLiveData = new MutableLiveData<>();
	MutableLiveData<Integer> pageIndex = new MutableLiveData<>();

	public void loadCategories() {
		CourseListApi.fetchCategories(resourceType, new ResultCallback2() {
			@Override
			public void onSuccess(Object response) {
				// The response is cast unchecked to a list of CategoryBean; a different element
				// type fails only when elements are read.
				applyCategories((List<CategoryBean>) response);
			}

			@Override
			public void onError(int code, String msg) {
				// LiveData.setValue must be called on the main thread, so these callbacks are
				// expected to arrive there.
				statusLiveData.setValue(2);
			}
		});
	}
	public void loadChildCategories(String categoryId) {
		CourseRepository.getCategoriesByFlag(categoryId,false,new ResultCallback2() {
			@Override
			public void onSuccess(Object response) {
				applyCategories((List<CategoryBean>) response);
			}

			@Override
			public void onError(int code, String msg) {
				statusLiveData.setValue(2);
			}
		});
	}

	private void applyCategories(List<CategoryBean> categories) {
		if (categories == null || categories.size() == 0) {
			// On an empty result the stored list is left as it was, so earlier categories remain
			// available to the filter.
			statusLiveData.setValue(1);
			return;
		}
		this.categories.clear();
		this.categories.addAll(categories);
		statusLiveData.setValue(0);
	}

	/**
	 * Expects the filter view's parent to hold an MTabLayout as its first child; if not, or if no
	 * categories are loaded, no popup opens.
	 */
	public void showCategoryFilter(View filter) {
		ViewParent parent = filter.getParent();
		if(!(parent instanceof ViewGroup)) {
			return;
		}
		View tab = ((ViewGroup) parent).getChildAt(0);
		if(!(tab instanceof MTabLayout)) {
			return;
		}
		MTabLayout tabLayout = (MTabLayout) tab;
		Context context = filter.getContext();
		List<String> ui = new ArrayList<>();
		if (categories == null || categories.size() == 0) {
			return;
		}
		for (CategoryBean categoryBean : categories) {
			ui.add(categoryBean.getCategoryName());
		}
		// The current tab is shown as the preselected entry, and the negative y offset of the tab
		// height puts the popup's top at the tab layout's top edge rather than below it.
		CategoryFilterPopupWindow.create(context,ui,tabLayout.getSelectedTabPosition())
				.setAnchorView(filter)
				.setChoiceListener((index, name) -> {
					onFilterSelected(index, name);
				}).showAsDropDown(tabLayout, 0, -tabLayout.getMeasuredHeight());
	}

	private void onFilterSelected(int index, String name) {
		// Only the index is published; the name argument is not used.
		pageIndex.setValue(index);
	}
}
