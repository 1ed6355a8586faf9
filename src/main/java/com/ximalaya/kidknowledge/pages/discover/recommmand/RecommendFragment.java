/*
 * Shows a scrollable recommendation feed built from one flat list of mixed objects, where each
 * object's class picks the view binder that draws it. The presenter hands module data to the show*
 * callbacks, which only store it in fields; hideLoading then runs refreshItems, which clears the
 * list and rebuilds it in a fixed order from those fields and from the presenter's own beans
 * before notifying the adapter. Click handlers map adapter positions back into the same list to
 * open detail screens, deep links or playback, and record tracking events. A local broadcast
 * receiver and the visibility hint restart or reload the presenter.
 */
package com.ximalaya.kidknowledge.pages.discover.recommmand;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.ListSlides.ListSlidesBean;
import com.ximalaya.kidknowledge.bean.advertise.AdvertiseBean;
import com.ximalaya.kidknowledge.bean.advertise.AdvertiseListBean;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.course.RecommendCourseBean;
import com.ximalaya.kidknowledge.bean.module.NewTaskNotificationBean;
import com.ximalaya.kidknowledge.bean.module.book.BookModuleBean;
import com.ximalaya.kidknowledge.bean.module.book.ListBookModule;
import com.ximalaya.kidknowledge.bean.module.classmoudle.ClassContentBean;
import com.ximalaya.kidknowledge.bean.module.classmoudle.ClassModuleBaseBean;
import com.ximalaya.kidknowledge.bean.module.course.ListCourseModule;
import com.ximalaya.kidknowledge.bean.module.freecourse.FreeCourseModuleBean;
import com.ximalaya.kidknowledge.bean.module.party.PartyBaseBean;
import com.ximalaya.kidknowledge.bean.module.party.PartyDataBean;
import com.ximalaya.kidknowledge.bean.module.special.RecBean;
import com.ximalaya.kidknowledge.bean.module.special.RecLinkBean;
import com.ximalaya.kidknowledge.bean.module.youxiang.YouxiangBaseBean;
import com.ximalaya.kidknowledge.bean.module.youxiang.YouxiangDataBean;
import com.ximalaya.kidknowledge.bean.recommend.Specials;
import com.ximalaya.kidknowledge.bean.recommend.StaticNavigations;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.binder.CategoryItemViewBinder;
import com.ximalaya.kidknowledge.pages.common.binder.NavigationBinder;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.common.binder.SpecialsBinder;
import com.ximalaya.kidknowledge.pages.common.model.PageItem;
import com.ximalaya.kidknowledge.pages.course.banner.BannerViewBinder;
import com.ximalaya.kidknowledge.pages.discover.LoadablePage;
import com.ximalaya.kidknowledge.pages.discover.adapter.AdvertiseViewBinder;
import com.ximalaya.kidknowledge.pages.discover.adapter.DiscoverBookListLinearViewBinder;
import com.ximalaya.kidknowledge.pages.discover.book.fragment.BookListViewBinder;
import com.ximalaya.kidknowledge.pages.discover.classes.classlist.ClassListActivity;
import com.ximalaya.kidknowledge.pages.discover.free.FreeCoursePageActivity;
import com.ximalaya.kidknowledge.pages.discover.party.PartyActivity;
import com.ximalaya.kidknowledge.pages.discover.topic.view.TopicContentActivity;
import com.ximalaya.kidknowledge.pages.discover.topic.view.TopicListActivity;
import com.ximalaya.kidknowledge.pages.discover.youxiang.YouxiangActivity;
import com.ximalaya.kidknowledge.pages.train.TaskActivity;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.utils.NetworkToastHelper;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnLoadMoreListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

@Route(paths = "recommend")
public class RecommendFragment extends BaseTabFragment implements RecommendContract.RecommendView, RefreshMoreListener, OnLoadMoreListener, OnRefreshListener {

    public final static String recommendRoute = "recommend";

    /**
     * List view created in onCreateView; the adapter, the paging callbacks and this fragment as
     * the source of more data are all wired to it there.
     */
    private RefreshRecycleView recycleView;

    /**
     * The fields from here to staticNavigations are set by the show* callbacks and read back by
     * refreshItems. A null or empty value leaves that module out of the next rebuild.
     */
    public ListSlidesBean slides;

