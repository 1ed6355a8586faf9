/*
 * Shows the user's book study history as a single-column list, with one footer item kept at the
 * end of the same records list that the MultiTypeAdapter renders. The presenter drives the view:
 * onResume calls start, pull-to-refresh calls loadMoreBooks, and results come back through
 * showBookRecords (replace all), appendBookRecords (insert before the footer) and
 * removeBookRecord. Tapping a book opens its detail page and starts playback from that book on a
 * worker thread, and a long press confirms before asking the presenter to delete. Error and empty
 * states replace the content frame with child fragments.
 */
package com.ximalaya.kidknowledge.pages.studyhistory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.record.BookRecordEntity;
import com.ximalaya.kidknowledge.bean.record.BookRecordsDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.common.BaseErrorFragment;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.pages.common.binder.FooterViewBinder;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemLongClickListener;
import com.ximalaya.kidknowledge.pages.common.model.PageType;
import com.ximalaya.kidknowledge.pages.studyhistory.adapter.StudyHintViewBinder;
import com.ximalaya.kidknowledge.pages.studyhistory.adapter.StudyHistoryBookItemViewBinder;
import com.ximalaya.kidknowledge.track.TrackConverter;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.ThreadPoolHelper;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

@Route(paths = StudyTabBookFragment.studyBookType, activity = StudyHistoryActivity.class)
public class StudyTabBookFragment extends BaseTabFragment implements StudyHistoryContract.BookView, OnRefreshListener {

    public static final String studyBookType = "study_book";

    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;

    private GridLayoutManager layoutManager;
    private MultiTypeAdapter multiTypeAdapter;
    private StudyHistoryBookItemViewBinder bookAdapter;

    /**
     * Shared with the adapter through setItems, so every change here must be followed by a notify
     * call; once data is shown it holds BookRecordEntity items followed by one PageType footer.
     */
    private List records;
    /**
     * Set to the book count after a full load and to the footer's index after an append; refresh
     * resets it to 0.
     */
    private int recordCount;

    /**
     * Assigned only through setPresenter or bindPresenter; onResume, onDestroy and the click
     * handlers dereference it, so it must be set before the fragment resumes.
     */
    private StudyHistoryContract.BookPresenter presenter;

    private String fromPage;

    public void bindPresenter(StudyHistoryContract.BookPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a page-start event each time the tab becomes visible, with the origin page read
        // from the arguments; a missing bundle or a null value becomes an empty string so the
        // tracker never receives null.
        if (isVisibleToUser) {
            Bundle bundle = getArguments();
            String from;
            if (bundle != null) {
                from = SimpleTrackHelper.Companion.getFromPageFromBundle(bundle);
            } else {
                from = "";
            }
            if (from == null) {
                from = "";
            }
            SimpleTrackHelper.Companion.getInstance().recordStartStudyHistoryPage("play_record_book", from);
        }
    }

