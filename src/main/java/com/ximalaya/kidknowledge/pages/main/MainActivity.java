/*
 * Hosts the app's main screen: a bottom bar of four tabs (home 0, discover 1, study 2, mine 3)
 * that swaps fragments inside main_content, plus a chain of first-run dialogs. Tab fragments are
 * added under tags built by fragmentTag, so findFragment can recover them after the activity is
 * recreated, and currentTab is saved under "position" so the same tab is shown again. setupMain
 * must create the presenter before onCreate calls presenter.start; the presenter then calls back
 * into showBadgeCount, showMineItem, showRegisterCode and showAccountChange. The guide dialogs
 * share the "MAIN" preferences, whose flags keep each dialog from showing again, and guideState,
 * which defers the scan guide while the registration screen is open.
 */
package com.ximalaya.kidknowledge.pages.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import org.aspectj.lang.JoinPoint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.sina.util.dnscache.HttpDNSInterceptor_;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabLoaderActivity;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.chat.ListChatDetailBean;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.component.NetWorkChangeReceiver;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.config.ChangeType;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.buildteam.OptionsActivity;
import com.ximalaya.kidknowledge.pages.discover.DiscoverFragment;
import com.ximalaya.kidknowledge.pages.mine.NewMineFragment;
import com.ximalaya.kidknowledge.pages.mine.adapter.MineItem;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.record.MainAudioService;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.kidknowledge.utils.NotificationPermissionChecker;
import com.ximalaya.kidknowledge.utils.ubt.UbtUserInfoProvider;
import com.ximalaya.kidknowledge.widgets.KidDialogV2;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.kidknowledge.widgets.fragment.HybridViewFragment;
import com.ximalaya.ting.android.configurecenter.ConfigCenter;
import com.ximalaya.ting.android.configurecenter.exception.ServerException;
import com.ximalaya.ting.android.encryptservice.DeviceTokenUtil;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.xmgrowth.GrowthManager;
import com.ximalaya.ting.android.xmpointtrace.PointTraceManager;
import com.ximalaya.ting.android.xmtrace.TraceApi;
import com.ximalaya.ting.android.xmtrace.TraceConfig;

/**
 * Reachable through the router under MAIN_ROUTE; implements the tab click handler and the view
 * side of the main contract.
 */
@Route(paths = MainActivity.MAIN_ROUTE)
public class MainActivity extends BaseTabLoaderActivity<ToolBarWrap> implements View.OnClickListener, MainContract.View2 {
    public static final String MAIN_ROUTE = "main";

    /**
     * Created in setupMain and replaced by attachPresenter; onCreate, onResume, the badge code and
     * onDestroy all call it without a null check, so it must be set before any of them run.
     */
    private MainContract.Presenter presenter;
    private View tabMain;
    private FrameLayout mainContent;
    private RadioButton homeTab;
    private RadioButton discoverTab;
    private RadioButton studyTab;
    private RadioButton mineTab;

    /**
     * Cached tab fragments; they may be null after recreation even though the fragment manager
     * still holds the tagged instances, which is why onClick looks them up by tag first.
     */
    HybridViewFragment studyFragment;
    HybridViewFragment homeFragment;
    HybridViewFragment discoverFragment;
    private NewMineFragment mineFragment;
    /**
     * The fragment now shown; switchToTab compares against it by identity to skip a repeat switch
     * and hides it when another tab is chosen.
     */
    Fragment currentFragment;

    private static final int TAB_COUNT = 3;

    private KidDialogV2 serviceDialog;
    /**
     * Index of the selected tab (0 home, 1 discover, 2 study, 3 mine); written only by switchToTab
     * and by state restore.
     */
    private int currentTab;
    /**
     * Set by showAccountChange and read in onResume, where ENTERPRISE_CHANGE rebuilds the pages
     * and then resets it to UNKONW so the rebuild runs once.
     */
    private ChangeType changeType;

    public static final String TAG = MainActivity.class.getSimpleName();
    private NetWorkChangeReceiver networkReceiver;
    private DiscoverFragment discoverPage;
    private TextView messageCount;
    private TextView liveTip;
    /**
     * Static double-back flag: the first back press sets it and exitHandler clears it 2000 ms
     * later.
     */
    private static boolean exitPending;
    private ImageView bgImage;
    private MainActivityLifecycleListener lifecycleListener = new MainActivityLifecycleListener();

    /**
     * Resolved once, when the activity is constructed, from the application's "account" service.
     */
    AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");

    /**
     * Current user's info, refreshed in setupMain, showServiceAgreement and showAccountChange;
     * stays null when no account is signed in, and then the registration and scan guides are
     * skipped.
     */
    UserInfo userInfo = null;
    /** Added to the account service in onCreate and removed in onDestroy. */
    private AccountChangeListener<Account> accountListener;

