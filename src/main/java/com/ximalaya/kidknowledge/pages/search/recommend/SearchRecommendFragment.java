/*
 * Shows search suggestions: a flow of saved history keywords and a two-column list of hot words.
 * onViewCreated finds the views, then creates and starts a SearchRecommendPresenter. start runs
 * again on every resume, and the presenter calls back showHistory and showHotWords. Clicks on a
 * keyword or on the clear-all icon go to the SearchRecommendListener set by the host, and each
 * click handler first passes a join point to PluginAgent's click tracking. The fragment's own
 * layout inflation goes through InflateAspect via SearchRecommendClosure.
 */
package com.ximalaya.kidknowledge.pages.search.recommend;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ximalaya.commonaspectj.InflateAspect;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.widgets.FlowLayout;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmutil.ServiceUtils;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class SearchRecommendFragment extends BaseLoaderFragment2 implements View.OnClickListener,
        SearchRecommendContract.SearchRecommendView {
    /**
     * Describes the inflate call in onCreateView and is set once at class load.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;
    /**
     * Static parts for the fragment's own onClick and for the history chips' anonymous listener.
     * Each click builds a join point from them for trackClick.
     */
    private static JoinPoint.StaticPart onClickJoinPoint = null;
    private static JoinPoint.StaticPart historyItemClickJoinPoint = null;
    /**
     * Pixel gap used as top and right margin on every history chip, converted from 10 dp. It is
     * computed at class load, so the application instance must exist when this class is first
     * used.
     */
    public static final int ITEM_MARGIN;
    private View historyLayout;
    private View hotLayout;
    private View clearAllView;
    private FlowLayout historyFlowLayout;
    private RecyclerView hotRecyclerView;
    /**
     * Assigned in onViewCreated, which the fragment lifecycle runs before onResume calls start.
     * saveHistory skips its call while this is still null.
     */
    private SearchRecommendContract.RecommendPresenter presenter;
    /**
     * Set by the host through setListener. History-chip and clear-all clicks check it for null
     * before calling it.
     */
    private SearchRecommendListener listener;
    /**
     * Created by the first non-empty showHotWords and reused by later calls.
     */
    RefreshAdapter hotAdapter;

    static {
        initJoinPoints();
        ITEM_MARGIN = DensityUtils.dp2px((Context) MainApplication.getInstance(), 10.0f);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SearchRecommendFragment.java", SearchRecommendFragment.class);
        inflateJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 42);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.search.recommend.SearchRecommendFragment",
                "android.view.View", "v", "", "void"), 144);
        // anonymous classes cannot declare static members, so the history item's join point is kept here
        historyItemClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.ximalaya.kidknowledge.pages.search.recommend.SearchRecommendFragment$1",
                "android.view.View", "v", "", "void"), 91);
    }

    @Override
    public void setPresenter(SearchRecommendContract.RecommendPresenter presenter) {
        this.presenter = presenter;
    }

    public interface SearchRecommendListener {
        void onClearHistory();

        void onKeywordClick(String keyword);
    }

    // Performs the actual inflation behind the woven inflate call.
    static final View inflateView(SearchRecommendFragment fragment, LayoutInflater inflater, int resource,
            ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The join point names the inflater as target and takes the same three arguments
            // packed into the closure state below.
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.fragment_search_recommend), container,
                    Conversions.booleanObject(false)});
            // the inflation is routed through the inflate aspect
            InflateAspect aspect = InflateAspect.aspectOf();
            // The index order must match SearchRecommendClosure.run. attachToRoot stays false
            // because the fragment framework attaches the returned view itself.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.fragment_search_recommend), container,
                    Conversions.booleanObject(false), joinPoint};
            return (View) aspect.aroundInflate(new SearchRecommendClosure(state).linkClosureAndJoinPoint(4112));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.historyLayout = view.findViewById(R.id.layout_history);
        this.hotLayout = view.findViewById(R.id.layout_hot);
        this.historyFlowLayout = (FlowLayout) view.findViewById(R.id.layout_history_content);
        this.hotRecyclerView = (RecyclerView) view.findViewById(R.id.layout_hot_content);
        this.clearAllView = view.findViewById(R.id.iv_clear_all);
        AppUtils.expandClickArea(this.clearAllView, 16);
        this.clearAllView.setOnClickListener(this);
        this.historyFlowLayout.setLine(3);
        // The presenter is created only after the views above are found, because start can call
        // showHistory synchronously when no history is stored, and showHistory needs
        // historyFlowLayout and historyLayout.
        setPresenter(new SearchRecommendPresenter(this, null));
        this.presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads history and hot words whenever the fragment resumes, including right after the
        // start in onViewCreated on first display.
        this.presenter.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void showHistory(List<String> contents) {
        // Cleared first so repeated calls replace chips rather than append them. A null or empty
        // list then hides the whole section.
        this.historyFlowLayout.removeAllViews();
        if (contents == null || contents.size() <= 0) {
            this.historyLayout.setVisibility(View.GONE);
            return;
        }
        // One binder creates and binds every chip. Each chip is inflated with a null parent, so
        // its layout params come from lp at addView.
        SearchHistoryViewBinder itemViewBinder = new SearchHistoryViewBinder();
        for (final String content : contents) {
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = ITEM_MARGIN;
            lp.rightMargin = ITEM_MARGIN;
            SearchHistoryViewBinder.SearchHistoryViewHolder holder =
                    itemViewBinder.onCreateViewHolder(LayoutInflater.from(this.historyFlowLayout.getContext()), null);
            itemViewBinder.onBindViewHolder(holder, content);
            itemViewBinder.onBindViewHolder(holder, content);
            // content is the loop's final variable, so each chip's listener keeps its own keyword.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Here this is the anonymous listener, matching the $1 type named in
                    // historyItemClickJoinPoint.
                    JoinPoint joinPoint = Factory.makeJP(historyItemClickJoinPoint, this, this, v);
                    PluginAgent.getInstance().trackClick(joinPoint);
                    // The keyboard is hidden only when a listener is set and has received the
                    // keyword.
                    if (SearchRecommendFragment.this.listener != null) {
                        SearchRecommendFragment.this.listener.onKeywordClick(content);
                        SearchRecommendFragment.this.hideSofeInput();
                    }
                }
            });
            this.historyFlowLayout.addView(holder.itemView, lp);
        }
        this.historyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards to the presenter once onViewCreated has set it. Before that, the keywords are
     * dropped.
     */
    public void saveHistory(List<String> contents) {
        if (this.presenter != null) {
            this.presenter.saveHistory(contents);
        }
    }

    @Override
    public void showHotWords(List<String> contents) {
        this.hotRecyclerView.removeAllViews();
        if (contents == null || contents.size() <= 0) {
            this.hotLayout.setVisibility(View.GONE);
            return;
        }
        SearchHotRecommendViewBinder binder = new SearchHotRecommendViewBinder();
        // The lambda captures this call's list, so a clicked position indexes the same list passed
        // to setItems below.
        binder.setOnItemClickListener((view, position) -> onHotItemClick(contents, view, position));
        // The adapter is kept across calls. A fresh binder is registered for String items on every
        // call, and the layout manager and adapter are set again each time.
        if (this.hotAdapter == null) {
            this.hotAdapter = new RefreshAdapter();
        }
        this.hotAdapter.register(String.class, binder);
        // Two spans in vertical orientation.
        this.hotRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.hotRecyclerView.setAdapter(this.hotAdapter);
        this.hotAdapter.setItems(contents);
        this.hotLayout.setVisibility(View.VISIBLE);
    }

    private void onHotItemClick(List<String> contents, View view, int position) {
        // position comes from the binder's click callback. For example, a click on the third row
        // reports contents.get(2), and then the keyboard is closed.
        this.listener.onKeywordClick(contents.get(position));
        hideSofeInput();
    }

    public void setListener(SearchRecommendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before the id check, so every click that reaches this listener is
        // recorded.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        PluginAgent.getInstance().trackClick(joinPoint);
        if (v.getId() == R.id.iv_clear_all) {
            if (this.listener != null) {
                this.listener.onClearHistory();
            }
            // The host is told first. Then the chips are removed and the section hidden through
            // the same path as an empty history list.
            showHistory(null);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so checked throwables from the advice leave onCreateView
        // unchanged.
        throw (T) thrown;
    }

    /** Closes the soft keyboard once a keyword has been chosen. */
    private void hideSofeInput() {
        // getView returns null once the fragment's view is destroyed, and then nothing is done.
        View view = getView();
        if (view != null) {
            ServiceUtils.hideSoftInput(view.getContext(), view.getWindowToken(), 0);
        }
    }
}
