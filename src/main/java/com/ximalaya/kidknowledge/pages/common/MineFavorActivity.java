/*
 * Shows the signed-in user's liked lessons and books in one refreshable list and lets them open,
 * play or un-like each item. onCreate wires the list, one item binder per bean type and a player
 * listener, then creates LessonListPresenterImpl, which hands itself back through setPresenter and
 * starts loading. The presenter calls back into showLessonFeed, appendLessonFeed, setHasMore,
 * showEmpty, showNetworkError and onFavorStateChanged. favorItems is the single list shared by the
 * adapter, the click handlers and removal. The code treats its last entry as a non-content entry,
 * as shown by the size() - 1 inserts and the size() <= 1 empty test.
 */
package com.ximalaya.kidknowledge.pages.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemLongClickListener;
import com.ximalaya.kidknowledge.track.TrackConverter;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述 : 我的喜欢列表
 */
@Route(paths = MineFavorActivity.MINE_FAVOR_ROUTE)
public class MineFavorActivity extends BaseLoaderActivity2 implements LessonListContract.LessonListView, RefreshMoreListener, OnRefreshListener,IXmPlayerStatusListener {

    public static final String MINE_FAVOR_ROUTE = "mine_favor_list";
    public static final String EXTRA_FROM_PAGE = "extra_string_from_page";
    private RefreshRecycleView recyclerView;
    private LessonListContract.LessonListPresenter presenter;
    private RefreshAdapter adapter;
    /**
     * Holds LessonBean and BookBean items together, so each handler casts by position and must
     * only run on rows of its own binder's type.
     */
    private List favorItems;
    private FavorLessonItemViewBinder lessonAdapter;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Number of content items loaded so far; loadMore sends it to the presenter as the starting
     * point of the next batch.
     */
    private int loadedCount;
    /**
     * Mirrors the swipe spinner so setHasMore can ignore repeated values.
     */
    private boolean refreshing;