    public AdvertiseListBean advertiseList;

    public ListCourseModule courseModule;

    public ListBookModule bookModule;

    public FreeCourseModuleBean freeCourseModule;

    public RecBean recModule;

    public Specials specials;

    /**
     * Stays null until getStaticNavigations first creates it for an enterprise user.
     */
    @Nullable
    public StaticNavigations staticNavigations;

    /**
     * Backing list shared with the adapter through setItems, so any change here is what the
     * adapter shows once it is notified. Click handlers read rows from it by adapter position.
     */
    private List<Object> items;
    private RefreshAdapter adapter;
    private RecommendPresenter presenter;
    /**
     * Page size sent to the presenter on every loadMore call.
     */
    private final static int pageSize=10;

    /**
     * Set to true by refresh before the presenter starts loading. setLoading compares against it,
     * and hasMore returns it to the list view.
     */
    private boolean refreshing;

    private SwipeToLoadLayout refreshLayout;

    /**
     * Optional outer page that is also asked to reload whenever refresh runs.
     */
    private LoadablePage discoverListener;

    /**
     * Creates the navigation row lazily and caches it, so addEnterpriseTip always adds the same
     * non-null instance on every rebuild.
     */
    @NonNull
    private StaticNavigations getStaticNavigations() {
        if (staticNavigations == null) {
            staticNavigations = new StaticNavigations();
        }

        return staticNavigations;
    }

    public void setDiscoverListener(@NonNull LoadablePage discoverListener) {
        this.discoverListener = discoverListener;
    }

    /**
     * Only broadcasts with this action reach the receiver below.
     */
    @NonNull
    private final IntentFilter receiverFilter = new IntentFilter("action.recivemessage");

