/*
 * Shows the current play list as a bottom sheet over a full-screen backdrop and loads more lessons
 * in either direction. The constructor inflates the layout through LayoutInflaterAgent, sizes the
 * sheet, and wires the RefreshRecycleView and SwipeToLoadLayout back to this window. Pull to
 * refresh (onRefresh) asks pageLoader for the page before the first row, and loadMore asks for the
 * page after the last one. Each page comes back through onDataLoaded, which reads loadDirection to
 * decide where to insert it. tracks, hasMore, reachedStart and loadDirection are the state these
 * calls share, and courseTotal is read from shared preferences.
 */
package com.ximalaya.kidknowledge.widgets;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayContract;
import com.ximalaya.kidknowledge.pages.audioplay.PlayRecordListener;
import com.ximalaya.kidknowledge.pages.audioplay.adapter.PlayListItemViewBinder;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class ChoosePlayListPopupWindow extends PopupWindow implements View.OnClickListener, View.OnKeyListener, RefreshMoreListener, OnRefreshListener {
    private static JoinPoint.StaticPart inflateStaticPart;
    private static JoinPoint.StaticPart clickStaticPart;
    SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
    public RefreshAdapter adapter;
    // 1: 追加到列表末尾之前, 0: 插入到列表开头
    private int loadDirection = 1;
    /**
     * Once true, loadMore only shows the error footer; no method here sets it back to false.
     */
    boolean hasMore = false;
    /**
     * Set when a prepend returns no data; after that, onRefresh only shows the error footer.
     */
    boolean reachedStart = false;
    /**
     * Highest lesson rank, read from the COURSE_TOTAL preference and 0 when it is absent;
     * onRefresh and loadMore stop at this bound.
     */
    private int courseTotal = 0;
    /**
     * Holds Track rows as a raw list; setTracks replaces it by reference, so inserts made later by
     * onDataLoaded go into the caller's list.
     */
    private List tracks;
    private View contentView;
    private View.OnClickListener onItemClickListener;
    public PlayListItemViewBinder playStateChecker;
    private XmPlayerManager player = XmPlayerManager.getInstance(MainApplication.getInstance());
    /**
     * The sheet is 56.25% of the screen height, fixed once at class load; for example, a 1920 px
     * screen gives 1080 px.
     */
    private static final int popupHeight = (int) (DensityUtils.getScreenHeight(MainApplication.getInstance()) * 0.5625f);
    public RefreshRecycleView recyclerView;
    public View rootView;
    public View batchDownloadView;
    /**
     * While false, onRefresh does nothing and loadMore only sets hasMore and shows the error
     * footer.
     */
    private boolean loadEnabled = false;
    private SwipeToLoadLayout swipeLayout;
    AudioPlayContract.AudioPlayerView pageLoader;

    static {
        // Must run before any constructor, because the constructor reads inflateStaticPart.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Describes the inflate call and the onClick execution; each JoinPoint built from these
        // later is handed to LayoutInflaterAgent or PluginAgent.
        Factory factory = new Factory("ChoosePlayListPopupWindow.java", ChoosePlayListPopupWindow.class);
        inflateStaticPart = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 73);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.widgets.ChoosePlayListPopupWindow", "android.view.View", "v", "", "void"), 123);
    }

    public ChoosePlayListPopupWindow(Activity activity, AudioPlayContract.AudioPlayerView pageLoader) {
        super();
        try {
            this.pageLoader = pageLoader;
            adapter = new RefreshAdapter();

            // Track rows are bound by this binder, whose isPlaying answers from the shared
            // XmPlayerManager rather than from stored state.
            playStateChecker = new PlayListItemViewBinder() {
                @Override
                public boolean isPlaying() {
                    return XmPlayerManager.getInstance(MainApplication.getInstance()).isPlaying();
                }
            };
            tracks = new ArrayList();
            adapter.register(Track.class, playStateChecker);
            LayoutInflater inflater = LayoutInflater.from(activity);
            // inflate 经由 LayoutInflaterAgent 切面执行
            JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, this, inflater, Conversions.intObject(R.layout.layout_voice_playlist), null);
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // Slot order must match ChoosePlayListRootInflater.run: window, inflater, boxed layout
            // id, null root, join point.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.layout_voice_playlist), null, joinPoint};
            // The agent receives the closure and returns the inflated View; with a null root, the
            // layout is not attached to any parent.
            rootView = (View) agent.aroundInflate(new ChoosePlayListRootInflater(state).linkClosureAndJoinPoint(4112));
            swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);
            swipeLayout.setOnRefreshListener(this);
            contentView = rootView.findViewById(R.id.layout_content);
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            // Only the inner content gets the fixed height; the window itself fills the screen
            // (set below), so the rest of the screen shows the window background.
            params.height = popupHeight;
            contentView.setLayoutParams(params);
            batchDownloadView = rootView.findViewById(R.id.layout_batch_download);
            batchDownloadView.setOnClickListener(this);
            ((TextView) rootView.findViewById(R.id.tv_close)).setOnClickListener(this);
            recyclerView = rootView.findViewById(R.id.rv_history);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            ListDividerDecoration listDividerDecoration = new ListDividerDecoration(activity.getResources(), R.color.color_d8d8d8, R.dimen.d_0_5, 1);
            listDividerDecoration.setLeftOffset(DensityUtils.dp2px(MainApplication.getInstance(), 15f));
            recyclerView.addItemDecoration(listDividerDecoration);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setContentView(rootView);
            setOutsideTouchable(false);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.color_28_191f25)));
            setAnimationStyle(0);
            // rootView takes focus so that the back key reaches onKey, and it takes clicks so that
            // taps outside the sheet reach onClick.
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.setOnKeyListener(this);
            rootView.setOnClickListener(this);
            recyclerView.setIRefreshMoreData(this);
            recyclerView.setIUpdateFooter(adapter);
            recyclerView.setIGetData(adapter);
            if (pageLoader == null) {
                recyclerView.addFooter(1021);
            }
            courseTotal = prefs.getInt("COURSE_TOTAL", 0);
            if (courseTotal < tracks.size()) {
                hasMore = true;
            }
        } catch (Throwable throwable) {
            // sneakyThrow rethrows any failure unchanged, checked or not, so the constructor
            // declares no exceptions.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * ChoosePlayListRootInflater.run calls this with its unpacked state; it is the plain inflate
     * that the agent wraps.
     */
    static final View inflateRoot(ChoosePlayListPopupWindow window, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }

    public void setBackgroundColor(int color) {

        setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public void onClick(View view) {
        // Every click is reported to PluginAgent first, whether or not a listener then handles it.
        JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, view);
        PluginAgent.getInstance().onClickAdvice(joinPoint);
        // A tap on the view with id layout_root closes the window; the batch download and close
        // views are forwarded to the listener set by setOnCloseClickListener and do not dismiss on
        // their own.
        if (view.getId() == R.id.layout_root) {
            dismiss();
        } else {
            if (this.onItemClickListener != null) {
                this.onItemClickListener.onClick(view);
            }
        }
    }


    /**
     * Keeps the caller's list by reference, shows it, and adds the list footer.
     */
    public void setTracks(@NonNull List<?> tracks) {
        this.tracks = tracks;
        adapter.setItems(this.tracks);
        recyclerView.addFooter(1010);
    }

    /**
     * Merges a page from pageLoader into tracks in the direction set by the last onRefresh or
     * loadMore. Null or empty data only updates flags and shows the error footer. Afterwards, if
     * tracks.size() is below count, the end footer shows; otherwise hasMore is set and the error
     * footer shows.
     */
    public void onDataLoaded(@NonNull List<Track> data, int count) {
        List<Track> srcData = player.getPlayList();
        if (data == null || data.size() == 0) {
            if (loadDirection == 0) {
                reachedStart = true;
            }
            if (courseTotal < tracks.size()) {
                hasMore = true;
            }
            recyclerView.showErrorFooter();
        } else {
            if (loadDirection == 1) {
                // Inserts before the last element so that it stays last; for example, with 10
                // items the page goes in at index 9. tracks must be non-empty here.
                int position = tracks.size() - 1;
                tracks.addAll(position, data);
            } else {
                tracks.addAll(0, data);
                // A prepend also goes into the player's queue, and the current sound is looked up
                // again so playback keeps its track; for example, index 3 becomes 13 after 10
                // tracks are added.
                srcData.addAll(0, data);
                int index = srcData.indexOf((Track) player.getCurrSound(false));
                player.setPlayList(srcData, index);
            }
            adapter.setItems(tracks);
            if (tracks.size() < count) {
                recyclerView.showEndFooter();
            } else {
                hasMore = true;
                recyclerView.showErrorFooter();
            }
            // After a prepend, the view jumps to near the old first row. With 20 new tracks and 30
            // in all, it scrolls to 25; with 22 in all (not more than 25), it scrolls to 20.
            if (loadDirection == 0) {
                if (tracks.size() > data.size() + 5) {
                    recyclerView.scrollToPosition(data.size() + 5);
                } else {
                    recyclerView.scrollToPosition(data.size());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * The listener receives clicks on the batch download and close views; null turns forwarding
     * off.
     */
    public void setOnCloseClickListener(@Nullable View.OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setCurrentSoundId(long id) {
        playStateChecker.setCurrentDataId(id);
    }

    public void setPlayHistoryListener(OnItemClickListener listener) {
        playStateChecker.setItemClickListener(listener);
    }


    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        adapter.notifyDataSetChanged();
        super.showAtLocation(parent, gravity, x, y);
        if (contentView.getMeasuredHeight() <= 0) {
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    slideIn();
                }
            });
        } else {
            slideIn();
        }
    }

    /**
     * Animates translationY from the full measured height to 0 over 500 ms, so the sheet rises
     * from below; for example, a 1080 px sheet starts 1080 px lower.
     */
    private void slideIn() {
        int height = contentView.getMeasuredHeight();
        ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(contentView, "translationY", height, 0);
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }


    public void setPlayRecordListener(@Nullable PlayRecordListener playRecordListener) {
        playStateChecker.setPlayer(playRecordListener);
    }

    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
    }

    @Override
    public void onRefresh() {
        if (loadEnabled) {
            if (!reachedStart) {
                int rank = ((Track) tracks.get(0)).getRank();
                Track currTrack = (Track) player.getPlayList().get(player.getCurrentIndex());
                int playSource = currTrack.getPlaySource();
                if (rank == 1 || rank == courseTotal || playSource == 1002) {
                    return;
                }
                // Set before the request so that onDataLoaded treats the result as a prepend.
                loadDirection = 0;
                pageLoader.loadLessonPage(rank, 0);
            } else {
                // After an empty prepend has set reachedStart, pulling only shows the error
                // footer.
                recyclerView.showErrorFooter();
            }
        }
    }

    /**
     * Returns 0 when the first rank is above the second and 1 otherwise; for example, ranks 12,
     * 11, 10 give 0 and ranks 1, 2, 3 give 1. Lists of two or fewer rows always give 1.
     */
    private int getSortOrder() {
        int sort = 1;
        if (tracks != null && tracks.size() > 2 && ((Track) tracks.get(0)).getRank() > ((Track) tracks.get(1)).getRank()) {
            sort = 0;
        }
        return sort;
    }

    @Override
    public void loadMore() {
        if (loadEnabled) {
            if (!hasMore) {
                int rank = 0;
                if (tracks.size() == 1) {
                    rank = ((Track) tracks.get(0)).getRank();
                } else if (tracks.size() > 1) {
                    rank = ((Track) tracks.get(tracks.size() - 2)).getRank();
                }
                int sort = getSortOrder();
                if (sort == 0) {
                    if (rank == 1) {
                        recyclerView.showErrorFooter();
                        return;
                    }
                } else if (rank == courseTotal) {
                    recyclerView.showErrorFooter();
                    return;
                }
                pageLoader.loadLessonPage(rank, 1);
                // loadDirection changes only after loadLessonPage returns, so a page delivered
                // within that call is handled with the previous direction.
                loadDirection = 1;
            } else {
                recyclerView.showErrorFooter();
            }
        } else {
            // While loading is disabled, hasMore is set; since no method here clears it, later
            // calls stay in the footer-only branch.
            hasMore = true;
            recyclerView.showErrorFooter();
        }
    }

    @Override
    public void refresh() {
        onRefresh();
        swipeLayout.setRefreshing(false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
