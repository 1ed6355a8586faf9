/*
 * Screen for one study list: an optional detail header, the list's books and an end footer, shown
 * in a single RecyclerView backed by a MultiTypeAdapter. onCreate reads the list id from the
 * intent, registers one binder per row type and starts a StudyListPresenter. showDetail and
 * showBookList only store the beans they receive; the rows are rebuilt by refreshItems when
 * hideLoading runs. Subscription taps come from the header binder into toggleSubscription and go
 * to the presenter. The four outcome callbacks set subRel, show a toast, and on success rebind the
 * rows.
 */
package com.ximalaya.kidknowledge.pages.discover.bookList;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.studyList.StudyDetailBean;
import com.ximalaya.kidknowledge.bean.studyList.StudyListBean;
import com.ximalaya.kidknowledge.bean.studyList.StudyListDetailBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Route(paths = StudyListActivity.RECOMMEND_BOOK_LIST_ROUTE)
public class StudyListActivity extends BaseLoaderActivity2 implements StudyListContract.View2, SubscribeActions {

    public static final String RECOMMEND_BOOK_LIST_ROUTE    = "recommend_book_list";
    /**
     * Intent extra key that getFromPage reads.
     */
    public static final String EXTRA_FROM_PAGE  = "extra_string_from_page";


    /**
     * Stands for a list id that the intent did not supply.
     */
    private static final long LIST_ID_UNDEFINED = -1;

    private long listId = LIST_ID_UNDEFINED;

    private StudyListContract.Presenter presenter;

    private RecyclerView recyclerView;

    private MultiTypeAdapter adapter;

    /**
     * Raw List because it holds mixed row types: StudyDetailBean, BookBean and FooterItem. The
     * adapter holds this same instance, so refreshItems changes it in place rather than replacing
     * it.
     */
    private List bookItems;

    /**
     * Latest non-empty detail from showDetail; null until one arrives.
     */
    private StudyListDetailBean listDetail;

    /**
     * Latest non-empty book list from showBookList; null until one arrives.
     */
    private StudyListBean bookList;

    @Nullable
    private WeakReference<Toast> toastRef;

    /**
     * Makes the page-start event fire once per activity instance, even if showDetail runs several
     * times.
     */
    private boolean trackedPage = false;

