/*
 * Shows one tab of the user's collections (courses, books or topics, chosen by the "type"
 * argument) in a paged RecyclerView backed by the items list. onCreateView wires the views and a
 * CollectionPresenter, and onViewCreated starts the first load. Results arrive in showCollections,
 * which replaces the list when loadedCount is 0 and appends otherwise; loadMore and refresh ask
 * the presenter for further or fresh pages. A plain row tap opens the course, book or topic page,
 * while the binder's own click path offers a cancel popup, and onCancelled later removes the row
 * at clickedPosition. The sort popup changes the presenter's order and then refreshes.
 */
package com.ximalaya.kidknowledge.pages.collections;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.bean.collection.CollectionBean;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.discover.topic.view.TopicContentActivity;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.kidknowledge.widgets.ChooseStatePopupWindow;
import com.ximalaya.kidknowledge.widgets.PopWindowUtil;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;

/**
 * 我的收藏
 */
public class MineCollectBookFragment extends BaseTabFragment implements View.OnClickListener, CollectionContract.View2, OnItemClickListener, RefreshMoreListener, OnRefreshListener {
    /**
     * Rows received since the last reset. A value of 0 marks the next showCollections result as a
     * first page that replaces the list instead of appending to it.
     */
    private int loadedCount;
    /**
     * Set by refresh and cleared by showCollections. The list reads it through isLoading.
     */
    private boolean loading;
    private List<CollectionBean.DataListBean> items;
    private RefreshAdapter adapter;
    private TextView statusText;
    private TextView countText;
    private RefreshRecycleView recyclerView;
    CollectionContract.Presenter presenter;
    FrameLayout contentFrame;
    ChooseStatePopupWindow emptyView;
    private ImageView statusImage;
    PopWindowUtil cancelPopup;
    /**
     * Row picked through the binder's click path. onCancelled removes this index, so it must still
     * point at that row when the cancel result arrives.
     */
    private int clickedPosition = 0;
    private SwipeToLoadLayout swipeLayout;
    PopupWindow sortPopup;
    /**
     * Read from the arguments in onCreateView. Only 1 and 2 are tested by value, so any other
     * value is treated as topics.
     */
    int type = 0;//课程:1;书籍:2;专题:3
    /**
     * Total reported by the last load. It is decremented locally on each cancel so the header
     * count stays current without a reload.
     */
    private int totalCount = 0;
    /**
     * Time of the last accepted refresh, used to drop refresh calls that come within 2000 ms of
     * it.
     */
    private long lastRefreshTime = 0;

