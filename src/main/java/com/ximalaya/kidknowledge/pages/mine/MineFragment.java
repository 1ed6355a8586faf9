/*
 * Drives the "Mine" tab. It binds the profile, study counters, VIP badges and menu rows, and
 * routes every click through one id switch to deep-link URIs, hybrid web pages or native
 * activities. A presenter created in onCreateView loads the data and calls back setUserInfo,
 * setUserStudyInfo, showMessageFail, showCheckVipView and the upload and loading hooks. onRefresh
 * asks it to start and to fetch the message count, and onDestroy releases it. The haveEnterprise
 * flag is set only in setUserInfo, and it decides whether enterprise rows open the real tool or a
 * feature page. Clicks before user info arrives take the non-enterprise path. An avatar change
 * passes through request codes 10001, 10002 and 10003 to the camera or gallery, then the crop
 * step, then the presenter upload.
 */
package com.ximalaya.kidknowledge.pages.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.advertise.AdvertiseListBean;
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder;
import com.ximalaya.kidknowledge.bean.studyInfo.StudyInfo;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.bean.user.vip.CheckVipExpireDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.pages.chat.TestActivity;
import com.ximalaya.kidknowledge.pages.common.HybridActivity;
import com.ximalaya.kidknowledge.pages.easycreatecourse.EasyCreateCourseActivity;
import com.ximalaya.kidknowledge.pages.easycreatecourse.WeikeListActivity;
import com.ximalaya.kidknowledge.pages.main.MainActivity;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.kidknowledge.views.SettingItemView;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.MenuDialog;
import com.ximalaya.kidknowledge.widgets.MyProgressDialog;
import com.ximalaya.kidknowledge.widgets.TitleBar;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.configurecenter.ConfigCenter;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.MediaUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.StorageUtils;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 我的
 */
@Route(paths = {"mine"}, activity = MainActivity.class)
public class MineFragment extends BaseLoaderFragment2 implements View.OnClickListener, IMineFragmentTask.IView {
    // Holds the same path as the @Route annotation's paths value.
    public static final String ROUTER = "mine";

    private AppCompatTextView test;
    // Set in onCreateView and replaceable through setPresenter. onRefresh, onActivityResult,
    // onDestroy and the new-user dialog button call it without a null check, so it must be set
    // before any of them runs.
    private IMineFragmentTask.IPresenter mPresenter;
    // The camera writes to this cache file. onActivityResult case 10001 reads the same name back
    // to build the crop source, so both places must keep the same file name.
    private final String TEMP_IMAGE_FILE_NAME = "temp.jpg";
    // The crop step writes to this target, which is created in case 10001 or 10002. Case 10003
    // reads it again by name and uploads its path.
    private static final String CROP_FILE_NAME = "crop_head.jpg";

    // Kept as a field so the item listener can dismiss the dialog that owns it.
    private MenuDialog mMenuDialog;
    private TextView tvUserName, tvLearnTimeHint;
    private ImageView tvVipStatus;
    private TextView tvlearnCourse;
    private ImageView ivProfile;
    private ImageView ivVipStatus;
    private TextView tvStudyMin, tvLearnBook;
    private AppCompatTextView settingMessageCount,appCompatTextViewAlreadyStudiedCourse,appCompatTextViewAlreadyStudiedBook;
    private TextView tvEnterpriseName;
    private SettingItemView settingItemInvite, settingItemViewHandbook, settingItemViewCustomer, settingItemViewBooks, settingItemViewCreate, settingItemViewLike;
    private SettingItemView settingItemViewStatistics,settingEmpty;
    // Created the first time showUploadDialog runs and reused after that. showUploadSuccess and
    // showUploadFail dismiss it without a null check, so they expect showUploadDialog to have run
    // first.
    private MyProgressDialog myProgressDialog;
    private SettingItemView itemViewContactUs, itemViewLearningRecords, itemViewMyDownload, itemViewSetting,itemViewRank;
    private SettingItemView itemViewCorpService;
    // Built on the first showLoading(true) and set back to null on showLoading(false), so the next
    // show builds a new dialog.
    private Dialog loadingDialog;
    private SettingItemView settingItemViewRecord,allTrainings,allClass;
    private Dialog mChooseEnterDialog;
    // Inflated by showCheckVipView. Its inflated root carries the VIP bean as its tag for the
    // click handler.
    private ViewStub vsCheckVip;

