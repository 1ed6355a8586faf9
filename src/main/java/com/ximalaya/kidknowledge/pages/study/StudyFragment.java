/*
 * Builds the study page from three parts: a collapsing app bar with study statistics and three
 * bookshelf covers, a child train fragment in frameStudyTrain, and a one-page ViewPager holding
 * the subscribed-course fragment. StudyPresenter fills the statistics and the bookshelf through
 * showStudyInfo and showLessons. A pull-to-refresh goes through refreshData, which clears three
 * flags, restarts the presenter and reloads both child fragments. The spinner stops only after
 * onTrainLoadFinished, onCourseLoaded and onDataReset have each set their flag. While the page is
 * visible, a local broadcast receiver refreshes the train fragment whenever a task message
 * arrives.
 */
package com.ximalaya.kidknowledge.pages.study;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.studyInfo.StudyInfo;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.coursealbum.AppBarStateListener;
import com.ximalaya.kidknowledge.pages.study.subscribe.PageRefreshListener;
import com.ximalaya.kidknowledge.pages.study.subscribe.SubscribeCallback;
import com.ximalaya.kidknowledge.pages.study.subscribe.SubscribeCourseFragment;
import com.ximalaya.kidknowledge.pages.studyhistory.StudyHistoryActivity;
import com.ximalaya.kidknowledge.pages.train.study.StudyActionListener;
import com.ximalaya.kidknowledge.pages.train.study.StudyTrainFragment;
import com.ximalaya.kidknowledge.service.TaskMessageManager;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.kidknowledge.utils.StatusBarUtils;
import com.ximalaya.kidknowledge.widgets.ShapedImageView;
import com.ximalaya.kidknowledge.widgets.TitleBar;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.math.BigDecimal;
import java.util.List;

/**
 * 学习页面
 */
@Route(paths = StudyFragment.ROUTER_NAME)
public class StudyFragment extends BaseLoaderFragment2 implements View.OnClickListener, StudyContract.IView, SubscribeCallback, PageRefreshListener, StudyActionListener,OnRefreshListener {

    public static final String ROUTER_NAME = "study";

    private static final int DEFAULT_PAGE_INDEX = 1;

    /**
     * Request code for the bookshelf screen; onActivityResult reloads the presenter's data when it
     * returns.
     */
    private static final int REQUEST_BOOKSHELF = 1000;

    /**
     * Checked for null by the app bar listener and by checkRefreshComplete before use.
     */
    @Nullable
    private SwipeToLoadLayout swipeLayout;

    RelativeLayout titleBar;
    CoordinatorLayout coordinatorLayout;
    TextView studyTitleText;
    private StudyContract.IPresenter presenter;
    private StudyPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * 训练营Fragment
     */
    @Nullable
    private StudyTrainFragment trainFragment;

    private SubscribeCourseFragment subscribeFragment;

    private AppBarLayout appBarLayout;

    /**
     * 我的书架
     */
    private View bookshelfLayout;
    private TextView totalBooksText;
    private TextView dayStudyText,minuteStudyText,keepStudyText,hoursStudyText,gotoDataText;
    private ShapedImageView bookshelfRightImage;
    private ShapedImageView bookshelfMiddleImage;
    private ShapedImageView bookshelfLeftImage;

    ImageView downloadIcon;
    ImageView historyIcon;

    private AppBarLayout secondAppBarLayout;

    /**
     * Refresh progress per source: slot 0 is set by onTrainLoadFinished, slot 1 by onCourseLoaded
     * (or when the subscribe fragment isn't added), slot 2 by onDataReset. The spinner stops only
     * once all three are true.
     */
    private boolean []refreshFlags=new boolean[]{false,false,false};