    @Override
    public void setPresenter(CollectionContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    static final View inflateFragmentView(MineCollectBookFragment fragment, LayoutInflater inflater, int layoutId,
                                          ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    static final View inflatePopupView(MineCollectBookFragment fragment, LayoutInflater inflater, int layoutId,
                                       ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_collect_tab, container, false);
        contentFrame = view.findViewById(R.id.content_frame);
        countText = view.findViewById(R.id.tv_count);
        statusText = view.findViewById(R.id.tv_status);
        recyclerView = view.findViewById(R.id.recycleview);
        statusImage = view.findViewById(R.id.tv_status_image);
        statusText.setOnClickListener(this);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);

        // Defaults to 1 (courses) when the bundle has no "type". getArguments() must be non-null,
        // and the hosting activity supplies a bundle for each tab.
        type = getArguments().getInt("type", 1);

        emptyView = new ChooseStatePopupWindow(getActivity(), null);
        // The book tab hides the sort label and its arrow, so the sort popup cannot be opened
        // there.
        if (type == 2){
            statusText.setVisibility(View.GONE);
            statusImage.setVisibility(View.GONE);
        }
        // The new presenter is not stored here. The presenter field is only assigned via
        // setPresenter/attachPresenter, so the next line depends on that call having happened
        // during construction.
        new CollectionPresenter(this);
        presenter.setCollectType(type);
        items = new ArrayList<>();
        adapter = new RefreshAdapter();
        adapter.setItems(items);
        // Binder-level click: maps the row to the id that matches its item type (courseId for 1,
        // bookId for 2, listId for 13) and offers to cancel the collection. Other item types pass
        // id 0.
        CollectionViewBinder viewBinder = new CollectionViewBinder(getActivity(), type) {
            @Override
            void onItemClick(int position) {
                if (position < 0) return;
                long bookId = 0;
                if (items.get(position).getType() == 1){
                    bookId = items.get(position).getItem().getCourseId();
                }else if (items.get(position).getType() == 2){
                    bookId = items.get(position).getItem().getBookId();
                }else if (items.get(position).getType() == 13){
                    //专题
                    bookId = items.get(position).getItem().getListId();
                }

                 // Remembered for onCancelled, which removes this index.
                 clickedPosition = position;
                 showCancelPopup(bookId,items.get(position).getType());
            }
        };
        viewBinder.setOnItemClickListener(this);
        adapter.register(CollectionBean.DataListBean.class, viewBinder);

        // The RefreshRecycleView reads rows and footer state from the adapter and gets this
        // fragment as its more-data listener (loadMore, isLoading).
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setIGetData(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIRefreshMoreData(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initial load. loadedCount is still 0, so the first result fills the list rather than
        // appending to it.
        presenter.start();
    }

    private void showCancelPopup(final long bookId, final int type){
        // A new popup is built per click so onConfirm captures this row's id and type.
        cancelPopup = new PopWindowUtil(getActivity(),R.layout.layout_cancel){
            @Override
            public void onConfirm() {
                presenter.cancelCollect(bookId,type);
            }
        };
        cancelPopup.showAtLocation(contentFrame,Gravity.BOTTOM,0,0);
    }



    @Override
    public int getContentFrameLayout() {
        return R.id.content_frame;
    }

    @Override
    public void onClick(View v) {
        // Only the sort label is registered with this listener.
        if (v.getId() == R.id.tv_status) {
            showSortPopup();
        }
    }

    @Override
    public void showCollections(List<CollectionBean.DataListBean> lists, int total) {
        loading = false;
        totalCount = total;
        if (type == 1) {
            countText.setText("共 " + total + " 个课程");
        }
        else if (type == 2) {
            countText.setText("共 " + total + " 个书籍");
        }else{
            countText.setText("共 " + total + " 个专题");
        }
        // First page after creation or refresh. An empty or null page shows the empty state and
        // leaves items untouched.
        if (loadedCount == 0) {
            if (lists == null || lists.size()==0) {
                showEmptyState();
            }
            else {
                items.clear();
                items.addAll(lists);
                loadedCount = lists.size();
                // Footer choice: with a total of 25 and 10 rows loaded, 25 > 10 picks footer 1010;
                // with a total of 10 it picks 1021.
                if (total > loadedCount) {
                    recyclerView.addFooter(1010);
                } else {
                    recyclerView.addFooter(1021);
                }
                adapter.notifyDataSetChanged();
            }

            swipeLayout.setRefreshing(false);
        }
        else {
            // Later pages are inserted before the current last entry, so that entry stays at the
            // end; for example, with 11 entries the new rows start at index 10. If more remain,
            // showEndFooter is called; otherwise, and for an empty or null page, showErrorFooter.
            if (lists != null && lists.size()!=0) {
                items.addAll(items.size() - 1, lists);
                loadedCount+= lists.size();
                if (total > loadedCount) {
                    recyclerView.showEndFooter();
                } else {
                    recyclerView.showErrorFooter();
                }
            }
            else {
                if(lists==null) {
                    recyclerView.showErrorFooter();
                }else{
                    recyclerView.showErrorFooter();

                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    private void showEmptyState() {
        // Type 3 and any other value fall through to the topic message.
        if (type ==1){
            showError(22, -1, "您还没有添加课程", null);
        }else if (type == 2){
            showError(22, -1, "您还没有添加书籍", null);
        }else{
            showError(22, -1, "您还没有添加专题", null);
        }
    }

    @Override
    public void onCancelled() {
        // Removal is by index, so clickedPosition must still match the confirmed row. With one
        // entry or none left, the tab counts as empty.
        items.remove(clickedPosition);
        adapter.notifyItemRemoved(clickedPosition);
        if(items.size()<=1){
            showEmptyState();
        }
        totalCount--;
        if (type == 1) {
            countText.setText("共 " + totalCount + " 个课程");
        }
        else if (type == 2) {
        countText.setText("共 " + totalCount + " 个书籍");
        }else{
            countText.setText("共 " + totalCount + " 个专题");
        }
        // Refill after deletions: when exactly 10 entries remain and totalCount is still above 9,
        // loadMore asks for more starting at offset 9.
        if (items.size() == 10 && totalCount>9) {
            loadMore();
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    public void attachPresenter(CollectionContract.Presenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void refresh() {
        // Debounce: a call 1500 ms after the last accepted one is ignored, while a call after 2500
        // ms reloads.
        if (System.currentTimeMillis()-lastRefreshTime>2000) {
            lastRefreshTime = System.currentTimeMillis();
            // Resetting loadedCount makes the next showCollections replace the list.
            loadedCount = 0;
            loading = true;
            presenter.start();
        }
    }

    @Override
    public void loadMore() {
        // The offset is the entry count without the last entry; with 21 entries the request starts
        // at 20. loading is not set here.
        presenter.loadCollections(items.size()-1);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position<0) return;
        if(type == 1){
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("bily://course_album"));
            intent.putExtra("courseId", items.get(position).getItem().getCourseId());
            getActivity().startActivity(intent);
        }else if(type == 2){
                // In the book tab, course-type rows open the course page, and every other row goes
                // through the book-detail check.
                if (items.get(position).getType() == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("bily://course_album"));
                    intent.putExtra("courseId", items.get(position).getItem().getCourseId());
                    getActivity().startActivity(intent);
                }else {
                    // The detail request is asynchronous; the callback uses the row captured
                    // here when it returns.
                    if (items ==null || items.size()<=position || items.get(position).getItem()==null) return;
                    final CollectionBean.DataListBean clickedItem = items.get(position);
                    PermissionHelper.loadBookDetail(clickedItem.getItem().getBookId(), new PermissionHelper.BookDetailCallback() {
                        @Override
                        public void onCallBack(BookDetailBean bookDetail) {
                            // Drops the result when the detail or its auth info is missing, or
                            // when the fragment has left its activity while the request ran.
                            if (bookDetail ==null || bookDetail.data ==null || bookDetail.data.getAuthInfo() ==null ) return;
                            if (getActivity() == null) return;
                            // Audio detail opens only if VipTools.checkAuthForBook accepts the
                            // book. The extras come from the row captured before the request, not
                            // from the current list.
                            if (VipTools.checkAuthForBook(MineCollectBookFragment.this.getActivity(),bookDetail.data)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("bily://audio_detail"));
                                intent.putExtra("from", 1003);
                                intent.putExtra("audioType", 1001);
                                intent.putExtra("title", clickedItem.getItem().getTitle());
                                intent.putExtra("bookId", clickedItem.getItem().getBookId());
                                intent.putExtra("totalCount", 1);
                                intent.putExtra("KEY_IS_FROM_ROUTER", true);
                                getActivity().startActivity(intent);
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
        }else{
            //专题进内容页
            getActivity().startActivity(new Intent(getActivity(), TopicContentActivity.class).putExtra("ARGUMENT_KEY_TOPIC_ID",items.get(position).getItem().getListId()));
        }
    }

@SuppressLint("InflateParams")
    private void showSortPopup() {
        // Built once and reused, so the highlighted button color persists between openings.
        if (sortPopup == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_popup, null, false);
            final TextView recentButton = view.findViewById(R.id.btn_xixi);
            final TextView latestButton = view.findViewById(R.id.btn_hehe);
            sortPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            sortPopup.setTouchable(true);
            sortPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });
            // A background drawable is needed for outside touches to dismiss a PopupWindow on
            // older platforms. Transparent keeps the layout's own look.
            sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            recentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusImage.setImageResource(R.drawable.down);
                    statusText.setText("最近更新");
                    recentButton.setTextColor(getActivity().getResources().getColor(R.color.color_0084FF));
                    latestButton.setTextColor(getActivity().getResources().getColor(R.color.color_191F25));
                    // Order 2 is for 最近更新 and 1 for 最新收藏. refresh then reloads from offset 0, but
                    // under its 2-second debounce, so a second choice made quickly changes the
                    // order without reloading.
                    presenter.setPageNum(2);
                    refresh();
                    sortPopup.dismiss();
                }
            });
            latestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusText.setText("最新收藏");
                    statusImage.setImageResource(R.drawable.down);
                    latestButton.setTextColor(getActivity().getResources().getColor(R.color.color_0084FF));
                    recentButton.setTextColor(getActivity().getResources().getColor(R.color.color_191F25));
                    presenter.setPageNum(1);
                    refresh();
                    sortPopup.dismiss();
                }
            });
        }
        // The arrow shows the folded icon while the popup is open, and each button sets it back to
        // down.
        statusImage.setImageResource(R.drawable.set_fold);
        sortPopup.showAsDropDown(statusText, 50, 0);
    }

    @Override
    public void onRefresh() {

    }


}