    @Override
    public int getContentFrameLayout() {
        return R.id.frame_content;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack(true);
        setContentView(R.layout.activity_study_list);

        // Falls back to -1 when the "study_list_id" extra is absent.
        listId = getIntent().getLongExtra("study_list_id", LIST_ID_UNDEFINED);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            // Built in the instance initializer, one per listener, for click tracking.
            private final JoinPoint.StaticPart clickJoinPoint;

            {
                Factory factory = new Factory("StudyListActivity.java", getClass());
                clickJoinPoint = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.discover.bookList.StudyListActivity$1",
                                "android.view.View", "v", "", "void"), 67);
            }

            @Override
            public void onClick(View v) {
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                // The click is tracked before finish closes the screen.
                PluginAgent.getInstance().trackClick(joinPoint);
                finish();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);

        adapter = new MultiTypeAdapter();

        // This list is handed to the adapter next and must stay the same object from then on.
        bookItems = new ArrayList();

        // 注册数据源
        adapter.setItems(bookItems);

        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);


        // 学习榜单详情
        adapter.register(StudyDetailBean.class, new com.ximalaya.kidknowledge.pages.discover.bookList.StudyDetailViewBinder(this, this));

        StudyBookViewBinder studyBookViewBinder = new com.ximalaya.kidknowledge.pages.discover.bookList.StudyBookViewBinder(this);
        studyBookViewBinder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is an adapter position; only BookBean rows use this binder, so the cast
                // holds.
                BookBean bookBean = (BookBean) bookItems.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                intent.putExtra("from", 1003);
                intent.putExtra("audioType", 1001);
                intent.putExtra("title", bookBean.title);
                intent.putExtra("bookId", bookBean.bookId);
                intent.putExtra("totalCount", bookList.data.dataList.size());
                // Subtracting 1 skips the detail header at index 0 when it is shown. With a header,
                // the book at adapter position 1 plays list index 0.
                int headerCount = bookItems.get(0) instanceof StudyDetailBean ? 1 : 0;
                PlaybackHelper.playBooks(StudyListActivity.this, intent, bookList.data.getBookBeanList(), position - headerCount);
            }
        });
        // Book rows use the binder whose click listener is set above.
        adapter.register(BookBean.class, studyBookViewBinder);

        // 到底了
        adapter.register(FooterItem.class, new com.ximalaya.kidknowledge.pages.discover.bookList.BookListEndBinder(this));


        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The presenter is created and started last, after every row type has a binder.
        presenter = new StudyListPresenter(this);
        presenter.start();
    }

    @Override
    protected com.ximalaya.kidknowledge.widgets.ToolBarWrap getCustomToolBar() {
        // Returns null, so no ToolBarWrap is supplied.
        return null;
    }

    @Override
    public void hideLoading() {
        // Rows are rebuilt from whatever beans have arrived before the base class hides the
        // loader.
        refreshItems();
        super.hideLoading();
    }

    /**
     * Rebuilds all rows from scratch: the header if detail loaded, then the books, then the
     * footer. Each book's subStudylist is set from the header's subRel. With subRel true and 3
     * books the result is 5 rows (header, 3 books showing progress, footer); with no data at all
     * it is the footer alone.
     */
    private void refreshItems() {
        bookItems.clear();

        if (listDetail != null && listDetail.data != null) { // 榜单详情
            bookItems.add(listDetail.data);
        }

        // dataList is checked for content, but the rows come from getBookBeanList, which may be
        // null.
        if (bookList != null && bookList.data != null && bookList.data.dataList != null && bookList.data.dataList.size() > 0) { // 课程列表
            List<BookBean> beans = bookList.data.getBookBeanList();
            if (beans != null) {
                int size = beans.size();
                boolean isSub = listDetail != null && listDetail.data != null && listDetail.data.subRel;
                for (int i = 0; i < size; i++) {
                    // Writes into the bean objects themselves, which StudyBookViewBinder reads to
                    // decide whether progress shows.
                    beans.get(i).subStudylist = isSub ? 1 : 0;
                }
                bookItems.addAll(beans);
            }

        }

        bookItems.add(new FooterItem());

        // A full rebind, since any row may have changed.
        adapter.notifyDataSetChanged();

    }

    @NonNull
    private String getFromPage() {
        Intent intent = getIntent();
        if (intent != null) {
            String fromPage = getIntent().getStringExtra(EXTRA_FROM_PAGE);
            return fromPage == null ? "" : fromPage;
        }
        return "";
    }

    @Override
    public void showDetail(StudyListDetailBean data) {
        if (data == null || data.data == null) {
            return;
        }

        listDetail = data;

        if (!trackedPage) {
            SimpleTrackHelper.Companion.getInstance().recordStartTopicContentPage(String.valueOf(data.data.listId));
            trackedPage = true;
        }
    }

    @Override
    public void showBookList(StudyListBean data) {
        if (data == null || data.data == null || data.data.dataList == null || data.data.dataList.size() <= 0) {
            return;
        }

        bookList = data;
    }

    public void bindPresenter(StudyListContract.Presenter presenter) {
    }


    @Override
    public void toggleSubscription() {
        if (listDetail.data != null) {
            if (listDetail.data.subRel) {
                unsubscribe();
                SimpleTrackHelper.Companion.getInstance().recordBookListSubscribe(String.valueOf(listDetail.data.listId), false);
            } else {
                subscribe();
                SimpleTrackHelper.Companion.getInstance().recordBookListSubscribe(String.valueOf(listDetail.data.listId), true);
            }
        }
    }

    @Override
    public void setPresenter(com.ximalaya.kidknowledge.pages.discover.bookList.StudyListContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void subscribe() {
        presenter.subscribe();
    }

    @Override
    public void unsubscribe() {
        presenter.unsubscribe();
    }

    @Override
    public void onSubscribeFailed() {
        if (listDetail.data != null) {
            listDetail.data.subRel = false;
        }
        cancelToast();
        Toast toast = ToastUtils.failToast(this, R.string.msg_sub_fail, Toast.LENGTH_SHORT);
        toastRef = new WeakReference<>(toast);
    }

    /**
     * Does nothing when no toast has been shown yet or when the toast has already been collected.
     */
    private void cancelToast() {
        if (toastRef != null) {
            Toast toast = toastRef.get();
            if (toast != null) {
                toast.cancel();
            }
        }
    }

    @Override
    public void onSubscribeSucceeded() {
        cancelToast();
        Toast toast = ToastUtils.successToast(MainApplication.getInstance(), "已订阅", Toast.LENGTH_SHORT);
        toastRef = new WeakReference<>(toast);
        if (listDetail.data != null) {
            listDetail.data.subRel = true;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUnsubscribeFailed() {
        if (listDetail.data != null) {
            listDetail.data.subRel = true;
        }
        cancelToast();
        Toast toast = ToastUtils.messageToast(MainApplication.getInstance(), "取消失败", Toast.LENGTH_SHORT);
        toastRef = new WeakReference<>(toast);
    }

    @Override
    public void onUnsubscribeSucceeded() {
        cancelToast();
        Toast toast = ToastUtils.messageToast(MainApplication.getInstance(), "已取消订阅", 100);
        toastRef = new WeakReference<>(toast);
        if (listDetail.data != null) {
            listDetail.data.subRel = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 接口 View2 的实现
     */
    @Override
    public long getListId() {
        // The id read in onCreate, or -1 if the intent lacked it.
        return listId;
    }
}