    /**
     * On any matching local broadcast the presenter runs start again. The presenter is created in
     * onCreateView, so the receiver relies on a view having been built first.
     */
    @NonNull
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.start();
        }
    };

    /**
     * Skips registration when the fragment has no context. It is called from onAttach and again
     * each time the tab becomes visible.
     */
    private void registerReceiver() {
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, receiverFilter);
        }
    }

    /**
     * Called from onDetach, onDestroy and whenever the tab is hidden, so the receiver only hears
     * broadcasts while the fragment is attached and visible.
     */
    private void unregisterReceiver() {
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registerReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver();
    }

    /**
     * requireNonNull throws at once on a null topic. A detached fragment returns before any
     * tracking, so an event is only recorded when the screen can really be opened.
     */
    private void openTopicContent(@NonNull Specials.Special special) {
        Objects.requireNonNull(special);

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        SimpleTrackHelper.Companion.getInstance().recordRecommendTopic();
        activity.startActivity(new Intent(activity, TopicContentActivity.class)
                .putExtra("ARGUMENT_KEY_TOPIC_ID", special.getId()));
    }

    static final View inflateView(RecommendFragment fragment, LayoutInflater inflater, int resource, ViewGroup root,
            boolean attachToRoot, org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view, the presenter, the shared list and the adapter together. Each register
        // call ties one row class to its binder, and a class with no binder here has no view to be
        // drawn with.
        View inflate = inflater.inflate(R.layout.fragment_recommend, container, false);
        recycleView= inflate.findViewById(R.id.recycle_view);
        refreshLayout= inflate.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // The presenter receives this fragment twice, once as the view interface and once in a
        // second role. The presenter does not exist until a view has been created.
        presenter=new RecommendPresenter(this,this);
        items=new ArrayList<>();
        adapter=new RefreshAdapter();

        adapter.setItems(items);
        adapter.register(ListSlidesBean.class, new BannerViewBinder()); //banner
        adapter.register(PageItem.class, new CategoryItemViewBinder(getContext()));
        // The navigation binder takes its host activity from this fragment rather than from a
        // constructor argument.
        adapter.register(StaticNavigations.class, new NavigationBinder(){
            @Override
            @NotNull
            public Activity getActivity() {
                Activity result = RecommendFragment.this.getActivity();
                assert result != null;
                return result;
            }
        });
        adapter.register(Specials.class, new SpecialsBinder(){

            // The "show all" action for topics records the topic event, then opens the full topic
            // list. It does nothing if the fragment is detached. Returning null stands for
            // Kotlin's Unit result.
            @Override
            @NotNull
            public Function0<Unit> getShowAllListener() {
                return new Function0<Unit>() {
                    @Override
                    public Unit invoke() {

                        FragmentActivity activity = getActivity();
                        if (activity == null) return null;

                        SimpleTrackHelper.Companion.getInstance().recordRecommendTopic();
                        activity.startActivity(new Intent(activity, TopicListActivity.class));
                        return null;
                    }
                };
            }

            @Override
            @NonNull
            public Function2<View, Specials.Special, Unit> getItemClickListener() {
                // Tapping one topic passes it to openTopicContent, which handles the detached
                // case.
                return new Function2<View, Specials.Special, Unit>() {
                    @Override
                    public Unit invoke(@NonNull View view, @NonNull Specials.Special special) {
                        openTopicContent(special);
                        return null;
                    }
                };
            }

        });
        //新特推荐
        DiscoverCourseViewBinder qxtCourseListViewBinder = new DiscoverCourseViewBinder(getActivity());
        // The clicked position is looked up in the shared list. Only RecommendCourseBean rows
        // react, opening the course first and then recording the click for whichever module
        // produced the row.
        qxtCourseListViewBinder.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {

                Object object = items.get(position);
                if (object instanceof RecommendCourseBean) {
                    RecommendCourseBean bean = (RecommendCourseBean) object;
                    openCourseAlbum(bean);
                    trackCourseClick(bean);
                }
            }

        });
        adapter.register(RecommendCourseBean.class, qxtCourseListViewBinder); //课程列表

        //任务托盘
        TaskNotificationAdapter taskAdapter = new TaskNotificationAdapter();
        // Choosing a task count sends a mark-read request on the io scheduler. Success and failure
        // both call refresh on the main thread. The task screen is opened at once, without waiting
        // for the request to finish.
        taskAdapter.setListener(new TaskNotificationAdapter.OnTaskClickListener() {
            @Override
            public void onTaskNumberSelected(int number) {
                Activity activity = getActivity();
                if (null == activity) {
                    return;
                }

                QxtRetrofitManager.Companion.getInstance().getServerApi()
                        .markTasksRead().observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject jsonObject) throws Exception {
                                refresh();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                refresh();
                            }
                        });


                activity.startActivity(new Intent(activity, TaskActivity.class));
            }
        });
        adapter.register(NewTaskNotificationBean.class, taskAdapter);

        adapter.register(AdvertiseBean.class, new AdvertiseViewBinder(getActivity())); //广告位

        adapter.register(RecLinkBean.class, new DiscoverRecViewBinder((getActivity())));

        adapter.register(BookModuleBean.class, new DiscoverBookListLinearViewBinder(getActivity()));

        BookListViewBinder bookListBinder = new BookListViewBinder(getActivity());
        // A book tap gathers a play queue from the shared list, starts an audio detail deep link
        // and hands the queue to PlaybackHelper.
        bookListBinder.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {

                Object object = items.get(position);
                if (object instanceof BookBean) {
                    BookBean bean = (BookBean) object;
                    int itemCount = items.size();

                    ArrayList<BookBean> bookBeanForPlays = new ArrayList<>();

                    // Walks the list backwards from its last element. BookBean rows are collected,
                    // RecommendCourseBean rows are skipped, and the first row of any other type
                    // stops the walk. For a list ending [PageItem, Book A, Course C, Book B], the
                    // walk yields B, skips C, yields A and then stops at PageItem. The queue
                    // therefore comes from the trailing run of the list, not from the rows around
                    // the clicked one.
                    for (int index = 1; index <= itemCount; index++) {
                        Object item = items.get(items.size() - index);
                        if (item instanceof BookBean) {
                            bookBeanForPlays.add(((BookBean) item));
                        } else if (!(item instanceof RecommendCourseBean)) {
                            break;
                        }
                    }

                    int bookCount = bookBeanForPlays.size();
                    ArrayList<BookBean> bookBeans = new ArrayList<>(bookCount);

                    // Reverses the backward collection back into display order, turning [B, A]
                    // into [A, B].
                    for (int index = bookCount - 1; index >= 0; index--) {
                            bookBeans.add(bookBeanForPlays.get(index));
                    }

                    Uri uri = Uri.parse("bily://audio_detail");
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    intent.putExtra("from", 1003);
                    intent.putExtra("audioType",1001);
                    intent.putExtra("title",bean.title);
                    intent.putExtra("bookId",bean.bookId);
                    // totalCount is the queue size after reversal, which is the count the player
                    // receives with the list.
                    intent.putExtra("totalCount", bookCount);

                    // The start index is the clicked book's position within the queue, not its
                    // adapter position.
                    int bookIndex = findBookIndex(bean, bookBeans);
                    PlaybackHelper.playBooks(getActivity(), intent, bookBeans, bookIndex);
                }
            }

        });

        adapter.register(BookBean.class, bookListBinder); //书籍列表

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(mLinearLayoutManager);
        // The adapter supplies data and footer updates, and this fragment supplies loadMore and
        // hasMore.
        recycleView.setIGetData(adapter);
        recycleView.setIUpdateFooter(adapter);
        recycleView.setIRefreshMoreData(this);
        return inflate;
    }

    /**
     * Finds the first queue entry whose bookId matches. If none matches, it returns 0 so playback
     * starts at the head of the queue.
     */
    private int findBookIndex(BookBean bean, List<BookBean> bookBeans) {
        int size = bookBeans.size();
        for (int i = 0; i < size; i++) {
            if (bean.bookId == bookBeans.get(i).bookId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Tells modules apart only by the moduleName stamped on each row while the list was built. The
     * checks run in order against course, free course and party titles, and the first equal title
     * picks the event. A row whose name matches none of these titles, such as a youxiang or class
     * row, records nothing.
     */
    private void trackCourseClick(@NonNull RecommendCourseBean bean) {
        PartyBaseBean partyBean = presenter.getPartyBean();

        if (courseModule != null && courseModule.data != null && courseModule.data.title != null
            && bean.moduleName != null && bean.moduleName.equals(courseModule.data.title)) {

            SimpleTrackHelper.Companion.getInstance().recordClickMasterItem();

        } else if (freeCourseModule != null && freeCourseModule.data != null && freeCourseModule.data.title != null
            && bean.moduleName != null && bean.moduleName.equals(freeCourseModule.data.title)) {

            SimpleTrackHelper.Companion.getInstance().recordClickFreeArea();

        } else if (partyBean != null && partyBean.getData() != null && partyBean.getData().getTitle() != null
            && bean.moduleName != null && bean.moduleName.equals(partyBean.getData().getTitle())) {

            SimpleTrackHelper.Companion.getInstance().recordPartyStudy();
        }
    }

    /**
     * 进入课程详情
     */
    private void openCourseAlbum(@NonNull CourseBean recommendCourseBean){
        // Opens the course detail through a deep link that carries only the course id.
        Uri uri = Uri.parse("bily://course_album");
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        intent.putExtra("courseId", recommendCourseBean.courseId);
        getActivity().startActivity(intent);
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }

    /**
     * Starts the presenter once the activity exists. By then onCreateView has already created it.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter.start();
    }

    /**
     * Raising the flag first makes the presenter's later setLoading(true) return early, so the
     * swipe spinner is not forced on again. Its setLoading(false) still goes through and notifies
     * the adapter.
     */
    @Override
    public void refresh() {
        refreshing=true;
        presenter.refresh();

        if (discoverListener != null) {
            discoverListener.loadData();
        }
    }

    /**
     * Ignores repeated calls with the current state. When loading ends it calls
     * notifyDataSetChanged so rows appended during the load become visible.
     */
    @Override
    public void setLoading(boolean loading) {
        if(refreshing==loading)
            return;
        refreshing=loading;
        refreshLayout.setRefreshing(loading);
        if(!loading) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the refreshing flag to the list view as its "more data" answer.
     */
    @Override
    public boolean hasMore() {
        return refreshing;
    }

    /**
     * Stores the value only. Nothing appears on screen until refreshItems runs from hideLoading.
     */
    @Override
    public void showSlides(ListSlidesBean slidesBean) {
        this.slides=slidesBean;
    }

    @Override
    public void showAdvertise(AdvertiseListBean advertiseListBean) {
        this.advertiseList=advertiseListBean;
    }

    @Override
    public void showBooks(ListBookModule books) {
        this.bookModule=books;
    }

    @Override
    public void showSpecials(@Nullable Specials specials) {
        this.specials = specials;
    }

    @Override
    public void showCourses(ListCourseModule course) {
        this.courseModule=course;
    }

    /**
     * Casts to the concrete presenter because the fragment calls methods that are not on the
     * contract, such as getPartyBean and loadPage.
     */
    @Override
    public void setPresenter(RecommendContract.RecommendPresenter presenter) {
        this.presenter=(RecommendPresenter)presenter;
    }

    /**
     * Rebuilds the list before the base class hides its loading state, so the content is ready
     * when the loader goes away.
     */
    @Override
    public void hideLoading() {
        refreshItems();
        super.hideLoading();
    }

    /**
     * Fixed row order: banner and optional navigation, task tray, advertisement, youxiang, topics,
     * free courses, books, courses, party and then recommended links. Clearing first keeps a
     * rebuild from duplicating rows.
     */
    private void refreshItems() {
        items.clear();
        updateSlides(slides);

        // Placed here so the task tray row comes right after the banner block and before the
        // advertisement.
        finishRefresh();

        updateAdvertise(advertiseList);
        addYouxiangItems(presenter.getYouxiangBean());
        addSpecialsItems(specials);
        updateFreeCourses(freeCourseModule);
        updateBooks(bookModule);
        updateCourses(courseModule);
        addPartyItems(presenter.getPartyBean());
        updateRecommend(recModule);
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops the topic block both when it is null and when its value list is empty, so a header
     * with no topics is never shown.
     */
    private void addSpecialsItems(@Nullable Specials specials) {
        if (specials == null) return;
        if (specials.getValue().isEmpty()) return;

        items.add(specials);
    }

    /**
     * Skips the whole block for a null bean, null data, or a null or empty course list. A missing
     * title becomes an empty string, so trackCourseClick can still compare it safely.
     */
    private void addPartyItems(@Nullable PartyBaseBean partyBeann) {
        if(null == partyBeann)
            return;
        PartyDataBean data = partyBeann.getData();
        if(null == data)
            return;

        List<RecommendCourseBean> partyData = data.getData();
        if(null == partyData || partyData.isEmpty())
            return;

        int size = partyData.size();

        String categoryTitle = data.getTitle();
        if(null == categoryTitle){
            categoryTitle = "";
        }
        boolean hasMore = data.getHasMore();
        String text = hasMore?"":"";
        View.OnClickListener onClickListener = null;
        // The header gets a click handler only when the server reports more entries. Otherwise the
        // action has no listener.
        if(hasMore){
            final String title = categoryTitle;
            onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }



                    // Records the party event before opening the party screen, which is given the
                    // module title.
                    SimpleTrackHelper.Companion.getInstance().recordPartyStudy();

                    startActivity(new Intent(context, PartyActivity.class)
                            .putExtra("ACTIVITY_TITLE_INTENT_KEY", title));
                }

            };
        }

        items.add(new PageItem(categoryTitle, new PageItem.Action(text,onClickListener)));

        // Stamps each bean with its position inside the module and with the module title.
        // trackCourseClick later matches on that title, and the beans are then appended after the
        // header.
        for (int a = 0; a < size; a++) {
            RecommendCourseBean recommendCourseBean = partyData.get(a);
            recommendCourseBean.index = a;
            recommendCourseBean.moduleName = categoryTitle;
        }
        items.addAll(partyData);
    }

    /**
     * Follows the same steps as addPartyItems, except that only a null list is rejected. An empty
     * list still adds the header row with no courses under it.
     */
    private void addYouxiangItems(@Nullable YouxiangBaseBean youxiangBean) {

        if(null == youxiangBean)
            return;
        YouxiangDataBean data = youxiangBean.getData();
        if(null == data)
            return;

        List<RecommendCourseBean> youxiangData = data.getData();
        if(null == youxiangData )
            return;

        int size = youxiangData.size();

        String categoryTitle = data.getTitle();
        if(null == categoryTitle){
            categoryTitle = "";
        }
        boolean hasMore = data.getHasMore();
        String text = hasMore?"":"";
        View.OnClickListener onClickListener = null;
        // The "more" handler opens the youxiang screen with the module title and records no
        // tracking event.
        if(hasMore){
            final String title = categoryTitle;
            onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }

                    Intent intent = new Intent(context, YouxiangActivity.class);
                    intent.putExtra("YOU_XIANG_MODULE_NAME",title);
                    startActivity(intent);
                }

            };
        }

        items.add(new PageItem(categoryTitle, new PageItem.Action(text,onClickListener)));

        for (int a = 0; a < size; a++) {
            RecommendCourseBean recommendCourseBean = youxiangData.get(a);
            recommendCourseBean.index = a;
            recommendCourseBean.moduleName = categoryTitle;
        }
        items.addAll(youxiangData);

    }


    /**
     * Unlike the other modules, this method appends straight to the current list instead of
     * storing a field. refreshItems clears the list first, so these rows only last until the next
     * rebuild.
     */
    @Override
    public void showClass(ClassModuleBaseBean classBase) {

        if(null == classBase || classBase.getData() == null|| classBase.getData().getData() ==null || classBase.getData().getData().getContents() ==null){
            return;
        }

        String moduleName = classBase.getData().getTitle();
        if(null == moduleName){
            moduleName = "";
        }


        // The class header always gets a handler that opens the class list, whatever the content
        // count.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                startActivity(new Intent(context, ClassListActivity.class));

            }

        };

        items.add(new PageItem(moduleName, new PageItem.Action("", onClickListener)));

        // Only ClassContentBean entries produce rows, and their inner item is added whatever its
        // type. Only RecommendCourseBean items get a name and index. The index is the position in
        // contents, skipped entries included, so [class, other, class] gives indices 0 and 2.
        List<Object> contents = classBase.getData().getData().getContents();
        int size = contents.size();
        for (int i = 0; i < size; i++) {
            Object classObject = contents.get(i);
            if (classObject instanceof ClassContentBean) {
                Object item = ((ClassContentBean) classObject).getItem();
                if (item instanceof RecommendCourseBean) {
                    ((RecommendCourseBean) item).moduleName = moduleName;
                    ((RecommendCourseBean) item).index = i;
                }
                items.add(item);
            }
        }
    }

    /**
     * Appends every recommended link as its own row, with no header.
     */
    @Override
    public void updateRecommend(RecBean recommend) {
        if (null != recommend && recommend.data != null && recommend.data.size() > 0) {
            items.addAll(recommend.data);
        }
    }

    /**
     * Needs a non-empty list whose first element is non-null. The header opens the free course
     * screen with the module title and records the free-area event.
     */
    @Override
    public void updateFreeCourses(FreeCourseModuleBean freeCourse) {
        if (null != freeCourse && freeCourse.data != null && freeCourse.data.data != null && freeCourse.data.data.size() > 0 && freeCourse.data.data.get(0) != null) {
            String moduleName = freeCourse.data.title;
            if(null == moduleName){
                moduleName = "";
            }
            final String finalModuleName = moduleName;

            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }

                    SimpleTrackHelper.Companion.getInstance().recordClickFreeArea();

                    Intent intent = new Intent(context, FreeCoursePageActivity.class);
                    intent.putExtra("FREE_COURSE_MODULE_NAME", finalModuleName);
                    startActivity(intent);
                }

            };

            items.add(new PageItem(moduleName, new PageItem.Action("", onClickListener)));
            // Fills rows from the freeCourseModule field, not from the argument. In refreshItems
            // both are the same object.
            addFreeCourseItems(moduleName);
        }
    }

    /**
     * Adds a header with no action, then the module's data as one row. That row again comes from
     * the bookModule field.
     */
    @Override
    public void updateBooks(ListBookModule module) {
        if (null != module && module.data != null && module.data.data != null && module.data.data.size() > 0) {
            String moduleName = module.data.title;
            if(null == moduleName){
                moduleName = "";
            }
            items.add(new PageItem(moduleName));
            addBookModuleItems();
        }

    }

    /**
     * The advertisement data becomes a single row whenever it is non-null.
     */
    @Override
    public void updateAdvertise(AdvertiseListBean advertiseListBean) {
        if (null != advertiseListBean && advertiseListBean.data != null) {
            items.add(advertiseListBean.data);
        }
    }

    /**
     * Needs a non-empty course list, then adds a header with no action followed by one row per
     * course.
     */
    @Override
    public void updateCourses(ListCourseModule course) {
        if (null != course && course.data != null && course.data.data != null && course.data.data.size() > 0) {
            String moduleName = course.data.title;
            if(null == moduleName){
                moduleName = "";
            }
            items.add(new PageItem(moduleName));
            addCourseItems(moduleName);
        }
    }

    /**
     * The task tray is shown only while the presenter holds a notification with a count above
     * zero.
     */
    @Override
    public void finishRefresh() {
        if (presenter != null && presenter.taskNotification != null && presenter.taskNotification.getTaskCount() > 0) {
            items.add(presenter.taskNotification);
        }
    }




    /**
     * The banner is added only when it has at least one slide. The enterprise navigation row
     * depends on it and so is never shown without a banner.
     */
    @Override
    public void updateSlides(ListSlidesBean slidesBean) {
        if (null != slidesBean && slidesBean.data != null && slidesBean.data.size() > 0) {
            items.add(slidesBean);
            addEnterpriseTip();
        }
    }

    /**
     * A user counts as an enterprise user only when every link from the account service to the
     * user info is present and enterpriseId is above zero. Any null along the way hides the
     * navigation row.
     */
    private void addEnterpriseTip() {

        AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService(ServiceKeys.accountKey);
        Account account = accountDelegate != null ? accountDelegate.getCurrentAccount() : null;
        UserInfo userInfo = account != null ? account.getUserInfo() : null;
        boolean belongEnterpriseUser = userInfo != null && userInfo.enterpriseId > 0;

        if (belongEnterpriseUser) {
            items.add(getStaticNavigations());
        }
    }

    /**
     * Reads this.freeCourseModule and expects it and its data to be non-null, which
     * updateFreeCourses has already checked. A null result from toCourse adds nothing.
     */
    private void addFreeCourseItems(String moduleName) {
        final FreeCourseModuleBean courseModule = this.freeCourseModule;
        List<RecommendCourseBean> course = courseModule.data.toCourse();
        if(null == course)
            return;
        int size = course.size();
        for (int a = 0; a < size; a++) {
            RecommendCourseBean recommendCourseBean = course.get(a);
            recommendCourseBean.moduleName = moduleName;
            recommendCourseBean.index = a;
            items.add(recommendCourseBean);
        }
    }

    /**
     * Adds the book module's data as one row, which the BookModuleBean binder then draws.
     */
    private void addBookModuleItems() {

        items.add(bookModule.data);

    }

    /**
     * Stamps each course with the module title and its position in the module, then appends it,
     * using the courseModule field that updateCourses has already checked.
     */
    private void addCourseItems(String moduleName) {

        List<RecommendCourseBean> course = this.courseModule.data.data;
        int size = course.size();
        for (int a = 0; a < size; a++) {
            RecommendCourseBean recommendCourseBean = course.get(a);
            recommendCourseBean.moduleName = moduleName;
            recommendCourseBean.index = a;
            items.add(recommendCourseBean);
        }
    }


    /**
     * The swipe layout's refresh callback does no work in this class.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onRelease() {
    }

    /**
     * Asks the presenter for the next page using the fixed page size.
     */
    @Override
    public void loadMore() {
        presenter.loadPage(pageSize);
    }

    @Override
    public void showFreeCourses(FreeCourseModuleBean freeCourse) {
        this.freeCourseModule=freeCourse;
    }


    @Override
    public void showRecommend(RecBean recommend) {
        this.recModule = recommend;
    }

    /**
     * An empty result is shown as a network error toast rather than as an empty state.
     */
    @Override
    public void showEmpty() {
        NetworkToastHelper.INSTANCE.showNetworkErrorToast(getActivity());
    }

    /**
     * Unregisters the presenter's account listener and this receiver when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unregisterAccountListener();
        unregisterReceiver();
    }

    /**
     * Each time the tab becomes visible it records the page start, reloads the task list, redraws
     * and starts listening for broadcasts. Hiding the tab stops the broadcasts. The null checks
     * cover calls made before onCreateView has run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            SimpleTrackHelper.Companion.getInstance().recordStartRecommendPage();
        }

        if(isVisibleToUser) {
            if (presenter != null  && adapter != null) {
                presenter.loadNewTaskList();
                adapter.notifyDataSetChanged();
            }

            registerReceiver();
        } else {
            unregisterReceiver();
        }
    }
}