    /**
     * Built from the application instance so the player lookup does not hold this activity; the
     * status listener added in onCreate is removed in onDestroy.
     */
    private XmPlayerManager playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());

    @Override
    public void setPresenter(LessonListContract.LessonListPresenter presenter) {
        bindPresenter(presenter);
    }

    /**
     * Gives the tracking call a non-null source page, using an empty string when there is no
     * intent or no extra.
     */
    @NonNull
    private String getFromPage() {
        Intent intent = getIntent();
        if (intent == null) {
            return "";
        }
        String fromPage = intent.getStringExtra(EXTRA_FROM_PAGE);
        if (fromPage == null) {
            return "";
        }
        return fromPage;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favor);
        getCustomToolBar().setTitle("我的喜欢");
        recyclerView = (RefreshRecycleView) findViewById(R.id.recycler_view);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        adapter = new RefreshAdapter();
        favorItems = new ArrayList();
        adapter.setItems(favorItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIGetData(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        lessonAdapter = new FavorLessonItemViewBinder(this);
        FavorBookViewBinder bookAdapter = new FavorBookViewBinder(this);
        lessonAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position is skipped so a click on a row that is no longer bound does
                // not index the list.
                if (position >= 0) {
                    LessonBean lesson = (LessonBean) favorItems.get(position);
                    presenter.openLessonDetail(lesson);
                }
            }
        });
        lessonAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // Un-liking asks for confirmation first; the item is read again by position only
                // when the user confirms.
                new KidDialog.Builder(MineFavorActivity.this)
                        .setTitle(R.string.text_confirm_cancel_like)
                        .setPositiveButton(R.string.text_btn_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LessonBean lesson = (LessonBean) favorItems.get(position);
                                // Type 3 marks a lesson; onFavorStateChanged later matches type 3
                                // against LessonBean ids.
                                presenter.favorContent(lesson, 3);
                            }
                        })
                        .setNegativeButton(R.string.text_cancel, null)
                        .setCancelable(true)
                        .buildAndShow();
                return true;
            }
        });
        bookAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A book plays as a single track: it is converted to a one-item list and playback
                // starts at index 0.
                BookBean book = (BookBean) favorItems.get(position);
                Track track = TrackConverter.bookToTrack(book);
                PlaybackHelper.playTracks(Arrays.asList(track), 0, true);
            }
        });
        bookAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                new KidDialog.Builder(MineFavorActivity.this)
                        .setTitle(R.string.text_confirm_cancel_like)
                        .setPositiveButton(R.string.text_btn_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BookBean book = (BookBean) favorItems.get(position);
                                // Type 2 marks a book, matching the BookBean branch of
                                // onFavorStateChanged.
                                presenter.favorContent(book, 2);
                            }
                        })
                        .setNegativeButton(R.string.text_cancel, null)
                        .setCancelable(true)
                        .buildAndShow();
                return true;
            }
        });
        // The adapter picks a binder by the item's class, so only LessonBean and BookBean rows can
        // be shown.
        adapter.register(LessonBean.class, lessonAdapter);
        adapter.register(BookBean.class, bookAdapter);
        recyclerView.setIRefreshMoreData(this);
        playerManager.addPlayerStatusListener(this);
        // Highlights the lesson that is already playing when the page opens; onSoundSwitch keeps
        // it current after that.
        PlayableModel model = playerManager.getCurrSound(false);
        if (model != null){
            lessonAdapter.setSelectedLessonId(model.getDataId());
        }
        // The presenter registers itself through setPresenter, so presenter is set before any
        // click handler can use it.
        new LessonListPresenterImpl(this).start();
        SimpleTrackHelper.Companion.getInstance().recordStartMyFavoritePage(getFromPage());
    }

    public void bindPresenter(LessonListContract.LessonListPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void setHasMore(boolean has) {
        // Acts only on a change. refresh sets refreshing to true directly, so a following
        // setHasMore(true) does nothing and setHasMore(false) stops the spinner.
        if (refreshing == has) return;
        // The full list is redrawn only when the spinner turns off, after the new data has
        // arrived.
        refreshing = has;
        swipeLayout.setRefreshing(has);
        if (!refreshing) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasMore() {
        // Reports the swipe spinner's state instead of a page count, so the list sees "more" only
        // while a refresh is running.
        return swipeLayout.isRefreshing();
    }

    @Override
    public void showLessonFeed(ListLessonFeedDataBean lessonFeedDataBean) {
        // An empty or missing first page leaves the current list unchanged; empty results are
        // shown through showEmpty.
        if (lessonFeedDataBean == null || lessonFeedDataBean.dataList == null || lessonFeedDataBean.dataList.size() == 0) {
            return;
        }
        // The list is replaced rather than appended. With totalCount 25 and 10 loaded, the first
        // footer code is added; with 10 of 10, the second one is.
        loadedCount = lessonFeedDataBean.dataList.size();
        favorItems.clear();
        favorItems.addAll(lessonFeedDataBean.dataList);
        if (lessonFeedDataBean.totalCount > loadedCount) {
            recyclerView.addFooter(1010);
        } else {
            recyclerView.addFooter(1021);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void appendLessonFeed(ListLessonFeedDataBean lessonFeedDataBean) {
        if (lessonFeedDataBean == null || lessonFeedDataBean.dataList == null || lessonFeedDataBean.dataList.size() == 0) {
            // A null bean and an empty bean get different footers, and the list is redrawn in both
            // cases.
            if (lessonFeedDataBean == null) {
                recyclerView.showLoadingFooter();
            } else {
                recyclerView.showErrorFooter();
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // New items go just before the last entry, which stays at the end. Starting from 10 items
        // plus that entry (size 11), 10 more give size 21 and loadedCount 20.
        favorItems.addAll(favorItems.size() - 1, lessonFeedDataBean.dataList);
        loadedCount = favorItems.size() - 1;
        recyclerView.showEndFooter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadMore() {
        // Asks for a batch of 10 starting from loadedCount, so after 20 items the next request
        // starts at 20.
        presenter.loadLessons(loadedCount, 10);
    }

    @Override
    public void refresh() {
        // refreshing is set here without going through setHasMore, so a later setHasMore(false) is
        // still a change and stops the spinner.
        loadedCount = 0;
        refreshing = true;
        presenter.loadFirstPage();
    }

    @Override
    public void showEmpty() {
        // Replaces the content frame with the empty-state page; commitAllowingStateLoss lets this
        // run even if state has already been saved.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        NoneFavorFragment favorFragment = new NoneFavorFragment();
        transaction.replace(getContentFrameLayout(), favorFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showNetworkError() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        BaseStatusFragment statusFragment = BaseStatusFragment.newInstanceWithBack(R.layout.fragment_network_error, false);
        // Retry removes the error page and restarts the presenter, which loads the first page
        // again.
        statusFragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStatusFragment(statusFragment);
            }
        });
        transaction.replace(getContentFrameLayout(), statusFragment);
        transaction.commitAllowingStateLoss();
    }

    private void showStatusFragment(@NonNull BaseStatusFragment statusFragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(statusFragment);
        transaction.commitAllowingStateLoss();
        presenter.start();
    }

    @Override
    public void showFavorError() {
        ToastUtils.messageToast(MainApplication.getInstance(), "删除失败，请稍后重试", Toast.LENGTH_SHORT);
    }

    @Override
    public void onFavorStateChanged(long id, int shareType) {
        // Only the last item whose id matches is removed, because the loops keep scanning after a
        // hit.
        int removePosition = -1;
        if (favorItems != null) {
            if (shareType == 3) {
                for (int i = 0; i < favorItems.size(); i++) {
                    Object item = favorItems.get(i);
                    if (item instanceof LessonBean) {
                        LessonBean bean = (LessonBean) item;
                        if (bean.lessonId == id) removePosition = i;
                    }
                }
            } else if (shareType == 2) {
                for (int i = 0; i < favorItems.size(); i++) {
                    Object item = favorItems.get(i);
                    if (item instanceof BookBean) {
                        BookBean bean = (BookBean) item;
                        if (bean.bookId == id) removePosition = i;
                    }
                }
            } else {
                // Other share types are not shown in this list, so nothing is removed.
                return;
            }
        }
        if (removePosition != -1) {
            favorItems.remove(removePosition);
            adapter.notifyItemRemoved(removePosition);
            // One entry left means only the trailing non-content entry remains. For example,
            // [lesson, book, end] loses the book (size 2) and then the lesson (size 1), which
            // opens the empty page.
            if (favorItems.size() <= 1) {
                showEmpty();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerManager.removePlayerStatusListener(this);
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayStop() {

    }

    @Override
    public void onSoundPlayComplete() {

    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
        // The second argument is the sound now playing; its id moves the lesson highlight, and the
        // whole list is redrawn to clear the old highlight.
        if (playableModel1 != null && lessonAdapter!=null&&adapter!=null){
            lessonAdapter.setSelectedLessonId(playableModel1.getDataId());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int i) {

    }

    @Override
    public void onPlayProgress(int i, int i1) {

    }

    @Override
    public boolean onError(XmPlayerException e) {
        // Returning false leaves player errors to other handlers.
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public int getContentFrameLayout() {
        return R.id.frame_content;
    }
}