    // Card holding the enterprise rows. shouldShowCompanyManagementView may hide all of it or only
    // part of it.
    CardView serviceEnterprise;
    // Becomes true in setUserInfo only when the enterprise id is nonzero and the enterprise list
    // is non-empty. Nothing here sets it back to false. buildNewUserDialog and several onClick
    // branches read it.
    boolean haveEnterprise = false;
    // Copied from userInfo.enterpriseId on every setUserInfo call and used for the haveEnterprise
    // check.
    private long mEnterpriseId;
    // Built at most once per fragment instance. The null check in buildNewUserDialog stops a
    // second dialog from stacking.
    KidDialog newUserDialog;
    private SettingItemView shopService,numberService,messageService,coursesICreated;


    // Returns 0 in place of a title bar layout resource id.
    @Override
    public int getTitleBarResourceId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter is created before inflation and gets this fragment as its view.
        mPresenter = new MineFragmentPresenter(this);
        View view = inflater.inflate(R.layout.fragment_tab_mine_layout, container, false);
        // Bound to textView123, which opens TestActivity when clicked.
        test = view.findViewById(R.id.textView123);

        settingItemViewCreate = view.findViewById(R.id.settingItemViewCreate);
        settingItemViewStatistics = view.findViewById(R.id.settingItemViewStatistics);
        itemViewRank = view.findViewById(R.id.settingItemViewRank);
        settingItemViewLike = view.findViewById(R.id.settingItemViewLike);
        settingEmpty = view.findViewById(R.id.settingItemViewEmpty);
        settingItemViewRecord = view.findViewById(R.id.settingItemViewRecord);
        settingItemInvite = view.findViewById(R.id.settingItemInvite);
        settingItemViewHandbook = view.findViewById(R.id.settingItemViewHandbook);
        settingItemViewCustomer = view.findViewById(R.id.settingItemViewCustomer);
        settingItemViewBooks = view.findViewById(R.id.settingItemViewBooks);
        serviceEnterprise = view.findViewById(R.id.service_enterprise);
        itemViewCorpService = view.findViewById(R.id.settingItemViewCorpService);
        itemViewContactUs = view.findViewById(R.id.settingItemViewAbout);
        itemViewLearningRecords = view.findViewById(R.id.settingItemViewLearnNote);
        itemViewMyDownload = view.findViewById(R.id.settingItemViewMyDownloads);
        itemViewSetting = view.findViewById(R.id.settingItemViewSettings);
        allTrainings = view.findViewById(R.id.settingItemViewAllTrainings);
        allClass = view.findViewById(R.id.settingItemViewAllClass);
        coursesICreated = view.findViewById(R.id.settingItemViewCoursesICreate);
        shopService = view.findViewById(R.id.settingItemViewMyshop);
        numberService = view.findViewById(R.id.settingItemViewMyNumber);
        messageService = view.findViewById(R.id.settingItemViewMyMessage);

