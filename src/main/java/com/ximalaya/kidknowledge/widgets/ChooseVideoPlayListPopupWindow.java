/*
 * Presents a course's video lessons as a full-screen pop-up list whose bottom panel slides up on
 * show and pages in more lessons in both directions. The constructor inflates the layout through
 * an AspectJ around advice, wires a list binder that reports taps, and registers the window for
 * pull-to-refresh and footer load-more. Pull-down asks the loader for the earlier page and footer
 * scrolling asks for the next one. The loader answers through onItemsLoaded, which inserts the
 * page and adjusts the selected index. Both kinds of request share one timestamp, so a second
 * request within a second is dropped, and a tapped lesson is held in playAction until syncPosition
 * hands it to the activity.
 */
package com.ximalaya.kidknowledge.widgets;

import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.commonaspectj.InflateAspect;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.videocourse.PlayListItemViewBinder;
import com.ximalaya.kidknowledge.pages.videocourse.VideoCourseActivity;
import com.ximalaya.kidknowledge.pages.videocourse.VideoCourseContract;
import com.ximalaya.kidknowledge.pages.videocourse.VideoItem;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Subclasses supply getLoadState, which also serves as the binder's course type, and
 * onItemPositionChanged, which is called when a tapped row differs from the current one.
 */
public abstract class ChooseVideoPlayListPopupWindow extends PopupWindow
        implements View.OnClickListener, View.OnKeyListener, RefreshMoreListener, OnRefreshListener {

    VideoCourseContract.View2 loader;

    private View contentLayout;
    public View contentView;
    public View batchDownloadView;

    public RefreshRecycleView recyclerView;
    public RefreshAdapter adapter;
    public PlayListItemViewBinder controller;

    private View.OnClickListener clickListener;
    /**
     * Panel height in a 16:9 ratio to the screen width, computed once when the class loads; a
     * 1080-pixel-wide screen gives 1080 * 9 / 16 = 607.5, truncated to 607.
     */
    private static final int contentHeight = (int) (DensityUtils.getScreenWidth(MainApplication.getInstance()) * 9f / 16f);
    /**
     * Index of the playing row in items, where -1 means none; it moves up by the page size
     * whenever earlier items are prepended.
     */
    private int selectedPosition = -1;
    private ArrayList<VideoItem> items = new ArrayList<>();
    /**
     * Direction of the pending page request: 1 after loadMore and 0 after onRefresh; onItemsLoaded
     * uses it to decide where the page goes.
     */
    private int loadDirection = 1;
    private boolean ascending = true;
    private int totalCount;
    /**
     * Time of the last accepted page request, shared by loadMore and onRefresh for their
     * one-second throttle.
     */
    private long lastLoadTime = 0;

    private SwipeToLoadLayout refreshLayout;
    /**
     * Row last tapped in the list, held until syncPosition applies it; -1 means no tap yet.
     */
    private int playAction = -1;

    public ChooseVideoPlayListPopupWindow(VideoCourseContract.View2 loader, CourseBean course, int selected) {
        this.loader = loader;
        adapter = new RefreshAdapter();
        this.selectedPosition = selected;
        controller = new PlayListItemViewBinder(loader.getHostActivity()) {
            @Override
            public void playItemAt(int position) {
                // The tap is stored even when it matches the current row, but the subclass is told
                // only about a different, non-negative one.
                playAction = position;
                if (playAction != selectedPosition && playAction >= 0) {
                    ChooseVideoPlayListPopupWindow.this.onItemPositionChanged(position);
                }
            }

            @Override
            public int getPlayingIndex() {
                return selectedPosition;
            }

            @Override
            @Nullable
            public CourseBean getCourse() {
                return course;
            }

            @Override
            public int getCourseType() {
                return getLoadState();
            }
        };
        items = new ArrayList<>();
        // Only VideoItem rows have a registered binder.
        adapter.register(VideoItem.class, controller);

        LayoutInflater inflater = LayoutInflater.from(loader.getHostActivity());
        // The inflate call is routed through the aspect's around advice
        JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                Conversions.intObject(R.layout.layout_voice_playlist), null);
        InflateAspect aspect = InflateAspect.aspectOf();
        // The state array's order (this, inflater, layout id, null root, join point) must match
        // the indices InflateContentViewClosure reads back.
        Object[] state = {this, inflater, Conversions.intObject(R.layout.layout_voice_playlist), null, joinPoint};
        try {
            // The advice receives the closure and controls whether the real inflate runs; whatever
            // it returns becomes contentView.
            contentView = (View) aspect.aroundInflate(new InflateContentViewClosure(state).linkClosureAndJoinPoint(4112));
        } catch (Throwable throwable) {
            // Any Throwable from the advice propagates unchanged, checked ones included, instead
            // of being wrapped.
            throw rethrow(throwable);
        }
        refreshLayout = contentView.findViewById(R.id.swipe_load_layout);
        refreshLayout.setOnRefreshListener(this);
        contentLayout = contentView.findViewById(R.id.layout_content);
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // Only the inner panel gets contentHeight; the pop-up itself fills the screen so its
        // translucent background covers everything behind.
        params.height = contentHeight;
        contentLayout.setLayoutParams(params);
        batchDownloadView = contentView.findViewById(R.id.layout_batch_download);
        batchDownloadView.setOnClickListener(this);
        contentView.findViewById(R.id.tv_close).setOnClickListener(this);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(loader.getHostActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        ListDividerDecoration decoration =
                new ListDividerDecoration(loader.getHostActivity().getResources(), R.color.color_EDEDED, R.dimen.d_0_5, 1);
        decoration.setLeftOffset(DensityUtils.dp2px(MainApplication.getInstance(), 15F));
        recyclerView.addItemDecoration(decoration);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(loader.getHostActivity().getResources()
                .getColor(R.color.color_28_191f25)));
        setAnimationStyle(0);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // The content view takes focus and listens for keys so that the back key reaches onKey and
        // closes the pop-up.
        contentView.setOnKeyListener(this);
        contentView.setOnClickListener(this);
        recyclerView.setIRefreshMoreData(this);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIGetData(adapter);
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * All rows are redrawn, since the binder reads selectedPosition through getPlayingIndex at
     * bind time.
     */
    public void setCurrentPosition(int position) {
        this.selectedPosition = position;
        adapter.notifyDataSetChanged();
    }

    /**
     * Body of the original inflate call, invoked through the aspect's around advice.
     */
    static final View inflateContentView(ChooseVideoPlayListPopupWindow window, LayoutInflater inflater, int layoutRes,
                                         ViewGroup root, JoinPoint joinPoint) {
        // Inflates the pop-up layout with a null root; the advice reaches this method through
        // InflateContentViewClosure.run.
        return inflater.inflate(layoutRes, root);
    }

    public abstract int getLoadState();

    public void setBackgroundColor(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the tracking agent before it is handled.
        JoinPoint ajj_OnClick = Factory.makeJP(clickJoinPoint, this, this, v);
        PluginAgent.getInstance().trackClick(ajj_OnClick);
        switch (v.getId()) {
            // The root area and the close label dismiss the window; any other view, such as the
            // batch download row, goes to the listener from setOnActionClickListener, if one is
            // set.
            case R.id.layout_root:
            case R.id.tv_close:
                dismiss();
                break;
            default:
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
        }
    }

    public void setItemsWithTotal(@NonNull List<?> items, int totalCount) {
        this.totalCount = totalCount;
        // Appends to the held list rather than replacing it; the cast requires the argument to be
        // an ArrayList at runtime, or a ClassCastException is thrown.
        this.items.addAll((ArrayList) items);
        adapter.setItems(this.items);
        recyclerView.addFooter(1010);
    }

    public void onItemsLoaded(@NonNull List<VideoItem> items) {
        // An empty page ends paging by showing the end footer.
        if (items == null || items.size() == 0) {
            recyclerView.showEndFooter();
        } else {
            if (loadDirection == 1) {
                this.items.addAll(this.items.size() - 1, items);
                // With totalCount 50, a list grown to 40 or to exactly 50 keeps the loading
                // footer, and one grown past 50 shows the end footer.
                if (this.items.size() <= totalCount) {
                    recyclerView.showLoadingFooter();
                } else {
                    recyclerView.showEndFooter();
                }
            } else {
                // Earlier pages go to the front, so the selected index shifts by the page size:
                // selected 3 with 20 new items becomes 23.
                this.items.addAll(0, items);
                selectedPosition = selectedPosition + items.size();
                adapter.notifyDataSetChanged();
                // After a pull-down the list scrolls past the new rows: 20 prepended into a list
                // of 40 gives 40 > 25 and scrolls to 25, while 20 into a list of 22 scrolls to 20.
                if (loadDirection == 0) {
                    if (this.items.size() > items.size() + 5) {
                        recyclerView.scrollToPosition(items.size() + 5);
                    } else {
                        recyclerView.scrollToPosition(items.size());
                    }
                }
                // Returns early because the adapter was already notified above.
                return;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back dismisses and is consumed; every other key falls through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
            return true;
        }
        return false;
    }

    public void setOnActionClickListener(@Nullable View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setItemClickListener(OnItemClickListener presenter) {
        controller.setPresenter(presenter);
    }

    public void setLoadMoreThreshold(int threshold) {
        // Only scrolls the list to the given position; nothing is stored.
        recyclerView.scrollToPosition(threshold);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        adapter.notifyDataSetChanged();
        super.showAtLocation(parent, gravity, x, y);
        // On the first show the panel has no measured height yet, so the slide waits for its first
        // layout, and the listener removes itself so the slide runs once.
        if (contentLayout.getMeasuredHeight() <= 0) {
            contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    view.removeOnLayoutChangeListener(this);
                    animateContentIn();
                }
            });
        } else {
            animateContentIn();
        }
    }

    private void animateContentIn() {
        int contentHeight = contentLayout.getMeasuredHeight();
        // The panel starts one full height below its place and slides up to 0 over 500 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", contentHeight, 0f);
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    @Override
    public void loadMore() {
        // Requests within 1000 ms of the last accepted one are ignored; only accepted requests
        // reset the timestamp.
        if (System.currentTimeMillis() - lastLoadTime < 1000) {
            return;
        }
        lastLoadTime = System.currentTimeMillis();

        if (getLoadState() == 1004) {
            recyclerView.showEndFooter();
            return;
        }
        loadDirection = 1;
        // The next page is requested only while the loader's count times 20 is below totalCount: a
        // count of 2 gives 40 < 55 and loads, and a count of 3 gives 60 >= 55 and shows the end
        // footer.
        if (loader.getTotalCount() * 20 < totalCount) {
            loader.updateSelectedItem(1);
        } else {
            recyclerView.showEndFooter();
        }
    }

    @Override
    public void onRefresh() {
        if (System.currentTimeMillis() - lastLoadTime < 1000) {
            return;
        }
        lastLoadTime = System.currentTimeMillis();

        // Pull-down loads only while some lessons are not yet held, and stops at the edge: rank 1
        // at the top when ascending, or rank totalCount at the bottom when descending.
        if (items.size() < totalCount) {
            if (ascending && ((LessonBean) items.get(0).lesson).rank == 1)
                return;
            if (!ascending && ((LessonBean) items.get(items.size() - 1).lesson).rank == totalCount)
                return;
            loadDirection = 0;
            loader.updateSelectedItem(0);
        }
    }

    private int getSortOrder() {
        if (items == null || items.size() <= 2) return 1;
        if (((LessonBean) items.get(0).lesson).rank
                > ((LessonBean) items.get(1).lesson).rank)
            return 0;
        return 1;
    }

    @Override
    public void refresh() {
        onRefresh();
        refreshLayout.setRefreshing(false);
    }

    public void syncPosition(VideoCourseActivity activity) {
        // A pending tap is applied to the activity and then recorded as selected, so repeating the
        // call does nothing.
        if (playAction != selectedPosition && playAction >= 0) {
            activity.onLessonChanged(playAction);
            adapter.notifyDataSetChanged();
            activity.selectLesson(playAction);
            selectedPosition = playAction;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public abstract void onItemPositionChanged(int index);

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Join point descriptions for the inflate call and for onClick are built once in the static
     * block and combined with runtime values by Factory.makeJP.
     */
    private static final JoinPoint.StaticPart inflateJoinPoint;
    private static final JoinPoint.StaticPart clickJoinPoint;

    static {
        Factory factory = new Factory("ChooseVideoPlayListPopupWindow.java", ChooseVideoPlayListPopupWindow.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 102);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.widgets.ChooseVideoPlayListPopupWindow", "android.view.View", "v", "", "void"), 146);
    }

}
