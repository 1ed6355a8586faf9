/*
 * Hosts the search page: a toolbar input, a recommendation fragment shown while the input is
 * empty, and three result tabs (all, courses, books) in a ViewPager. Text changes go through an
 * RxJava PublishSubject debounced by 300 ms; an empty value shows the recommendation fragment, and
 * any other value calls performSearch, which hides it and passes the space-stripped keyword to
 * each tab fragment already created. Search history lives in SharedPreferences as a JSON list of
 * strings, newest first and capped at MAX_HISTORY_SIZE. historyList caches it in memory and is
 * loaded and saved on the io scheduler under a lock on the activity.
 */
package com.ximalaya.kidknowledge.pages.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.pages.search.recommend.SearchRecommendFragment;
import com.ximalaya.kidknowledge.utils.JsonUtils;
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.kidknowledge.widgets.TabFragmentAdapter;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@Route(paths = SearchActivity.SEARCH_ROUTE)
public class SearchActivity extends BaseLoaderActivity2 implements View.OnClickListener{
    public static final String SEARCH_ROUTE = "search";
    /**
     * Channel id from the launching intent, sent with each search tracking event.
     */
    private String pageId;
    // 展示搜索结果标签的的viewpager
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private TabFragmentAdapter pagerAdapter;
    /**
     * The order of entries fixes the tab indexes (0 all, 1 courses, 2 books), which onNewIntent
     * and the styling code rely on.
     */
    private List<TabFragmentAdapter.PageEntry> pageItems;
    private EditText searchEditText;
    private View clearButton;
    private View searchButton;
    private SearchRecommendFragment recommendFragment;
    private FrameLayout container;
    /**
     * Largest number of history entries kept; saving a new entry beyond it drops the oldest.
     */
    public static final int MAX_HISTORY_SIZE = 30;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        pageId = getIntent().getStringExtra("pageId");
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        container = findViewById(R.id.layout_container);
        pageItems = new ArrayList<>();
        pageItems.add(new TabFragmentAdapter.PageEntry(SearchAllFramgnet.class,"全部"));
        pageItems.add(new TabFragmentAdapter.PageEntry(SearchCourseListFragment.class,"课程"));
        pageItems.add(new TabFragmentAdapter.PageEntry(SearchBookListFragment.class,"书籍"));

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(),pageItems);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // With three pages a limit of 2 keeps every tab fragment alive once created, whichever tab
        // is selected.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // The bound 3 matches the three page entries; every tab is restyled on each
                // selection so that only the selected one looks active.
                for(int j=0;j<3;j++){
                    View tab=tabLayout.getTabAt(j);
                    TextView textView= tab.findViewById(R.id.custom_text);
                    if(j==i){
                        textView.setTextColor(getResources().getColor(R.color.color_333333));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }else {
                        textView.setTextColor(getResources().getColor(R.color.color_666666));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setViewPager(viewPager);
        // onPageSelected is not called for the initial page, so tab 0 is styled as selected here
        // by hand.
        View tab=tabLayout.getTabAt(0);
        TextView textView= tab.findViewById(R.id.custom_text);
        if(textView!=null){
            textView.setTextColor(getResources().getColor(R.color.color_333333));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setBackground(null);
        }
        // Only tab 1 has its background cleared here; tab 2 keeps its own.
        textView=tabLayout.getTabAt(1).findViewById(R.id.custom_text);
        if(textView!=null){
            textView.setBackground(null);
        }
        if(savedInstanceState == null) {
            // 默认显示搜索的推荐界面
            // this code are called when the activity are created new but not when it are recreate by the system framework
            showSearchRecommend();
        }
        // 激活软键盘
        toggleKeyboard(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only VIEW intents are read; the _fragment extra holds a Class object naming the tab to
        // open.
        if(intent != null && Intent.ACTION_VIEW.equals(intent.getAction())){
            // 显示第几个内容
            try {
                Class clazz = (Class) intent.getSerializableExtra("_fragment");
                if(clazz!=null){
                    // Removed once read, so only this call acts on it.
                    intent.removeExtra("_fragment");
                    // Classes are matched by name and any other class leaves the current tab; an
                    // extra that is not a Class throws ClassCastException, which is caught below.
                    if(clazz.getName().equals(SearchCourseListFragment.class.getName())){
                        viewPager.setCurrentItem(1);
                    }else if(clazz.getName().equals(SearchBookListFragment.class.getName())){
                        viewPager.setCurrentItem(2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected ToolBarWrap getCustomToolBar() {
        // Builds the toolbar and wires its listeners only on the first call; later calls return
        // the same wrapper.
        if (null == mToolBar) {
            mToolBar = new ToolBarWrap((Toolbar) findViewById(R.id.toolbar), this, R.layout.toolbar_search);
            searchEditText = mToolBar.getView().findViewById(R.id.tv_search_content);
            clearButton = mToolBar.getView().findViewById(R.id.v_delete);
            searchButton =  mToolBar.getView().findViewById(R.id.tv_search);
            mToolBar.getView().findViewById(R.id.back).setOnClickListener(this);
            clearButton.setOnClickListener(this);
            searchButton.setOnClickListener(this);

            io.reactivex.subjects.PublishSubject<String> subject = io.reactivex.subjects.PublishSubject.create();
            // bindToLifecycle ends the stream with the activity; throttleWithTimeout emits a value
            // only after 300 ms with no newer text, so typing "abc" quickly yields one search for
            // "abc".
            subject.compose(AndroidLifecycle.createLifecycleProvider(this).<String>bindToLifecycle())
                    .throttleWithTimeout(300, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(@NonNull String s) throws Exception {
                            handleText(s);
                        }

                        public void handleText(@NonNull String s) throws Exception {
                            // Clearing the input, including through the delete button, arrives
                            // here as an empty string.
                            if(s.isEmpty()) {
                                // 当搜索关键字为空时，显示推荐界面
                                showSearchRecommend();
                            } else {
                                performSearch();
                            }

                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            handleError((Throwable) o);
                        }

                        public void handleError(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit, including a programmatic setText, is pushed into the debounced
                    // stream.
                    subject.onNext(s.toString());
                    String keyword=s.toString();
                    clearButton.setVisibility(keyword.length()>0?View.VISIBLE:View.INVISIBLE);
                }
            });
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                // Returns true for every action, so the editor consumes all of them; only the
                // search key with non-empty text saves the input to history and searches at once,
                // ahead of the debounced stream.
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent
                        event) {
                    //判断是否是“搜索”键
                    if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if(!TextUtils.isEmpty(v.getText())){
                            searchCurrentInput();
                            performSearch();
                        }
                        return true;
                    }
                    return true;
                }
            });

            mToolBar.getView().findViewById(R.id.tv_search).setOnClickListener(this);
        }

        return mToolBar;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_search:
                // Unlike the keyboard search key, this button searches without saving the input to
                // history.
                if (!TextUtils.isEmpty(searchEditText.getText().toString())){
                    // 执行搜索
                    performSearch();
                }
                break;
            // Setting empty text reaches the text watcher, which hides the clear button and, after
            // the debounce, shows the recommendation fragment.
            case R.id.v_delete:
                // 清除输入的
                searchEditText.setText("");
                break;

            default:
                break;
        }
    }

    private void performSearch() {
        // All spaces are removed, e.g. "kid story" becomes "kidstory"; searchCurrentInput strips
        // history entries the same way.
        String keyword = searchEditText.getText().toString().replaceAll(" ", "");
        Map<String, String> map = new HashMap<>();
        map.put("channelId", pageId);
        map.put("searchWord", keyword);
        map.put("currPage", "overall");
        // The event carries the channel id from the pageId extra of the launching intent.
        UbtTracker.trackEvent(37157, map);

        hideSearchRecommend();
        for (int i = 0; i < pageItems.size(); i++) {
            // Tabs not yet created return null and are skipped; each created tab must implement
            // KeywordListener for this cast to succeed.
            KeywordListener frame = (KeywordListener) pagerAdapter.getCachedFragment(i);
            if (frame != null) {
                frame.onKeywordChanged(keyword);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the editor listener, an anonymous class that holds a reference to this activity.
        searchEditText.setOnEditorActionListener(null);
    }

    /**
     * Does nothing until getCustomToolBar has created searchEditText.
     */
    private void toggleKeyboard(boolean active) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm && null != searchEditText) {
            if (active) {
                searchEditText.requestFocus();
                imm.showSoftInput(searchEditText, 0);
            } else {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        }

    }

    private void showSearchRecommend() {
        // The fragment and its listener are created once and reused on every later show.
        if(recommendFragment == null) {
            recommendFragment = new SearchRecommendFragment();
            recommendFragment.setListener(new SearchRecommendFragment.SearchRecommendListener() {
                @Override
                public void onKeywordClick(String item) {
                    // 设置当前输入内容，然后执行查询
                    searchEditText.setText(item);
                    // Moves the cursor to the end; setText also goes through the text watcher, so
                    // a debounced search follows this direct one.
                    searchEditText.setSelection(searchEditText.getText().length());
                    saveSearchHistory(item);
                    performSearch();
                }

                @Override
                public void onClearHistory() {
                    // Removes the stored JSON and, under the same lock that saving uses, empties
                    // the in-memory list so the next save starts from nothing.
                    getSharedPreferences(AppConstants.SEARCH_PREFS_NAME, Context.MODE_PRIVATE).edit().remove(AppConstants.SEARCH_HISTORY_KEY).apply();
                    // 同时清除内部缓存的历史记录
                    synchronized (SearchActivity.this) {
                        if (historyList != null) {
                            historyList.clear();
                        }
                    }
                }
            });
        }
        // History is reloaded from storage every time the fragment is shown.
        loadSearchHistory();
        if(!recommendFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(recommendFragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().add(R.id.layout_container, recommendFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(recommendFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Only hides the fragment; it stays added and keeps its state for the next show.
     */
    private void hideSearchRecommend() {
        if(recommendFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(recommendFragment).commitAllowingStateLoss();
        }
    }

    public void loadSearchHistory(){
        // A missing key yields the empty default, in which case nothing is parsed and historyList
        // keeps its current value.
        String history=getSharedPreferences(AppConstants.SEARCH_PREFS_NAME, Context.MODE_PRIVATE).getString(AppConstants.SEARCH_HISTORY_KEY, "");
        if(!TextUtils.isEmpty(history)){
            Single.create(new SingleOnSubscribe<List<String>>() {
                @Override
                public void subscribe(SingleEmitter<List<String>> e) throws Exception {
                    // Parsing runs on the io scheduler; parseHistory stores the list in
                    // historyList, and the main-thread consumers below take no further action.
                    e.onSuccess(parseHistory(history));
                }
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<String>>() {
                @Override
                public void accept(@NonNull List<String> strings) throws Exception {
                    handleHistory(strings);
                }

                public void handleHistory(List<String> list ) throws Exception{

                }
            }, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleError((Throwable) o);
                }

                public void handleError(Throwable throwable) throws Exception {

                }
            });
        }

    }
    /**
     * In-memory copy of the stored history, newest first; parsing, clearing and the save-time
     * update all change it while holding the activity lock.
     */
    private List<String> historyList;
    /**
     * Replaces historyList with the parsed list under the activity lock, so it does not interleave
     * with the update in saveSearchHistory.
     */
    private List<String> parseHistory(String history){
        Gson gson = new Gson();
       synchronized (this) {
           historyList = gson.fromJson(history, new TypeToken<List<String>>() { }.getType());
           return historyList;
       }
    }

    /**
     * Called by the result tabs before they navigate away, so opening a result records the current
     * query.
     */
    public void searchCurrentInput() {
        saveSearchHistory(searchEditText.getText().toString().replaceAll(" ", ""));
    }
    public void saveSearchHistory(final String keyword) {
        if(!TextUtils.isEmpty(keyword)) {
            // Created here when no history was ever loaded, for example when nothing has been
            // stored yet.
            if(historyList == null) {
                historyList = new ArrayList<>();
            }
            // The update and the write run on the io scheduler; the subscription ignores the
            // result.
            Single.create(new SingleOnSubscribe<List<String>>() {
                @Override
                public void subscribe(SingleEmitter<List<String>> e) throws Exception {
                    synchronized (SearchActivity.this) {
                    // 把最新的放在前面，先删除已存在的，再把最新的添加在前面
                    Iterator<String> list = historyList.iterator();
                    // Only the first equal entry is removed before the keyword goes to index 0;
                    // example: [b, a, c] saving "a" gives [a, b, c].
                    while (list.hasNext()) {
                        String item = list.next();
                        if(keyword.equals(item)) {
                            list.remove();
                            break;
                        }
                    }
                    historyList.add(0, keyword);
                    // Example: with 30 entries a new keyword makes 31, and the list is cut back to
                    // the first 30, dropping the oldest.
                    if(historyList.size() > MAX_HISTORY_SIZE) {
                        historyList = historyList.subList(0, MAX_HISTORY_SIZE);
                    }
                    // The whole list is written back under the history key as a JSON array string.
                    Gson gson = JsonUtils.getGson();
                    // save json
                    getSharedPreferences(AppConstants.SEARCH_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(AppConstants.SEARCH_HISTORY_KEY, gson.toJson(historyList)).apply();
                    }
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();

        }
    }
}