        // Badge that showMessageFail fills or hides.
        settingMessageCount = view.findViewById(R.id.settingMessageCount);
        // tv_learn_book and tv_learn_course are each bound to two fields. The click listeners and
        // the counts written in setUserStudyInfo therefore land on the same two views.
        appCompatTextViewAlreadyStudiedBook = view.findViewById(R.id.tv_learn_book);
        appCompatTextViewAlreadyStudiedCourse = view.findViewById(R.id.tv_learn_course);
        tvUserName = view.findViewById(R.id.tv_my_name);
        tvLearnTimeHint = view.findViewById(R.id.tv_my_learn_time_hint);
        tvlearnCourse = view.findViewById(R.id.tv_learn_course);
        tvLearnBook = view.findViewById(R.id.tv_learn_book);
        tvStudyMin = view.findViewById(R.id.tv_study_min);
        tvEnterpriseName = view.findViewById(R.id.tv_enterprise_name);
        ivProfile = view.findViewById(R.id.iv_my_profile);
        vsCheckVip = view.findViewById(R.id.vs_check_vip);
        tvVipStatus = view.findViewById(R.id.tv_vip_status);
        ivVipStatus = view.findViewById(R.id.iv_vip_status);
        // Every view shares this one listener. onClick dispatches on the view id, so a view
        // registered here whose id has no case in onClick does nothing.
        test.setOnClickListener(this);
        // The setTest view is hidden as soon as the layout is inflated.
        view.findViewById(R.id.setTest).setVisibility(View.GONE);
        ivProfile.setOnClickListener(this);
        appCompatTextViewAlreadyStudiedBook.setOnClickListener(this);
        itemViewRank.setOnClickListener(this);
        settingItemViewLike.setOnClickListener(this);
        appCompatTextViewAlreadyStudiedCourse.setOnClickListener(this);
        settingItemInvite.setOnClickListener(this);
        settingItemViewHandbook.setOnClickListener(this);
        settingItemViewCustomer.setOnClickListener(this);
        itemViewContactUs.setOnClickListener(this);
        itemViewLearningRecords.setOnClickListener(this);
        itemViewMyDownload.setOnClickListener(this);
        settingItemViewRecord.setOnClickListener(this);
        itemViewSetting.setOnClickListener(this);
        allTrainings.setOnClickListener(this);
        settingItemViewBooks.setOnClickListener(this);
        settingItemViewCreate.setOnClickListener(this);
        settingItemViewStatistics.setOnClickListener(this);
        allClass.setOnClickListener(this);
        coursesICreated.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        ivVipStatus.setOnClickListener(this);
        tvVipStatus.setOnClickListener(this);
        tvEnterpriseName.setOnClickListener(this);
        itemViewCorpService.setOnClickListener(this);
        shopService.setOnClickListener(this);
        numberService.setOnClickListener(this);
        messageService.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Shows a one-time, non-cancelable guide dialog. The first gate reads the preference "MAIN_MY"
    // plus the uid, with a default of 0. For uid 42 holding 1 it returns; holding 0 or nothing it
    // continues. The second gate passes for admins or users with enterpriseId 0. setUserInfo calls
    // this only when enterpriseId is 0, so from that caller the second gate always passes.
    private void buildNewUserDialog() {
        // Reads the user from the application's "account" service, not from the Account passed to
        // setUserInfo, and assumes the account and its user info are non-null.
        UserInfo user = ((AccountDelegate) MainApplication.getInstance().getService("account")).getCurrentAccount().getUserInfo();
        boolean isNewUser = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE).getInt("MAIN_MY" + user.uid, 0) != 1;
        if (!isNewUser) {
            return;
        }
        // The same variable is reused to hold the admin-or-no-enterprise condition.
        isNewUser = user.isAdmin() || user.enterpriseId == 0;
        if (!isNewUser)
            return;
        if (newUserDialog == null) {
            KidDialog.Builder builder = new KidDialog.Builder(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_mine_dialog, null);
            SettingItemView tipView = view.findViewById(R.id.tip_add);
            SettingItemView blockView = view.findViewById(R.id.bock_view);
            TextView oneButton = view.findViewById(R.id.btn_one);
            // Without an enterprise, the tip row is swapped for the block view. With an
            // enterprise, both keep their layout visibility.
            if (!haveEnterprise) {
                tipView.setVisibility(View.GONE);
                blockView.setVisibility(View.VISIBLE);
            }
            // The dialog is built non-cancelable, so this button is its only exit. It dismisses
            // the dialog, reports to the presenter through submitMark, and stores 1 under the uid
            // key so later visits skip the guide.
            oneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newUserDialog.dismiss();
                    mPresenter.submitMark();
                    // The flag is written right after submitMark without waiting for its outcome.
                    // apply() saves the preference asynchronously.
                    MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE).edit().putInt("MAIN_MY" + user.uid, 1).apply();
                }
            });
            newUserDialog = builder.setCancelable(false).setContentView(view).build();
            newUserDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setTitleBar(@NonNull TitleBar titleBar) {
        super.setTitleBar(titleBar);
        titleBar.setTitle("我的");
        titleBar.removeAction("back");
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Ids come from the listeners set in onCreateView,
        // from the inflated VIP-check view, and from bt_negative.
        switch (view.getId()) {
            case R.id.bt_negative:
                mChooseEnterDialog.dismiss();
                break;
            // The five profile-area ids fall through to the same case and all open the personal
            // info page.
            case R.id.tv_vip_status:
            case R.id.iv_vip_status:
            case R.id.iv_my_profile:

            case R.id.tv_enterprise_name:
            case R.id.tv_my_name:
                startMyInfoPage();
                break;
            case R.id.settingItemViewAbout: // 联系我们
                openWebViewPage(AppConstants.FEEDBACK_URL);
                break;
            // Tags the intent with the source page "my" through SimpleTrackHelper before starting
            // the deep link.
            case R.id.tv_learn_course: { // 已学习课程
                Intent courseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_course"));
                SimpleTrackHelper.Companion.setFromPageToIntent("my", courseIntent);
                startActivity(courseIntent);
                break;
            }
            case R.id.tv_learn_book: { //已读书籍
                Intent bookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_book"));
                SimpleTrackHelper.Companion.setFromPageToIntent("my", bookIntent);
                startActivity(bookIntent);
                break;
            }
            case R.id.settingItemViewBooks:// 我的书架
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_bookshelf")));
                break;
            case R.id.settingItemViewLearnNote: // 学习记录
                // AppConstants.ENABLED chooses which fallback URL is passed. The third argument to
                // getString is the default, so a "myLearnRecordH5" value under "constants" is used
                // when the config center has one.
                if (AppConstants.ENABLED) {
                    openWebViewPage(ConfigCenter.getInstance().getString("constants", "myLearnRecordH5", "https://www.learning.example/h5/mine/record"));
                } else {
                    openWebViewPage(ConfigCenter.getInstance().getString("constants", "myLearnRecordH5", "http://www.test.learning.example/h5/mine/record"));
                }
                break;
            case R.id.settingItemInvite:// 邀请成员
                openWebViewPage(KidUtils.getInviteUrl());
                break;
            case R.id.settingItemViewHandbook:// 服务手册
                openWebViewPage(KidUtils.getManualUrl());
                break;
            case R.id.settingItemViewCustomer: // 联系客户
                openWebViewPage(KidUtils.getContactUsUrl());
                break;
            case R.id.settingItemViewCorpService: // 管理服务企业
                openWebViewPage(KidUtils.getMobileAdminUrl());
                break;
            // Without an enterprise, this opens the feature course page. With one, it needs both
            // the storage permission checked by CreateCourseRecorder and READ_PHONE_STATE before
            // opening EasyCreateCourseActivity. Otherwise it shows the permission request screen.
            case R.id.settingItemViewRecord: //轻松制课
                if (!haveEnterprise) {
                    openWebViewPage(KidUtils.getFeatureCourseUrl());
                } else {
                    if (CreateCourseRecorder.Companion.checkExternalStoragePermission(getContext())
                            && ActivityCompat.checkSelfPermission(getContext(), "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                        startActivity(EasyCreateCourseActivity.Companion.createCourseIntent(getActivity()));
                    } else {
                        CreateCourseRecorder.Companion.showRequestMediaPermissionActivity(getActivity(), new Function1<Boolean, Unit>() {
                            @Override
                            public Unit invoke(Boolean aBoolean) {
                                // Only a denied result is handled here, with a long toast asking
                                // for both permissions. A granted result starts nothing, so the
                                // row has to be tapped again.
                                if (!aBoolean) {
                                    Toast.makeText(getContext(), "请在设置中开启外部存储设备权限以及设备信息访问权限", Toast.LENGTH_LONG).show();
                                }
                                return null;
                            }
                        });
                    }
                }
                break;
            // Uses the same enterprise and permission gate as the row above. When it passes, the
            // create-lesson web page opens instead of a native activity.
            case R.id.settingItemViewCreate: //轻松建课
                if (!haveEnterprise) {
                    openWebViewPage(KidUtils.getFeatureCourseUrl());
                } else {
                    if (CreateCourseRecorder.Companion.checkExternalStoragePermission(getContext())
                            && ActivityCompat.checkSelfPermission(getContext(), "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                        openWebViewPage(KidUtils.getCreateLessonUrl());
                    } else {
                        CreateCourseRecorder.Companion.showRequestMediaPermissionActivity(getActivity(), new Function1<Boolean, Unit>() {
                            @Override
                            public Unit invoke(Boolean aBoolean) {
                                if (!aBoolean) {
                                    Toast.makeText(getContext(), "请在设置中开启外部存储设备权限以及设备信息访问权限", Toast.LENGTH_LONG).show();
                                }
                                return null;
                            }
                        });
                    }
                }
                break;
            // Non-enterprise users get the feature page; enterprise users get their course record
            // page.
            case R.id.settingItemViewStatistics://培训数据
                if (!haveEnterprise) {
                    openWebViewPage(KidUtils.getFeatureCourseUrl());
                } else {
                    openWebViewPage(KidUtils.getMyCourseRecordUrl());
                }
                break;
            case R.id.settingItemViewRank: //好学排行
                // Sets the source-page extra directly under "INTENT_KEY_FROM_PAGE" instead of
                // going through SimpleTrackHelper.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_rank")).putExtra("INTENT_KEY_FROM_PAGE", "my"));
                break;
            case R.id.settingItemViewLike: //我的收藏
                // Uses the same config-center lookup as the learning record row, keyed
                // "myCollectionsH5".
                if (AppConstants.ENABLED) {
                    openWebViewPage(ConfigCenter.getInstance().getString("constants", "myCollectionsH5", "https://www.learning.example/h5/favors"));
                } else {
                    openWebViewPage(ConfigCenter.getInstance().getString("constants", "myCollectionsH5", "http://www.test.learning.example/h5/favors"));
                }
                break;
            case R.id.settingItemViewMyDownloads: { //我的下载
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://mine_download"));
                SimpleTrackHelper.Companion.setFromPageToIntent("my", intent);
                startActivity(intent);
                break;
            }
            case R.id.settingItemViewSettings:// 设置
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://settings")));
                break;
            case R.id.settingItemViewAllTrainings: //全部任务
                // Uses the same config-center lookup, keyed "studyTaskH5".
                if (AppConstants.ENABLED) {
                    openWebViewPage(ConfigCenter.getInstance().getString("constants", "studyTaskH5", "httpS://www.learning.example/h5/mine/task"));
                } else {
                    openWebViewPage(ConfigCenter.getInstance().getString("constants", "studyTaskH5", "http://www.test.learning.example/h5/mine/task"));
                }
                break;
            case R.id.settingItemViewAllClass: //所有班课
                // Skips the launch when the fragment has no context.
                if (getContext() != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://class_list")));
                }
                break;
            case R.id.settingItemViewCoursesICreate:  //我创建的微课
                // Non-enterprise users get the feature page. Otherwise WeikeListActivity starts,
                // but only while the fragment is attached to an activity.
                if (!haveEnterprise) {
                    openWebViewPage(KidUtils.getFeatureCourseUrl());
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        startActivity(new Intent(activity, WeikeListActivity.class));
                    }
                }
                break;
            case R.id.settingItemViewMyshop: //我的商品
                openWebViewPage(KidUtils.getPurchasedUrl());
                break;
            case R.id.settingItemViewMyNumber: //我的优惠券
                openWebViewPage(KidUtils.getCouponUrl());
                break;
            case R.id.settingItemViewMyMessage: //消息中心
                openWebViewPage(KidUtils.getNoticeUrl());
                break;
            case R.id.textView123:
                startActivity(new Intent(getActivity(), TestActivity.class));
                break;
            // Clicked on the view inflated by showCheckVipView, whose tag holds the bean. The link
            // is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK because
            // it is not an Activity. The link is also shown as a toast.
            case R.id.layout_vip_check:
                CheckVipExpireDataBean checkVipExpireDataBean = (CheckVipExpireDataBean) view.getTag();
                if (checkVipExpireDataBean != null) {
                    Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(checkVipExpireDataBean.link));
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainApplication.getInstance().startActivity(newIntent);
                    ToastUtils.messageToast(MainApplication.getInstance(), checkVipExpireDataBean.link, Toast.LENGTH_SHORT);
                }
                break;

        }
    }

    // Skips the launch when the fragment is detached and getActivity returns null.
    private void startMyInfoPage() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_info")));
        }
    }

    // Every web row in onClick passes through here to HybridActivity.
    private void openWebViewPage(@NonNull String url) {
        HybridActivity.start(getActivity(), url);
    }

    // Builds a two-item menu. Position 0 uses the camera and position 1 the photo gallery, and the
    // results return through onActivityResult.
    private void showUpdateProfileDialog() {
        List<String> list = new ArrayList<>();
        list.add("拍照");
        list.add("从相册选择");
        mMenuDialog = new MenuDialog(getActivity(), list);
        mMenuDialog.setMenuTitle("更换头像");
        mMenuDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The camera path needs mounted external storage, because the photo goes
                        // to the temp cache file. Otherwise a "no SD card" warning is shown.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            File tempFile = StorageUtils.createCacheFile(TEMP_IMAGE_FILE_NAME);
                            MediaUtils.getFromCamera(MineFragment.this, tempFile);
                        } else {
                            ToastUtils.warningToast(getContext(), "手机没有SD卡", Toast.LENGTH_SHORT);
                        }
                        break;
                    case 1:
                        MediaUtils.getFromPhotos(MineFragment.this);
                        break;
                }
                // The menu closes after any item, including positions that match no case.
                mMenuDialog.dismiss();
            }
        });

        mMenuDialog.show();
    }

    // Chains the avatar steps. 10001 crops the camera temp file, 10002 crops the URI returned by
    // the gallery, and 10003 uploads the crop file's path. A canceled crop shows a "cancel upload"
    // toast, and any other request code is ignored.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10001:
                if (resultCode == Activity.RESULT_OK) {
                    // Turns the cached temp photo into a Uri to use as the crop source.
                    Uri tempUri = StorageUtils.getUriForFile(MainApplication.getInstance(),
                            StorageUtils.getCacheFile(TEMP_IMAGE_FILE_NAME));
                    File cropFile = StorageUtils.createCacheFile(CROP_FILE_NAME);
                    MediaUtils.cropImage(MineFragment.this, tempUri, cropFile);
                }
                break;
            case 10002:
                // A gallery result counts only when it is OK and carries a non-null data URI;
                // otherwise nothing happens.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    File cropFile = StorageUtils.createCacheFile(CROP_FILE_NAME);
                    MediaUtils.cropImage(MineFragment.this, data.getData(), cropFile);
                }
                break;
            case 10003:
                if (resultCode == Activity.RESULT_OK) {
                    final File file = StorageUtils.getCacheFile(CROP_FILE_NAME);
                    mPresenter.updateUserProfile(file.getAbsolutePath());
                } else {
                    ToastUtils.messageToast(getContext(), "取消上传", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void setPresenter(IMineFragmentTask.IPresenter presenter) {
        mPresenter = presenter;
    }

    // Fills the header from a logged-in account with user info. It may show the new-user guide,
    // chooses an enterprise label, sets haveEnterprise, hides enterprise rows, and maps both VIP
    // records to badge images. A null or logged-out account leaves the views unchanged.
    @Override
    public void setUserInfo(Account account) {
        if (account != null && account.isLogin()) {
            UserInfo userInfo = account.getUserInfo();
            if (userInfo != null) {
                // buildNewUserDialog reads haveEnterprise before this call updates it, so it sees
                // the value left by the previous call. On the first call that value is false.
                if (userInfo.openMineNewerGuide == 1 && userInfo.enterpriseId == 0) {
                    buildNewUserDialog();
                }
                mEnterpriseId = userInfo.enterpriseId;
                tvUserName.setText(userInfo.nickname);
                setUserProfile(userInfo.avatar);
                String enterpriseName;
                // The short name wins, then the full name, then the default string resource. For
                // example, an empty short name and the full name "Acme" give "Acme".
                if (!TextUtils.isEmpty(userInfo.enterpriseSimpleName)) {
                    enterpriseName = userInfo.enterpriseSimpleName;
                } else if (!TextUtils.isEmpty(userInfo.enterpriseName)) {
                    enterpriseName = userInfo.enterpriseName;
                } else {
                    enterpriseName = getString(R.string.text_default_enterprise_name);
                }
                // Both conditions must hold. Id 7 with an empty or null list leaves haveEnterprise
                // as it was.
                if (mEnterpriseId != 0 && userInfo.enterpriseList != null && userInfo.enterpriseList.size() > 0) {
                    haveEnterprise = true;
                }
                // Only hides the invite row and shows the empty placeholder. No branch shows them
                // again, so with an enterprise the layout's own visibility applies.
                if (!haveEnterprise) {
                    settingItemInvite.setVisibility(View.GONE);
                    settingEmpty.setVisibility(View.VISIBLE);
                }
                tvEnterpriseName.setText(enterpriseName);
                // For type 1 or 2, status 1 shows p_vips while timeExpire is still ahead of the
                // current epoch millis. For example, now 1000 and expiry 1500 gives 500 > 0, so
                // p_vips. Statuses 4, 5 and 6 show p_vip. Any other status keeps the previous
                // image. Other types and a null record show p_vip.
                if (userInfo.selfVip != null) {
                    switch (userInfo.selfVip.type) {
                        case 1:
                        case 2:
                            switch (userInfo.selfVip.status) {
                                case 1:
                                    if (userInfo.selfVip.timeExpire - System.currentTimeMillis() > 0) {
                                        ivVipStatus.setImageResource(R.drawable.p_vips);
                                    } else {
                                        ivVipStatus.setImageResource(R.drawable.p_vip);
                                    }
                                    break;
                                case 4:
                                case 5:
                                    ivVipStatus.setImageResource(R.drawable.p_vip);
                                    break;
                                case 6:
                                    ivVipStatus.setImageResource(R.drawable.p_vip);
                                    break;
                            }
                            break;
                        default:
                            ivVipStatus.setImageResource(R.drawable.p_vip);
                            break;
                    }
                } else {
                    ivVipStatus.setImageResource(R.drawable.p_vip);
                }
                // The corporate VIP record follows the same mapping with c_vips and c_vip, written
                // to the ImageView tvVipStatus.
                if (userInfo.corpVip != null) {
                    switch (userInfo.corpVip.type) {
                        case 1:
                        case 2:
                            switch (userInfo.corpVip.status) {
                                case 1:
                                    if (userInfo.corpVip.timeExpire - System.currentTimeMillis() > 0) {
                                        tvVipStatus.setImageResource(R.drawable.c_vips);
                                    } else {
                                        tvVipStatus.setImageResource(R.drawable.c_vip);
                                    }
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                    tvVipStatus.setImageResource(R.drawable.c_vip);
                                    break;
                            }
                            break;
                        default:
                            tvVipStatus.setImageResource(R.drawable.c_vip);
                            break;
                    }

                } else {
                    tvVipStatus.setImageResource(R.drawable.c_vip);
                }

            }
        }
    }

    @Override
    public void setUserStudyInfo(StudyInfo studyInfo) {
        if (studyInfo != null) {
            long timeMins = studyInfo.monthStudyTime / 60;
            tvStudyMin.setText("" + timeMins);
            tvLearnTimeHint.setText("本月学习(分钟)");

            tvlearnCourse.setText("" + studyInfo.learntCourseCount);
            tvLearnBook.setText("" + studyInfo.learntBookCount);
        }
    }

    @Override
    public void setUserProfile(String url) {
        // Glide ties the request to this fragment's lifecycle and shows the default avatar
        // placeholder while the image loads.
        Glide.with(this).load(url).apply(RequestOptions.placeholderOf(R.drawable.ic_user_default_profile)).into(ivProfile);
    }

    @Override
    public void showUploadDialog() {
        // The dialog is reused, but the key listener and texts are set again on every call. Back
        // dismisses the dialog and consumes the key, and a touch outside also closes it.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(getActivity());
        }
        myProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        myProgressDialog.setCanceledOnTouchOutside(true);
        myProgressDialog.setTitle("上传");
        myProgressDialog.setMessage("头像上传中");
        myProgressDialog.show();
    }

    @Override
    public void showUploadSuccess() {
        // Relies on showUploadDialog having created the dialog earlier.
        myProgressDialog.dismiss();
        ToastUtils.successToast(getContext(), "头像上传成功", Toast.LENGTH_SHORT);
    }

    @Override
    public void showUploadFail() {
        myProgressDialog.dismiss();
        ToastUtils.failToast(getContext(), "头像上传失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void showMessageFail(int number) {
        if (number > 0) {
            settingMessageCount.setVisibility(View.VISIBLE);
            if (number > 99) {
                settingMessageCount.setText("...");
            } else {
                settingMessageCount.setText("" + number);
            }
        } else {
            settingMessageCount.setText("" + number);
            settingMessageCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the presenter after the base class has finished its own teardown.
        super.onDestroy();
        mPresenter.release();
    }

    @Override
    public void showLoading(boolean isShow) {
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new Dialog(getContext(), R.style.dialog_loading);
                ProgressBar progressBar = new ProgressBar(getContext());
                progressBar.setBackgroundColor(Color.TRANSPARENT);
                int size = DensityUtils.getScreenWidth(getContext()) / 10;
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
                loadingDialog.setContentView(progressBar, params);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void showSwitchError() {
        // Shows a short warning toast with the network error string.
        ToastUtils.warningToast(getContext(), R.string.text_error_network, Toast.LENGTH_SHORT);
    }

    @Override
    public void goHomeViewAndClearCache() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main")));
    }


    @Override
    public void showCheckVipView(CheckVipExpireDataBean checkVipExpireDataBean) {
        if (checkVipExpireDataBean != null) {
            View inflate = vsCheckVip.inflate();
            inflate.setOnClickListener(this);
            inflate.setTag(checkVipExpireDataBean);
            TextView hintLeft = inflate.findViewById(R.id.tv_hint_left);
            ImageView cover = inflate.findViewById(R.id.iv_cover);
            Glide.with(this).load(checkVipExpireDataBean.cover).into(cover);

            String second = String.valueOf(checkVipExpireDataBean.timeLeft / (24 * 60 * 60));
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("离体验结束还剩  ").append(second).append(" 天");
            // The prefix is seven characters plus two spaces, so the day digits start at index 9.
            // The span enlarges only those digits to 27 dp.
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(27, true), 9, 9 + second.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hintLeft.setText(spannableStringBuilder);
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.start();
        mPresenter.requestMessageCount();

        List toString = new ArrayList<>();
        toString.add(2);
        toString.add("we");
    }

    @Override
    public void loadBannerBean(AdvertiseListBean advertiseListBean) {
    }

    @Override
    public void shouldShowCompanyManagementView(boolean isShow){
        if(null == serviceEnterprise){
            return;
        }
        if(!isShow){
            if (KidUtils.getUserOpenInvite() == 1){
                itemViewCorpService.setVisibility(View.GONE);
                settingItemInvite.setTitle("邀请成员");
                // INVISIBLE rather than GONE keeps their space, so the remaining rows do not
                // shift.
                settingItemViewHandbook.setVisibility(View.INVISIBLE);
                settingItemViewCustomer.setVisibility(View.INVISIBLE);
                settingEmpty.setVisibility(View.VISIBLE);
            }else {
                serviceEnterprise.setVisibility(View.GONE);
            }
        }
    }
}