    private KidDialogV2 scanDialog;
    private KidDialogV2 notificationDialog;
    private KidDialogV2 pushDialog;
    /**
     * Guide sequencing state: 0 means nothing pending, 1 means checkGuides opened the registration
     * screen, 2 means showScanGuide built the scan dialog but left it for onResume to show after
     * that screen returns.
     */
    private int guideState = 0;
    /**
     * Same "MAIN" preferences file that the dialog callbacks write through MainApplication; it
     * holds every once-only flag used here.
     */
    SharedPreferences mainPrefs = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);


    @Override
    public void setPresenter(@NonNull MainContract.Presenter presenter) {
        // Delegates to attachPresenter, so the presenter can also be supplied from outside the
        // activity.
        attachPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPixelUtil(2);
        super.onCreate(savedInstanceState);
        // Removed again in onDestroy.
        getLifecycle().addObserver(lifecycleListener);
        // currentTab must be restored before setupMain, because initTabs selects that tab through
        // switchToTab(currentTab). Without this, a recreated activity would fall back to tab
        // 0.
        if (null != savedInstanceState) {
            currentTab = savedInstanceState.getInt("position");
        }
        setContentView(R.layout.activity_main);
        // Builds the presenter and views, so presenter.start and the homeTab access below must
        // follow it.
        setupMain(savedInstanceState);
        presenter.start();
        // The home icon is applied only after setupMain, because homeTab is looked up in initTabs.
        Drawable homeIcon = getResources().getDrawable(R.drawable.tab_home_selector);
        homeTab.setCompoundDrawablesWithIntrinsicBounds(null, homeIcon, null, null);

        // Registers the analytics account listener; it is removed in onDestroy.
        bindAccountListener();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read again here as well as in onCreate; the value is the same one saved in
        // onSaveInstanceState.
        currentTab = savedInstanceState.getInt("position");
    }

    @Override
    public void onBackPressed() {
        // First press: set the flag, show the "press again to exit" toast and post a message 2000
        // ms ahead. A second press before that message clears the flag releases the audio service
        // and lets the activity close. Example: presses at 0 ms and 1500 ms exit; presses at 0 ms
        // and 2500 ms only show the toast twice.
        if (!exitPending) {
            exitPending = true;
            ToastUtils.messageToast(this ,"再按一次后退出应用程序" , Toast.LENGTH_SHORT);
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            MainAudioService.getInstance().release();
            super.onBackPressed();
        }
    }

    /** 初始化View */
    private void initViews(@Nullable Bundle savedInstanceState) {
        mainContent = findViewById(R.id.main_content);
        // mainContent must be found before initTabs, because switchToTab uses its id to build
        // fragment tags.
        bgImage = (ImageView) findViewById(R.id.bg_main);
        initTabs(savedInstanceState);
    }

    /**
     * Runs on the main looper; the message carries nothing, and only its delayed arrival matters.
     */
    private static Handler exitHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitPending = false;
        }
    };

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate and onRestoreInstanceState to reselect the same tab.
        outState.putInt("position", currentTab);
    }

    private void initTabs(@Nullable Bundle savedInstanceState) {
        messageCount = findViewById(R.id.messageCount);
        tabMain = findViewById(R.id.tab_main);
        homeTab = tabMain.findViewById(R.id.main_home);
        discoverTab = tabMain.findViewById(R.id.tab_discover);
        studyTab = tabMain.findViewById(R.id.tab_study);
        mineTab = tabMain.findViewById(R.id.tab_mine);
        liveTip = (TextView) findViewById(R.id.tip_live);
        // All four tabs share this activity's onClick, which tells them apart by view id.
        homeTab.setOnClickListener(this);
        discoverTab.setOnClickListener(this);
        studyTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        homeTab.setBackground(null);
        discoverTab.setBackground(null);
        studyTab.setBackground(null);
        mineTab.setBackground(null);
        // Selects the restored tab (0 on a fresh start); it adds or shows that tab's fragment and
        // checks its radio button.
        switchToTab(currentTab);
    }


    /**
     * Fixed order: presenter, views and first tab, connectivity receiver, audio service, HTTP DNS
     * interceptor, userInfo, remote config fetch, guides, device id refresh. checkGuides reads
     * userInfo, so userInfo has to be loaded before it.
     */
    private void setupMain(@Nullable Bundle savedInstanceState) {
        presenter = new MainPresenter(this);
        initViews(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetWorkChangeReceiver();
        // Listens for connectivity changes; unregistered in onDestroy.
        registerReceiver(networkReceiver, intentFilter);
        initAudioService();

        QxtRetrofitManager.Companion.getInstance().addInterceptor(new HttpDNSInterceptor_());
        if (accountDelegate.getCurrentAccount() != null) {
            userInfo = accountDelegate.getCurrentAccount().getUserInfo();
        }
        try {
            // A ServerException is only printed, so startup continues without the "constants"
            // config.
            ConfigCenter.getInstance().fetchConfigs(this, "constants");

        } catch (ServerException e) {
            e.printStackTrace();
        }
        checkGuides();

        initImei();
    }

    /**
     * Queues the first-run dialogs. Example: a user with uid 42, openRegGuide 1 and no
     * "MAIN_REGESTER42" flag gets OptionsActivity and guideState 1, so the scan guide built below
     * waits for onResume.
     */
    private void checkGuides() {
        SharedPreferences mainPrefs = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
        if (userInfo != null && userInfo.openRegGuide == 1 && mainPrefs.getInt("MAIN_REGESTER" + userInfo.uid, 0) == 0){
            startActivity(new Intent(this, OptionsActivity.class));
            guideState = 1;
        }
        // The push prompt needs both the unset "MAIN__FIRST_TIP" flag and disabled notifications;
        // showPushGuide sets the flag right away, so it appears at most once.
        if (mainPrefs.getInt("MAIN__FIRST_TIP", 0) == 0 && !NotificationPermissionChecker.Companion.areNotificationsEnabled(this)){
            showPushGuide();
        }
        // On API 26 and later, with "USER_TASK_NOTIFICATION" still 0 and no overlay permission,
        // builds the notification dialog for showScanGuide to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mainPrefs.getInt("USER_TASK_NOTIFICATION", 0) == 0) {
            if(!Settings.canDrawOverlays(this)){
                showNotificationDialog();
            }
        }
        // Runs on every path; it decides between the scan guide and the pending notification
        // dialog.
        showScanGuide();
    }

    /**
     * Opens the overlay permission page for this package; does nothing below API 26.
     */
    private void openOverlaySettings(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+getPackageName()));
            startActivity(intent);
        }
    }

    private void initAudioService() {
        MainAudioService.getInstance().init(MainApplication.getInstance());
    }

    /**
     * Only builds the dialog and stores it; showScanGuide shows it later, either after the scan
     * guide's last step or straight away. Both buttons persist "USER_TASK_NOTIFICATION" = 1 and
     * clear the field, so it is not offered again.
     */
    private void showNotificationDialog() {
        KidDialogV2.Builder builder = new KidDialogV2.Builder(this);
        // A dialog that is already pending is kept as it is instead of being rebuilt.
        if (notificationDialog == null) {
            notificationDialog = builder.setTitle("提醒")
                    .setMessage("是否允许“轻学堂”为您开启任务通知弹窗，用于接收企业管理员发布的任务通知。")
                    .setPositiveButton("去开启", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openOverlaySettings();
                            MainApplication.getInstance().getSharedPreferences("MAIN", MODE_PRIVATE).edit().putInt("USER_TASK_NOTIFICATION", 1).apply();
                            notificationDialog = null;
                        }

                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainApplication.getInstance().getSharedPreferences("MAIN", MODE_PRIVATE).edit().putInt("USER_TASK_NOTIFICATION", 1).apply();
                            notificationDialog = null;
                        }
                    })
                    .build();
        }
    }

    /**
     * 展示服务协议的对话框
     */
    private void showServiceAgreement(String html) {
        // Refreshed here because showScanGuide, called on every branch below, reads userInfo.
        if (accountDelegate.getCurrentAccount() != null) {
            userInfo = accountDelegate.getCurrentAccount().getUserInfo();
        }
        // The agreement shows only while "USER_AGREEMENT" is 0 and the presenter supplied
        // non-empty HTML; otherwise control goes straight to the scan guide.
        if (mainPrefs.getInt("USER_AGREEMENT", 0) == 0 && !TextUtils.isEmpty(html)) {


            // 弹出协议对话框
            KidDialogV2.Builder builder = new KidDialogV2.Builder(this);

            //加载布局
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.layout_service_dialog, null);

            //加入Dialog
            serviceDialog = builder.setCancelable(false)
                    .setContentView(layout).build();

            //使用WebView展示协议内容
            final WebView messageWeb = layout.findViewById(R.id.message_web);
            messageWeb.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.putExtra("url", url);
                    }
                    startActivity(intent);
                    return true;
                }

            });
            AppCompatButton btnPositive = (AppCompatButton) layout.findViewById(R.id.btn_p);
            AppCompatButton btnNegative = (AppCompatButton) layout.findViewById(R.id.btn_n);
            // With a null base URL the HTML is rendered as given, and relative links have no
            // origin to resolve against.
            messageWeb.loadDataWithBaseURL(null, html, "text/html","UTF-8", null);
            // Accepting persists "USER_AGREEMENT" = 1 and moves on to the scan guide.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serviceDialog.dismiss();
                    MainApplication.getInstance().getSharedPreferences("MAIN", MODE_PRIVATE).edit().putInt("USER_AGREEMENT", 1).apply();
                    showScanGuide();
                }
            });
            // Declining closes the activity and ends the process.
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serviceDialog.dismiss();
                    serviceDialog = null;
                    finish();
                    System.exit(0);
                }
            });
            serviceDialog.show();
        } else {
            showScanGuide();
        }
    }

    /**
     * Multi-step tour shown once per user: it needs openIndexNewerGuide == 1 and no
     * "MAIN__FIRST"+uid flag. Example: for uid 7 with "MAIN__FIRST7" = 1 the method returns right
     * away.
     */
    private void showScanGuide() {
         if (userInfo != null && userInfo.openIndexNewerGuide == 1) {
             int isFirst = mainPrefs.getInt("MAIN__FIRST" + userInfo.uid, 0);
             if (isFirst == 1){
                 return;
             }
            KidDialogV2.Builder builder = new KidDialogV2.Builder(this);

            //加载布局
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.layout_scan_dialog, null);
            // Any scan dialog already on screen is dismissed before the field is replaced, so only
            // one can be visible.
            if (scanDialog != null && scanDialog.isShowing()){
                scanDialog.dismiss();
            }

            //加入Dialog
            scanDialog = builder.setCancelable(false)
                    .setContentView(layout).build();



            TextView btnOne = layout.findViewById(R.id.btn_one);
            TextView btnTwo = layout.findViewById(R.id.btn_two);
            TextView btnTwoNext = layout.findViewById(R.id.btn_two_next);
            TextView btnFour = layout.findViewById(R.id.btn_four);
            TextView btnFourNext = layout.findViewById(R.id.btn_four_next);
            LinearLayout tipOne = layout.findViewById(R.id.tip_one);
            LinearLayout tipTwo = layout.findViewById(R.id.tip_two);
            LinearLayout tipFour = layout.findViewById(R.id.tip_four);

            TextView titleS1 = layout.findViewById(R.id.title_s1);
            TextView titleS2 = layout.findViewById(R.id.title_s2);
            TextView titleS3 = layout.findViewById(R.id.title_s3);
            TextView contentS1 = layout.findViewById(R.id.content_s1);
            TextView contentS2 = layout.findViewById(R.id.content_s2);
            TextView contentS3 = layout.findViewById(R.id.content_s3);

            // Step texts depend on enterpriseId and role: a non-zero enterprise with role 1, a
            // non-zero enterprise with role 2, or anything else, including enterpriseId 0.
            if (userInfo.enterpriseId != 0 && userInfo.role == 1){
                titleS1.setText("个性化首页");
                contentS1.setText("书课、专题、榜单、活动… 支持多种频道/模块自由配置");
                titleS2.setText("任务与数据");
                contentS2.setText("查阅你的学习任务、学习历史、收藏内容、学习数据");
                titleS3.setText("账号与设置");
                contentS3.setText("管理企业/员工，管理个人信息、账号及其他功能设置");
            } else if (userInfo.enterpriseId != 0 && userInfo.role == 2) {
                titleS1.setText("丰富内容学习");
                contentS1.setText("书课、专题、榜单、活动… 发现多元知识技能");
                titleS2.setText("任务与数据");
                contentS2.setText("查阅你的学习任务、学习历史、收藏内容、学习数据");
                titleS3.setText("账号与设置");
                contentS3.setText("管理个人信息、账号及其他功能设置");
            } else {
                titleS1.setText("丰富内容学习");
                contentS1.setText("书课、专题、榜单、活动… 发现多元知识技能");
                titleS2.setText("任务与数据");
                contentS2.setText("查阅你的学习任务、学习历史、收藏内容、学习数据");
                titleS3.setText("账号与设置");
                contentS3.setText("创建企业账号，管理个人信息、账号及其他功能设置");
            }

            // Step navigation: btnOne goes from tipOne to tipTwo, btnTwo goes back, btnTwoNext
            // goes on to tipFour, btnFour goes back to tipTwo, and btnFourNext ends the tour.
            btnOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipOne.setVisibility(View.GONE);
                    tipTwo.setVisibility(View.VISIBLE);
                }
            });
            btnTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipOne.setVisibility(View.VISIBLE);
                    tipTwo.setVisibility(View.GONE);
                }
            });

            btnTwoNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipFour.setVisibility(View.VISIBLE);
                    tipTwo.setVisibility(View.GONE);
                }
            });

            btnFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipFour.setVisibility(View.GONE);
                    tipTwo.setVisibility(View.VISIBLE);
                }
            });

            btnFourNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing the tour shows a pending notification dialog with SESSION_COUNT 0,
                    // or sets SESSION_COUNT 1 when none is pending, then stores the per-user flag
                    // and reports to the presenter.
                    scanDialog.dismiss();
                    if (notificationDialog != null){
                        AppConstants.SESSION_COUNT  = 0;
                        notificationDialog.show();
                    }else {
                        AppConstants.SESSION_COUNT = 1;
                    }
                    MainApplication.getInstance().getSharedPreferences("MAIN", MODE_PRIVATE).edit().putInt("MAIN__FIRST" + userInfo.uid, 1).apply();

                    presenter.reportStatus();
                }
            });



            // While the registration screen is open (state 1) the dialog is only marked for
            // onResume (state 2); otherwise it is shown now and the state is reset.
            if (guideState == 1) {
                guideState = 2;
            } else {
                guideState = 0;
                scanDialog.showAtScreenPosition();

            }
        }else{
             // When the tour does not apply, the pending notification dialog is shown directly, or
             // SESSION_COUNT is set to 1 when there is none.
             if (this.notificationDialog != null) {
                 notificationDialog.show();
             }else{
                 AppConstants.SESSION_COUNT = 1;
             }
         }
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected reloads it (home, study, discover) or does
        // nothing (mine); any other tap switches tabs.
        switch (v.getId()) {
            case R.id.main_home:
                // After recreation the field can be null while the tagged fragment still exists,
                // so it is recovered from the fragment manager before use.
                if(homeFragment == null){
                    Fragment fragment = findFragment(mainContent.getId(), 0);
                    if(fragment instanceof HybridViewFragment){
                        homeFragment = (HybridViewFragment)fragment;
                    }
                }
                if(currentTab == 0 && homeFragment != null){
                    homeFragment.reloadIfConnected();
                } else {
                    switchToTab(0);
                    // show and hide transactions do not move a fragment's lifecycle, so onResume
                    // and onPause are called directly to tell the home and study pages which of
                    // them is now visible.
                    if(homeFragment != null)homeFragment.onResume();
                    if(studyFragment != null)studyFragment.onPause();
                }
                break;
            case R.id.tab_study:
                if(studyFragment == null){
                    Fragment fragment = findFragment(mainContent.getId(), 2);
                    if(fragment instanceof HybridViewFragment){
                        studyFragment = (HybridViewFragment)fragment;
                    }
                }
                if(2 == currentTab && studyFragment != null){
                    studyFragment.reloadIfConnected();
                } else {
                    switchToTab(2);
                    if(studyFragment != null)studyFragment.onResume();
                    if(homeFragment != null)homeFragment.onPause();
                }
                break;
            case R.id.tab_discover:
                if (1 == currentTab && discoverFragment != null) {
                    discoverFragment.reloadIfConnected();
                }else {
                    // The live tip that showChatDetail raised is cleared once the user opens
                    // discover.
                    liveTip.setVisibility(View.GONE);
                    switchToTab(1);
                }
                break;
            case R.id.tab_mine:
                if(mineFragment == null){
                    Fragment fragment = findFragment(mainContent.getId(), 3);
                    if(fragment instanceof NewMineFragment){
                        mineFragment = (NewMineFragment)fragment;
                    }
                }
                if(3 == currentTab && mineFragment != null){
                    // Mine has no reload action, so a repeat tap returns early.
                    return;
                }
                switchToTab(3);
                break;
        }
    }

    /**
     * Reuses the tagged study fragment if one exists, otherwise creates one with the title bar
     * hidden. Either way its arguments are replaced with the "学习" title and the current study URL.
     */
    public Fragment createStudyFragment(Bundle bundle) {
        Fragment fragment = findFragment(mainContent.getId(),2);
        if(!(fragment instanceof HybridViewFragment)){
            studyFragment = new HybridViewFragment();
            studyFragment.setTitleAndBackVisible(false, true);
        }else{
            studyFragment = (HybridViewFragment)fragment;
        }
        Bundle basicBundle = new Bundle();
        basicBundle.putString("data", "学习");
        basicBundle.putString("url", KidUtils.getStudyUrl());
        studyFragment.setArguments(basicBundle);
        return studyFragment;
    }

    /**
     * Reuses the tagged mine fragment or creates one; arguments are set only for a non-null
     * bundle, and createFragmentForTab always passes null.
     */
    public Fragment createMineFragment(Bundle bundle) {
        Fragment fragment = findFragment(mainContent.getId(),3);
        if(!(fragment instanceof NewMineFragment)){
            mineFragment = new NewMineFragment();
        }else{
            mineFragment = (NewMineFragment)fragment;
        }
        if(null != bundle){
            mineFragment.setArguments(bundle);
        }
        return mineFragment;
    }

    /**
     * A new home fragment gets a fresh bundle with the enterprise display name when userInfo is
     * known; a reused one keeps the caller's bundle. The index URL is added in both cases.
     */
    public Fragment createHomeFragment(Bundle bundle) {
        Fragment fragment = findFragment(mainContent.getId(),0);
        if(!(fragment instanceof HybridViewFragment)){
            homeFragment = new HybridViewFragment();
            homeFragment.setTitleAndBackVisible(false, false);
            bundle = new Bundle();
            if (userInfo != null){
                bundle.putString("data", KidUtils.getEnterpriseDisplayName(userInfo));
            }
        }else{
            homeFragment = (HybridViewFragment)fragment;
        }
        bundle.putString("url", KidUtils.getIndexUrl());
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    /**
     * Unlike the other tabs, discover is cached only in its field and is not looked up by tag; its
     * arguments are reset on each call.
     */
    @NonNull
    private Fragment createDiscoverFragment(Bundle bundle) {
        if (discoverFragment == null) {
            discoverFragment = new HybridViewFragment();
        }
        Bundle basicBundle = new Bundle();
        basicBundle.putString("data", "发现");
        basicBundle.putString("url", KidUtils.getDiscoverUrl());
        discoverFragment.setArguments(basicBundle);
        return discoverFragment;
    }

    /**
     * The settings screen depends on the API level: 21 to 25 open the app notification settings
     * with package and uid extras, 19 opens app details, and any other level opens app details in
     * a new task. The flag is written as soon as the dialog is shown, so dismissing it still
     * counts.
     */
    private void showPushGuide() {
        pushDialog = new KidDialogV2.Builder(this).setTitle("提醒")
                .setMessage("您尚未开启系统推送功能，是否前往开通？")
                .setPositiveButton("去开启", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 跳转手机设置
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            Intent localIntent = new Intent();
                            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            localIntent.putExtra("app_package", getPackageName());
                            localIntent.putExtra("app_uid", getApplicationInfo().uid);
                            startActivity(localIntent);
                        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            Intent localIntent = new Intent();
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.addCategory("android.intent.category.DEFAULT");
                            localIntent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(localIntent);
                        } else {
                            Intent localIntent = new Intent();
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(localIntent);
                        }
                    }
                }).setNegativeButton("取消", null).build();
        pushDialog.show();
        MainApplication.getInstance().getSharedPreferences("MAIN", MODE_PRIVATE).edit().putInt("MAIN__FIRST_TIP", 1).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (guideState == 2) {
            // guideState becomes 2 only after scanDialog is built in showScanGuide, so the dialog
            // exists here.
            scanDialog.showAtScreenPosition();
            guideState = 0;
        }

        // A nav icon value longer than 10 characters is loaded, circle-cropped, into bgImage, and
        // bgLoaded is set; updateTabUi then shows the image instead of the home label. Otherwise
        // the image is hidden and the label restored.
        if(!TextUtils.isEmpty(KidUtils.getMainNavIcon()) && KidUtils.getMainNavIcon().length()>10){
            if(homeTab.isChecked()) {
                homeTab.setText("");
                bgImage.setVisibility(View.VISIBLE);
            }
            bgLoaded = true;
            Glide.with(this).load(KidUtils.getMainNavIcon()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(bgImage);
        }else{
            bgLoaded = false;
            bgImage.setVisibility(View.GONE);
            if(homeTab.isChecked()) {
                homeTab.setText(KidUtils.getHomeNavName());
            }
        }
        // The discover tab is hidden whenever the study URL is null.
        if (KidUtils.getStudyUrl() == null) {
            discoverTab.setVisibility(View.GONE);
        }
        // Refreshes the badge on each resume once showMineItem has seen an unread-message entry.
        if (hasUnreadMessage) {
            presenter.loadBadgeCount();
        }

        Log.d("mTabLayoutPresenter", changeType == null ? "null" : changeType.name());
        presenter.showDialog(this);
        // 企业变更后重建各页面
        if (changeType == ChangeType.ENTERPRISE_CHANGE) {
            // The audio service is released and the cached home and study fragments are destroyed;
            // mine is only dropped from its field.
            MainAudioService.getInstance().release();
            if(homeFragment != null){
                homeFragment.onDestroy();
                homeFragment = null;
            }
            if(studyFragment != null){
                studyFragment.onDestroy();
                studyFragment = null;
            }
            mineFragment = null;
            FragmentTransaction removal = getSupportFragmentManager().beginTransaction();
            // Tagged fragments for tabs 0, 2 and 3 are removed so switchToTab creates them again;
            // discover (1) is kept.
            for (int index : new int[]{0, 2, 3}) {
                Fragment old = findFragment(mainContent.getId(), index);
                if (old != null) {
                    removal.remove(old);
                }
            }
            // The removal is committed synchronously because switchToTab, a few lines below, looks
            // the fragments up by tag at once.
            removal.commitNowAllowingStateLoss();
            // Cleared so the identity check in switchToTab does not skip the fresh fragment.
            currentFragment = null;
            changeType = ChangeType.UNKONW;
            switchToTab(currentTab);
            closePlayBar();
        }
    }

    /** 绑定Presenter */
    public void attachPresenter(@NonNull MainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showChatDetail(ListChatDetailBean bean) {
          // The live tip appears when the chat detail list is non-empty; an empty list or missing
          // data leaves it as it is.
          if(bean.data!=null){
              if(bean.data.dataList.size()>0){
                  liveTip.setVisibility(View.VISIBLE);
              }
          }
    }

    @Override
    public void switchToTab(int tabIndex) {
        // Recovers the tagged fragment or creates one, shows it (adding it first if needed), hides
        // the previous one, then records the new fragment and index and updates the tab bar.
        // Example: going from home to mine the first time adds the mine fragment under index 3's
        // tag and hides home.
        Fragment fragment = findFragment(mainContent.getId(),tabIndex);
        if (fragment==null){
            fragment = createFragmentForTab(tabIndex);
        }

        // Selecting the fragment already shown changes nothing, not even the tab UI.
        if(currentFragment == fragment){
            return;
        }

        if(fragment.isAdded()){
            getSupportFragmentManager().beginTransaction().show(fragment).show(fragment).commitAllowingStateLoss();
        }else{
            // Added under fragmentTag so findFragment can find it later, including after the
            // activity is recreated.
            getSupportFragmentManager().beginTransaction().add(mainContent.getId(), fragment, fragmentTag(mainContent.getId(), tabIndex)).commitAllowingStateLoss();
        }

        if(currentFragment != null){
            // Separate transactions with state loss allowed, so a switch made after state has been
            // saved does not throw.
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
        currentTab = tabIndex;

        updateTabUi(currentTab);
    }

    public Fragment createFragmentForTab(int tabIndex) {
        // Index 0 is home, 1 discover, 2 study; 3 and any other value build the mine fragment.
        switch (tabIndex) {
            case 0:
                return createHomeFragment(null);
            case 1:
                return createDiscoverFragment(null);
            case 2:
                return createStudyFragment(null);
            default:
                return createMineFragment(null);
        }
    }

    @Override
    public void showBadgeCount(int count) {
        // Counts above 99 show "...", 1 to 99 show the number, and zero or negative hides the
        // badge. Example: 120 shows "...", 5 shows "5".
        if(count > 0){
            messageCount.setVisibility(View.VISIBLE);
            if(count > 99){
                messageCount.setText("...");
            }else{
                messageCount.setText(""+count);
            }
        }else{
            messageCount.setText(""+count);
            messageCount.setVisibility(View.GONE);
        }

    }

    /**
     * Set only by showMineItem and never cleared here, so once true it makes onResume and the mine
     * tab reload the badge.
     */
    private boolean hasUnreadMessage = false;

    @Override
    public void showMineItem(MineItem mineItem) {
        // Walks the config_other groups for a config_messae entry with status 1; each match marks
        // unread messages and asks the presenter for the badge count.
        if(mineItem != null && mineItem.getData() != null){
            for (MineItem.Config data : mineItem.getData()) {
                if(data.getType() == MineItem.Config.config_other){
                    for (MineItem.Config.Configs configs : data.getSubConfigs()) {
                        if(configs.getType() == MineItem.Config.config_messae){
                            if(configs.getStatus() == 1){
                                hasUnreadMessage = true;
                                if (hasUnreadMessage) {
                                    presenter.loadBadgeCount();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showRegisterCode(String code) {
        // The presenter's code string is the agreement HTML shown in the service dialog.
        showServiceAgreement(code);
    }

    /**
     * Set in onResume when a nav icon URL is present; it decides whether the home tab shows the
     * image or a text label.
     */
    private boolean bgLoaded = false;
    /**
     * Checks the tab's radio button and sorts out the home label: on home with an icon loaded the
     * label is cleared, otherwise the home nav name is used, or "首页" when it is blank. Leaving
     * home restores the label and hides the image (always for study, only with bgLoaded for
     * discover and mine). The mine tab also refreshes the badge.
     */
    private void updateTabUi(int index) {
        switch (index) {
            case 0:
                homeTab.setChecked(true);
                if(bgLoaded) {
                    homeTab.setText("");
                    bgImage.setVisibility(View.VISIBLE);
                }else{
                    if(!TextUtils.isEmpty(KidUtils.getHomeNavName().trim())){
                        homeTab.setText(KidUtils.getHomeNavName());
                    }else{
                        homeTab.setText("首页");
                    }
                }
               break;
            case 1:
                if(bgLoaded) {
                    homeTab.setText(KidUtils.getHomeNavName());
                    bgImage.setVisibility(View.GONE);
                }
                discoverTab.setChecked(true);
                break;
            case 2:
                bgImage.setVisibility(View.GONE);
                homeTab.setText(KidUtils.getHomeNavName());
                studyTab.setChecked(true);
                break;
            case 3:
                if(bgLoaded) {
                    bgImage.setVisibility(View.GONE);
                    homeTab.setText(KidUtils.getHomeNavName());
                }
                mineTab.setChecked(true);
                if (hasUnreadMessage) {
                    presenter.loadBadgeCount();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showAccountChange(ChangeType changeType) {
        // Stored for onResume, which does the page rebuild; userInfo is refreshed before the
        // guides are checked again for the new account.
        this.changeType = changeType;
        if (accountDelegate != null && accountDelegate.getCurrentAccount() != null) {
            this.userInfo = accountDelegate.getCurrentAccount().getUserInfo();
        }
        checkGuides();
    }

    @Override
    public void onAccountLogout() {
        // Logout only closes this activity.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate registered: the lifecycle observer, the account listener and the
        // network receiver. It then dismisses any dialog still held so none outlives the window,
        // and releases the presenter.
        getLifecycle().removeObserver(lifecycleListener);
        if (accountListener != null) {
            accountDelegate.removeAccountListener(accountListener);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (serviceDialog != null) {
            serviceDialog.dismiss();
        }
        if (scanDialog != null) {
            scanDialog.dismiss();
        }
        if (notificationDialog != null) {
            notificationDialog.dismiss();
        }
        if (pushDialog != null) {
            pushDialog.dismiss();
        }
        presenter.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Values outside 0 to 3, including the -1 default when the extra is missing, are ignored;
        // an accepted value switches to tab 0.
        int fragmentNum = intent.getIntExtra("DISCOVER_CHILD_FRAGMENT", -1);
        if (fragmentNum < 0 || fragmentNum > 3) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("DISCOVER_CHILD_FRAGMENT", fragmentNum);
        switchToTab(0);
    }

    @Override
    protected ToolBarWrap getCustomToolBar() {
        // Returning null means this activity has no custom toolbar.
        return null;
    }


    /**
     * Example: viewId 2131 and index 3 give "android:switcher:2131:3"; the int index widens to
     * long without changing the text.
     */
    private String fragmentTag(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /** 根据ID和下标查询Fragment */
    public Fragment findFragment(int viewId, int index) {
        String tag = fragmentTag(viewId, index);
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void initImei() {
        // Runs until "MAIN__IMEI" is 1. On API 29 and later it refreshes at once; earlier versions
        // refresh only once READ_PHONE_STATE is granted, so without it the flag stays 0 and the
        // check repeats on the next launch.
        boolean shouldInitImei = mainPrefs.getInt("MAIN__IMEI", 0)==0;
        if (shouldInitImei) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                GrowthManager.INSTANCE.refresh(MainApplication.getInstance());
                mainPrefs.edit().putInt("MAIN__IMEI", 1).apply();
            } else {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    GrowthManager.INSTANCE.refresh(MainApplication.getInstance());
                    mainPrefs.edit().putInt("MAIN__IMEI", 1).apply();
                }
            }

        }
    }

    private void bindAccountListener() {
        // Uses the service under ServiceKeys.accountKey; when it is missing no listener is added
        // and onDestroy's null check skips removal.
        AccountService accountService = (AccountService) MainApplication.getInstance().getService(ServiceKeys.accountKey);
        if (accountService == null) {
            return;
        }
        // Kept in a field so onDestroy can remove this same listener instance.
        accountListener = (oldAccount, newAccount) -> handleAccountChange(accountService, oldAccount, newAccount);
        accountService.addAccountListener(accountListener);
    }

    private void handleAccountChange(AccountService accountService, Account oldAccount, Account newAccount) {
        // The old and new accounts passed in are not used; the service's current account is read
        // instead, and nothing happens without it or its user info.
        if (accountService.getAccount() == null){
            return;
        }
        UserInfo userInfo = ((Account) accountService.getAccount()).getUserInfo();
        if (userInfo == null) {
            return;
        }
        // Builds the trace config from the user info, the device token, the uid as channel and the
        // application channel as upload host. The calls after it run in this order: init, load
        // config once, check trace, then create the point trace manager.
        TraceConfig config = new TraceConfig.Builder(
                MainApplication.getInstance(),
                new UbtUserInfoProvider(userInfo)
        )
                .withSdkName(DeviceTokenUtil.getDeviceToken(this))
                .withProductName("88")
                .withDebugLogging(ConstantsOpenSdk.isDebug)
                .withChannel(String.valueOf(userInfo.uid))
                .withUploadHost(MainApplication.getInstance().getChannel())
                .withServiceType(2).build();
        Log.d("UBT_CONFIG", "Channel : " + MainApplication.getInstance().getChannel());
        TraceApi.getInstance().init(MainApplication.getInstance(), config);
        TraceApi.getInstance().loadConfigOnce();
        TraceApi.getInstance().checkTrace();
        PointTraceManager.create(MainApplication.getInstance());
    }

    /**
     * Inflates the layout and, when root is non-null, attaches it to root.
     */
    static final View inflateAroundBody(MainActivity activity, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }

    /**
     * Inflates using root only for layout parameters; the view is not attached.
     */
    static final View viewAroundBody(MainActivity activity, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, false);
    }
}