    /**
     * Delegates straight to LayoutInflater.inflate with the given layout, root and attach flag;
     * the fragment and join point arguments do not change the result.
     */
    static final View inflateTracked(StudyTabBookFragment fragment, LayoutInflater inflater, int layoutId, ViewGroup root,
                             boolean attachToRoot, org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_history_tab_book, container, false);
        // The created presenter is not kept here; the presenter field is filled only by
        // setPresenter or bindPresenter.
        new BookRecordsPresenter(this, null);
        recyclerView = view.findViewById(R.id.content_recyclerView);
        swipeLayout = view.findViewById(R.id.swip_to_load);
        swipeLayout.setOnRefreshListener(this);
        records = new ArrayList();
        // One span, together with a lookup that returns 1 for every position, makes each item,
        // footer included, fill a full row.
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        multiTypeAdapter = new MultiTypeAdapter();
        bookAdapter = new StudyHistoryBookItemViewBinder(getActivity());
        bookAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes records directly because the adapter renders this same list,
                // with books before the footer.
                BookRecordEntity entity = (BookRecordEntity) records.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                intent.putExtra("from", 1003);
                intent.putExtra("title", entity.title);
                intent.putExtra("audioType", 1001);
                intent.putExtra("bookId", entity.bookId);
                // records.size() - 1 is the book count without the footer, e.g. 3 books plus the
                // footer give size 4 and totalCount 3.
                intent.putExtra("totalCount", records.size() - 1);
                startActivity(intent);
                // The copy is taken on the UI thread at click time, so the worker reads a fixed
                // list; subList drops the footer so positions still match books.
                final List snapshot = new ArrayList(records.subList(0, records.size() - 1));
                ThreadPoolHelper.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The list without the footer is converted, so position indexes the same
                        // book in the track list. This runs on a worker thread and reads a copy of
                        // records taken at click time.
                        PlaybackHelper.playTracks(TrackConverter.bookRecordsToTracks(snapshot), position, true);
                    }
                });
            }
        });
        bookAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // The entity is looked up when the user confirms, so it is whatever sits at
                // position at that moment; returning true consumes the long press.
                new KidDialog.Builder(getActivity()).setTitle(R.string.text_confirm_delete).
                        setMessage(R.string.text_delete_history_content).
                        setPositiveButton(R.string.text_btn_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BookRecordEntity entity = (BookRecordEntity) records.get(position);
                                presenter.deleteBookRecord(entity.bookId);
                            }
                        }).
                        setNegativeButton(R.string.text_cancel, null).
                        setCancelable(true).buildAndShow();
                return true;
            }
        });
        // Three item types are rendered: book rows, the PageType footer and String hint rows.
        multiTypeAdapter.register(BookRecordEntity.class, bookAdapter);
        multiTypeAdapter.register(PageType.class, new FooterViewBinder());
        multiTypeAdapter.register(String.class, new StudyHintViewBinder());
        multiTypeAdapter.setItems(records);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setAdapter(multiTypeAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so the list is reloaded each time the
        // fragment returns to the foreground.
        presenter.start();
    }

    @Override
    public void refresh() {
        // Pull-to-refresh callback: clears the count, then asks the presenter for books through
        // loadMoreBooks.
        recordCount = 0;
        presenter.loadMoreBooks();
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.layout_container;
    }

    @Override
    public void setRefreshing(final boolean refresh) {
        swipeLayout.setRefreshing(refresh);
    }

    @Override
    public void setPresenter(StudyHistoryContract.BookPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void showBookRecords(BookRecordsDataBean bookRecordsDataBean) {
        // Null, missing or empty data leaves the current list untouched; otherwise the list is
        // replaced and a fresh footer of type 1021 is appended.
        if (bookRecordsDataBean != null && bookRecordsDataBean.dataList != null
                && bookRecordsDataBean.dataList.size() != 0) {
            recordCount = bookRecordsDataBean.dataList.size();
            this.records.clear();
            this.records.addAll(bookRecordsDataBean.dataList);
            // footer item stays at the end of the list
            records.add(new PageType(1021));
            multiTypeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void appendBookRecords(BookRecordsDataBean bookRecordsDataBean) {
        if (bookRecordsDataBean != null && bookRecordsDataBean.dataList != null
                && bookRecordsDataBean.dataList.size() != 0) {
            // Requires records to already end with the footer from showBookRecords; new books go
            // in at its index so it stays last. Example: 2 books plus footer (size 3) and 2 new
            // books give size 5, recordCount 4, and index 4 is the footer, switched to 1010.
            records.addAll(records.size() - 1, bookRecordsDataBean.dataList);
            recordCount = records.size() - 1;
            ((PageType) records.get(recordCount)).setType(1010);
            multiTypeAdapter.notifyDataSetChanged();
        } else {
            // Nothing is updated if no list was ever shown; otherwise only the footer changes:
            // 1001 for a null bean, 1021 for a missing or empty data list.
            if (records.isEmpty()) {
                return;
            }
            recordCount = records.size() - 1;
            PageType pageType = (PageType) records.get(recordCount);
            if (bookRecordsDataBean == null) {
                pageType.setType(1001);
            } else {
                pageType.setType(1021);
            }
            multiTypeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void removeBookRecord(long bookId) {
        int deleteIndex = -1;
        if (records != null) {
            // The loop does not break, so if a bookId appears more than once the last match is the
            // one removed.
            for (int i = 0; i < records.size(); i++) {
                Object statue = records.get(i);
                if (statue instanceof BookRecordEntity && ((BookRecordEntity) statue).bookId == bookId) {
                    deleteIndex = i;
                }
            }
        }
        if (deleteIndex != -1) {
            records.remove(deleteIndex);
            // Only the removed row is notified, so RecyclerView animates that single change
            // instead of rebinding everything.
            multiTypeAdapter.notifyItemRemoved(deleteIndex);
            // 删除了最后一个
            if (records.size() <= 1) {
                showEmptyState();
            }
        }

    }

    @Override
    public void showDeleteFailed() {
        // Uses the application context so the toast does not depend on this fragment still being
        // attached.
        ToastUtils.messageToast(MainApplication.getInstance(), "删除失败，请稍后重试", Toast.LENGTH_SHORT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy and dereferences presenter, so the presenter must still be
        // set at teardown.
        presenter.refreshBookRecords();
    }

    @Override
    public void showError(int status, int errorCode, @Nullable String msg, @Nullable View.OnClickListener listener) {
        // Only status 10 (network error) and 12 (no data) change the UI; other status values leave
        // the view as it is.
        if (status == 10) {
            showNetworkError();
        } else if (status == 12) {
            // 展示无数据页
            showEmptyState();
        }
    }

    private void showEmptyState() {
        // getChildFragmentManager throws when the fragment is not attached, so calls arriving
        // while detached return early.
        if (!this.isAdded()) {
            return;
        }
        final FragmentManager childManager = getChildFragmentManager();
        FragmentTransaction ft = childManager.beginTransaction();
        BaseErrorFragment fragment = BaseErrorFragment.newInstance(R.layout.layout_error_study_empty);
        fragment.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty page's button opens the book list page instead of retrying the load.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://booklist"));
                startActivity(intent);
            }
        });
        // Swaps the layout_container content for the empty page; commitAllowingStateLoss lets this
        // run even after state was saved, at the cost of the change possibly not being restored.
        ft.replace(getContentFrameLayout(), fragment);
        ft.commitAllowingStateLoss();
    }

    public void showNetworkError() {
        if (!isAdded()) {
            return;
        }
        FragmentManager childManager = getChildFragmentManager();
        FragmentTransaction ft = childManager.beginTransaction();
        BaseStatusFragment baseStatusFragment = BaseStatusFragment.newInstance(R.layout.fragment_network_error);
        baseStatusFragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error page removes it and then calls presenter.start to load again.
                replaceContentFragment(baseStatusFragment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.start();
                    }
                });
            }
        });
        ft.replace(getContentFrameLayout(), baseStatusFragment);
        ft.commitAllowingStateLoss();
    }

    private void replaceContentFragment(final Fragment fragment, final View.OnClickListener listener) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Removes the given fragment in its own commit, then calls the listener with a null view,
        // so listeners passed here must not use their View argument.
        ft.remove(fragment);
        ft.commitAllowingStateLoss();

        if (listener != null) {
            listener.onClick(null);
        }
    }

}
