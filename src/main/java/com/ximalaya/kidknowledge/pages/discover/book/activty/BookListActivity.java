/*
 * Loads the book categories once at start and, on success, turns them into tabs. A
 * FragmentStatePagerAdapter creates a CategoryBookFragment for each category, passing the category
 * as a Parcelable, and SmartTabLayout draws the category names. The category list is filled before
 * the adapter is set, and the adapter reads it on every call, so it is the single source for pages
 * and titles. Once the tabs are built, the pager jumps to the tab whose id matches the requested
 * one.
 */
package com.ximalaya.kidknowledge.pages.discover.book.activty;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.category.BookCategoriesBean;
import com.ximalaya.kidknowledge.bean.category.BookCategory;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.discover.book.fragment.categorybook.CategoryBookFragment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Route "discover_book_list": the book categories as tabs, one {@link CategoryBookFragment} each.
 * Opens on the tab of the "categoryId" extra (-2, or none: the first one); an optional "title"
 * replaces the toolbar title.
 */
public class BookListActivity extends BaseLoaderActivity2 {

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private final List<BookCategory> categories = new ArrayList<>();
    /**
     * Read once from the intent and compared by value with each category id after loading.
     */
    private int selectedCategoryId;
    /**
     * Disposed in onDestroy so the response cannot reach views of a finished activity.
     */
    private Disposable request;

    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack(true);
        setContentView(R.layout.activity_good_course);
        if (getIntent().getStringExtra("title") != null) {
            getCustomToolBar().setTitle(getIntent().getStringExtra("title"));
        }
        selectedCategoryId = getIntent().getIntExtra("categoryId", -2);
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tab_layout);
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            request.dispose();
        }
        super.onDestroy();
    }

    private void loadCategories() {
        showLoading();
        request = QxtRetrofitManager.Companion.getInstance().getServerApi().listBookCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wrapper -> {
                    hideLoading();
                    BookCategoriesBean bean = wrapper.getTypedValue();
                    // An empty list also counts as an error, so the screen never shows a pager
                    // without tabs.
                    if (bean != null && bean.ret == 0 && bean.data != null && !bean.data.isEmpty()) {
                        showCategories(bean.data);
                    } else {
                        // A missing body is shown with code -1, otherwise with the server's ret.
                        // Retry loads the categories again.
                        showError(bean == null ? -1 : bean.ret, R.string.text_error_network, null, v -> loadCategories());
                    }
                }, throwable -> {
                    hideLoading();
                    showError(-1, R.string.text_error_network, null, v -> loadCategories());
                });
    }

    private void showCategories(List<BookCategory> data) {
        categories.clear();
        categories.addAll(data);
        // Pages are created by position from categories, so a page's fragment always gets the
        // category at its own index.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                CategoryBookFragment fragment = new CategoryBookFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("CATEGORY_COURSE", categories.get(position));
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories.get(position).categoryName;
            }
        });
        // SmartTabLayout builds its tabs from the pager's adapter when it is attached, so this
        // call must come after setAdapter.
        tabLayout.setViewPager(viewPager);
        // The first match wins. No match, including the default -2 when no category has that id,
        // leaves the pager on the first tab.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).categoryId == selectedCategoryId) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }
}