    /**
     * Title bar height of 50dp converted to pixels once, when the fragment is constructed; for
     * example, a density of 3 gives 150px.
     */
    int titleBarHeightPx=DensityUtils.dp2px(MainApplication.getInstance(),50);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study, container, false);
        appBarLayout=view.findViewById(R.id.layout_appbar);
        // Pull-to-refresh is allowed only while the app bar is fully expanded. Any partially or
        // fully collapsed state disables it, so a refresh can start only from the top of the page.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int verticalOffset, State state) {
                if (state==State.EXPANDED){
                    if (swipeLayout!=null){
                        swipeLayout.setRefreshEnabled(true);
                    }
                }else {
                    if (swipeLayout!=null) {
                        swipeLayout.setRefreshEnabled(false);
                    }
                }
            }
        });
        studyTitleText = view.findViewById(R.id.studyTitle);
        dayStudyText = view.findViewById(R.id.day_study);
        hoursStudyText=view.findViewById(R.id.hours_study);
        minuteStudyText=view.findViewById(R.id.minute_study);
        keepStudyText=view.findViewById(R.id.keep_study);
        gotoDataText=view.findViewById(R.id.goto_data);
        coordinatorLayout=view.findViewById(R.id.coordinatorLayout);
        titleBar=view.findViewById(R.id.title_bar);
        downloadIcon=view.findViewById(R.id.ivDownload);
        historyIcon=view.findViewById(R.id.ivHistory);

        bookshelfLayout = view.findViewById(R.id.rl_my_bookshelf);
        totalBooksText = view.findViewById(R.id.tv_total_books);
        bookshelfRightImage = view.findViewById(R.id.iv_bookshelf_right);
        bookshelfMiddleImage = view.findViewById(R.id.iv_bookshelf_middle);
        bookshelfLeftImage = view.findViewById(R.id.iv_bookshelf_left);

        swipeLayout=view.findViewById(R.id.swipe_layout);
        // Registers this fragment as the layout's refresh listener; the refresh then ends in
        // checkRefreshComplete.
        swipeLayout.setOnRefreshListener(this);

        /*functions*/
        downloadIcon.setOnClickListener(this);
        historyIcon.setOnClickListener(this);
        bookshelfLayout.setOnClickListener(this);
        gotoDataText.setOnClickListener(this);
        // Uses the child fragment manager, so the pager's pages are nested inside this fragment.
        pagerAdapter = new StudyPagerAdapter(getChildFragmentManager());
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        // Created here but not started until onActivityCreated.
        presenter = new StudyPresenter(this);
        FragmentTransaction transaction=getChildFragmentManager().beginTransaction();
        // Reuses the lazily created instance, so showTrainSection later gets this same fragment back.
        Fragment existingTrain=getChildFragmentManager().findFragmentById(R.id.frameStudyTrain);
        // When the child manager already holds a train fragment in that container, for example
        // after restoring saved state, its callbacks are bound again and no second copy is added.
        // Otherwise a new fragment is created and added.
        if (existingTrain instanceof StudyTrainFragment){
            trainFragment=(StudyTrainFragment) existingTrain;
            trainFragment.setCallback(this);
            trainFragment.setSubscribeManager(this);
        }else {
            trainFragment=getTrainFragment();
            transaction.add(R.id.frameStudyTrain,trainFragment);
        }
        transaction.commit();
        // Looks up the same layout_appbar view as above, so both offset listeners run on one
        // AppBarLayout.
        secondAppBarLayout=view.findViewById(R.id.layout_appbar);
        secondAppBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int verticalOffset, State state) {
                // Title bar plus status bar height: the area that the title bar covers at the top
                // of the app bar.
                int padding = titleBarHeightPx+StatusBarUtils.getStatusBarHeight(getActivity().getApplicationContext());
                // Fully expanded: transparent bar with a white title and light icons.
                if(verticalOffset==0){
                    studyTitleText.setTextColor(getResources().getColor(R.color.white));
                    titleBar.setBackgroundColor(Color.argb((int)0, 87, 106, 148));
                    downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.learn_download));
                    historyIcon.setImageDrawable(getResources().getDrawable(R.drawable.learn_history));
                }else if (padding<(appBarLayout.getHeight()+verticalOffset)&&verticalOffset<0){
                    downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.learn_download));
                    historyIcon.setImageDrawable(getResources().getDrawable(R.drawable.learn_history));
                    float factor = (float) verticalOffset/(appBarLayout.getHeight()-padding);
                    studyTitleText.setTextColor(getResources().getColor(R.color.white));
                    titleBar.setBackgroundColor(Color.argb((int)-(255f*factor), 255,255,255));
                }else if (padding>appBarLayout.getHeight()+verticalOffset){
                    studyTitleText.setTextColor(getResources().getColor(R.color.color_000000));
                    titleBar.setBackgroundColor(Color.argb((int)255-1, 255, 255,255));
                    downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_learn_download));
                    historyIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_learn_history));

                }
            }
        });
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts both loads once the view hierarchy exists, because the presenter's results are
        // written into the views found in onCreateView.
        presenter.start();
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }

    @Override
    protected void setTitleBar(TitleBar titleBar) {
        super.setTitleBar(titleBar);
        titleBar.removeAction("back");
    }

    @Override
    public int getTitleBarResourceId() {
        return R.id.title_bar;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ivDownload:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://mine_download"));
                SimpleTrackHelper.Companion.setFromPageToIntent("learning", intent);
                startActivity(intent);
                break;


            case R.id.ivHistory:
                Intent intentHistory = new Intent(getContext(), StudyHistoryActivity.class);
                SimpleTrackHelper.Companion.setFromPageToIntent("learning", intentHistory);
                startActivity(intentHistory);
                break;

            case R.id.layout_favor:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://mine_favor_list")));
                break;
            case R.id.rl_my_bookshelf: {
                // 跳转到我的书架
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_bookshelf")), REQUEST_BOOKSHELF);
                break;
            }
            case R.id.goto_data:
                // Reuses the intent variable declared in the ivDownload case, which Java allows
                // because all cases share one switch scope.
                intent=new Intent(Intent.ACTION_VIEW,Uri.parse("bily://common_web"));
                intent.putExtra("url", KidUtils.getStudyDetailUrl());
                startActivity(intent);
                break;
        }
    }

    /**
     * Left empty because the presenter is created directly in onCreateView.
     */
    @Override
    public void setPresenter(StudyContract.IPresenter presenter) {
    }


    /*=====================================   我的订阅 start =============================== */

    private SubscribeCourseFragment getSubscribeFragment(@Nullable Bundle arguments) {
        if (subscribeFragment == null) {
            subscribeFragment = new SubscribeCourseFragment();
            subscribeFragment.setCallback(this);
        }
        if (arguments != null) {
            subscribeFragment.setArguments(arguments);
        }
        return subscribeFragment;
    }
    /*=====================================   我的订阅 end =============================== */

    /**
     * 显示课程(包括书本)
     */
    @Override
    public void showLessons(ListLessonFeedDataBean data) {
        // Leaves the previous book count and covers in place when there is no data or no list.
        if (data == null || data.dataList == null) {
            return;
        }
        // Shows the total from the response rather than the list size, so only three items need to
        // be fetched; for example, a totalCount of 12 shows 共12本书.
        totalBooksText.setText("共" + data.totalCount + "本书");
        showBookCovers(data.getBooks());
    }

    /**
     * 显示书籍封面
     *
     * @param books 书籍列表
     */
    private void showBookCovers(@NonNull List<BookBean> books) {
        // Fills the covers right, middle, then left from the first three books and clears any
        // unused slot so a cover from an earlier load does not remain. Example: two books put book
        // 0 on the right and book 1 in the middle, and the left slot is cleared.
        int size = books.size();
        if (size == 0) {
            bookshelfRightImage.setImageDrawable(null);
            bookshelfMiddleImage.setImageDrawable(null);
            bookshelfLeftImage.setImageDrawable(null);
            return;
        }

        // Shows a grey placeholder while each cover loads.
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.color.color_E3E4E4);

        // Glide.with(this) ties the image requests to this fragment's lifecycle.
        RequestManager requestManager = Glide.with(this);
        requestManager.load(books.get(0).smallCover).apply(requestOptions).into(bookshelfRightImage);

        if (size > 1) {
            requestManager.load(books.get(1).smallCover).apply(requestOptions).into(bookshelfMiddleImage);
            if (size > 2) {
                requestManager.load(books.get(2).smallCover).apply(requestOptions).into(bookshelfLeftImage);
            } else {
                bookshelfLeftImage.setImageDrawable(null);
            }
        } else {
            bookshelfMiddleImage.setImageDrawable(null);
            bookshelfLeftImage.setImageDrawable(null);
        }

    }

    @Override
    public void refresh() {
        refreshData();
    }

    @Override
    public void refreshData() {
        // All three flags are cleared before any load starts, so an early reply cannot end the new
        // refresh.
        refreshFlags[0]=false;
        refreshFlags[1]=false;
        refreshFlags[2]=false;
        presenter.start();
        SubscribeCourseFragment f = getSubscribeFragment(null);
        // A subscribe fragment that isn't attached will never report, so its slot is marked done
        // at once. Slots 0 and 2 stay false until onTrainLoadFinished and onDataReset arrive.
        if (f.isAdded()){
            f.reloadData();
        }else {
            refreshFlags[1]=true;
        }
        // getTrainFragment returns the instance even while it is removed from the layout, so it
        // always exists and can be refreshed.
        getTrainFragment().refresh();

    }

    @Override
    public void onCourseLoaded() {
        // Marks the course slot done. The presenter calls this on success, on a non-zero ret and
        // on error.
        refreshFlags[1]=true;
        checkRefreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the bookshelf request triggers a reload, and the result code is ignored.
        if (requestCode == REQUEST_BOOKSHELF) {
            presenter.start();
        }
    }

    @Override
    public void checkRefreshComplete() {
        // Does nothing unless the spinner is running, so loads started at launch or from
        // onActivityResult leave it alone. The first false flag ends the check early.
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            for (boolean refreshFlag : refreshFlags) {
                if (!refreshFlag){
                    return;
                }
            }
            swipeLayout.setRefreshing(false);

        }
    }

    @Override
    public void showStudyInfo(StudyInfo info) {
        // Divides totalStudyTime by 3600 and rounds half up to two decimals; for example, 5400
        // shows 1.50 and 4000 shows 1.11.
        java.math.BigDecimal bd =new BigDecimal(((double)info.totalStudyTime)/3600d);
        hoursStudyText.setText(""+bd.setScale(2, java.math.BigDecimal.ROUND_HALF_UP));
        dayStudyText.setText(""+info.totalStudyDays);
        // Integer division drops the remainder; for example, 150 shows 2.
        minuteStudyText.setText(""+info.aveDayStudyTime/60);
        keepStudyText.setText(""+info.serialStudyDays);
    }

    @Override
    public void hideTrainSection() {
        // Removes the train fragment only if it is currently added. commitAllowingStateLoss lets
        // this run after state is saved without throwing.
        if (trainFragment !=null && trainFragment.isAdded()){
            FragmentTransaction trainTransaction=getChildFragmentManager().beginTransaction();
            trainTransaction.remove(trainFragment);
            trainTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showTrainSection() {
        // Puts the retained train fragment back into its container with replace. Nothing happens
        // if this fragment is not attached.
        if (isAdded()) {
            FragmentTransaction trainTransaction = getChildFragmentManager().beginTransaction();
            trainFragment=getTrainFragment();
            trainTransaction.replace(R.id.frameStudyTrain, trainFragment);
            trainTransaction.commitAllowingStateLoss();
        }
    }


    /**
     * Lazily creates the train fragment and binds this fragment as both its callback and its
     * subscribe manager.
     */
    private StudyTrainFragment getTrainFragment(){
        if (trainFragment ==null){
            trainFragment =new StudyTrainFragment();
            trainFragment.setCallback(this);
            trainFragment.setSubscribeManager(this);
        }
        return trainFragment;
    }


    /*=====================================   ViewPager Start =============================== */

    @Override
    public void onTrainLoadFinished() {
            // Train slot done.
            refreshFlags[0]=true;
            checkRefreshComplete();
    }

    @Override
    public void onDataReset() {
        // Slot 2 done.
        refreshFlags[2]=true;
        checkRefreshComplete();
    }

    /**
     * Single-page adapter: position 0 is the subscribe fragment. getItem returns null for other
     * positions, which a count of 1 never requests.
     */
    private class StudyPagerAdapter extends FragmentPagerAdapter {

        public StudyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return getSubscribeFragment(null);
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    /**
     * Only position 0 has a real title; any other position gets the fallback text.
     */
    private CharSequence getTabTitle(int position) {
        switch (position){
            case 0:
                return "我的订阅";
        }
        return "wtf";
    }

    /*=====================================   ViewPager end =============================== */



    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (!intent.getAction().equals("action.recivemessage")) {
                return;
            }

            final TaskMessageManager.Message message = intent.getParcelableExtra("extra.message");
            if (message == null) {
                return;
            }
            getTrainFragment().refresh();
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the start of a study page visit and listens for task messages only while
        // visible; hiding the page unregisters the receiver.
        if (isVisibleToUser) {
            SimpleTrackHelper.Companion.getInstance().recordStartStudyPage();
            LocalBroadcastManager.getInstance(MainApplication.getInstance()).registerReceiver(messageReceiver, new IntentFilter("action.recivemessage"));
        } else {
            LocalBroadcastManager.getInstance(MainApplication.getInstance()).unregisterReceiver(messageReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters here as well, in case the fragment is destroyed while still visible.
        LocalBroadcastManager.getInstance(MainApplication.getInstance()).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }




}
