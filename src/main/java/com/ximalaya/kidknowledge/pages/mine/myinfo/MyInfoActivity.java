package com.ximalaya.kidknowledge.pages.mine.myinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder;
import com.ximalaya.kidknowledge.bean.easycreatecourse.RequestPermissionActivity;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.utils.ParamUtils;
import com.ximalaya.kidknowledge.widgets.KidDialogV2;
import com.ximalaya.kidknowledge.widgets.MenuDialog;
import com.ximalaya.kidknowledge.widgets.MyProgressDialog;
import com.ximalaya.kidknowledge.widgets.ShapedImageView;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.MediaUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.StorageUtils;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.aspectj.lang.JoinPoint;

/**
 * 个人资料设置页
 */
@Route(paths = "my_info")
public class MyInfoActivity extends BaseLoaderActivity2 implements View.OnClickListener, IMyInfoTask.IView {
    public static final String ROUTER = "my_info";
    private KidDialogV2 requestDialog;
    private LinearLayout mLlName;
    private LinearLayout mLlGender;
    private LinearLayout mLlTeleNumber;
    private LinearLayout mLlRemark;

    private TextView mTvName;
    private TextView mTvGender;
    private TextView mTvTeleNumber;
    private TextView mTvRemark;
    private TextView empName;


    private LinearLayout mLayoutName;
    private LinearLayout mCardLayout;
    private LinearLayout mDepartmentLayout;
    private TextView mCard;
    private TextView mDepartment;

    private ShapedImageView mIvProfile;

    /*弹窗dialog*/
    private KidDialogV2 mKidDialog;
    /**
     * Spinner dialog for the gender request; onShowProgressDialog replaces it on every call and
     * dismissProgressDialog closes the latest one.
     */
    private KidDialogV2 mProgressDialog;
    private IMyInfoTask.IPresenter mIPresenter;
    /**
     * Last account passed to setUserInfo, possibly null; getUserInfoAndUpdate hands it back
     * unchanged.
     */
    private Account mAccount;
    /**
     * Cache file the crop step writes to and the 10003 branch uploads from, shared by the camera
     * and gallery paths.
     */
    private static final String CROP_FILE_NAME = "crop_head.jpg";

    /**
     * Avatar upload dialog, created lazily by showUploadDialog; showUploadSuccess and
     * showUploadFail dismiss it without a null check, so they must follow a showUploadDialog call.
     */
    private MyProgressDialog myProgressDialog;
    /**
     * Cache file the camera writes the full photo into; the 10001 branch reads it back to start
     * cropping.
     */
    private final String TEMP_IMAGE_FILE_NAME = "temp.jpg";

    /**
     * Preferences file MAIN, opened at construction through the application context; it holds the
     * PERMISSION_PHOTO flag, 0 until the first camera permission explanation is shown and 1
     * afterwards.
     */
    SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences("MAIN", MODE_PRIVATE);

    /**
     * Departments sent to DepartmentActivity; starts empty and is replaced by the loaded user
     * info's list, which may be null.
     */
    private List<UserInfo.Dept> mDepts = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        mIvProfile = findViewById(R.id.iv_my_profile);
        mTvName = findViewById(R.id.tv_name);
        mTvGender = findViewById(R.id.tv_gender);
        mTvTeleNumber = findViewById(R.id.tv_phone_number);
        mTvRemark = findViewById(R.id.tv_remark);
        mLlName = findViewById(R.id.layout_nikName);
        mLlGender = findViewById(R.id.layout_gender);
        mLlTeleNumber = findViewById(R.id.layout_tele_number);
        mLlRemark = findViewById(R.id.layout_remark);

        mCardLayout =findViewById(R.id.layout_card);
        mDepartmentLayout = findViewById(R.id.layout_department);
        mCard = findViewById(R.id.tv_card);
        mDepartment = findViewById(R.id.tv_department);
        mLayoutName = findViewById(R.id.layout_name);
        empName = findViewById(R.id.tv_empName);
        mDepartmentLayout.setOnClickListener(this);


        // The rows, the avatar and the department row all use this activity as listener, and
        // onClick dispatches on the view id.
        mLlName.setOnClickListener(this);
        mLlGender.setOnClickListener(this);
        mLlTeleNumber.setOnClickListener(this);
        mLlRemark.setOnClickListener(this);

        mIvProfile.setOnClickListener(this);

        getCustomToolBar().setTitle(R.string.text_modify_info);

        // The presenter is created only after every view is bound, so data it delivers through the
        // IView callbacks has views to fill; setPresenter may later swap it.
        mIPresenter = new MyInfoPresenter(this);
        mIPresenter.start();


    }

    @Override
    public void setPresenter(IMyInfoTask.IPresenter presenter) {
        mIPresenter = presenter;

    }

    @Override
    public void setUserInfo(Account account) {
        // The account is cached even when null, but views are filled only for a non-null one, so a
        // null leaves earlier values on screen.
        this.mAccount = account;
        if (account != null) {
            loadUserInfo(account);
        }
    }

    private void loadUserInfo(@NonNull Account account) {
        // Without user info nothing is filled and mDepts keeps its previous list.
        UserInfo userInfo = account.getUserInfo();
        if (userInfo == null) {
            return;
        }
        mDepts = userInfo.depts;
        //设置基本信息
        Glide.with(this).load(userInfo.avatar).apply(RequestOptions.placeholderOf(R.drawable.ic_user_default_profile)).into(mIvProfile);
        mTvName.setText(userInfo.nickname);
        setGender(userInfo.gender);
        // The number goes through hideTeleNumber, which needs a non-null mobile string.
        mTvTeleNumber.setText(hideTeleNumber(userInfo.mobile));
        mTvRemark.setText(userInfo.remark);
        // An empty employee number hides the whole card row instead of showing a blank value.
        if (ParamUtils.isEmpty(userInfo.empNo)) {
            mCardLayout.setVisibility(View.GONE);
        } else {
            mCard.setText(userInfo.empNo);
        }
        // Only the first department's full name is shown, and only when the list has one with a
        // non-empty name.
        if (userInfo.depts != null && !userInfo.depts.isEmpty()
                && !ParamUtils.isEmpty(userInfo.depts.get(0).fullName)) {
            mDepartment.setText(userInfo.depts.get(0).fullName);
        }
        // A positive enterprise id shows the employee name; otherwise the whole name row is
        // hidden.
        if (userInfo.enterpriseId > 0) {
            empName.setText(userInfo.empName);
        } else {
            mLayoutName.setVisibility(View.GONE);
        }
    }


    /**
     * Masks the middle four digits of an 11-digit number: "12345678901" keeps indices 0-2 and 7-10
     * and becomes "123****8901". Shorter input returns a fixed marker string instead of failing in
     * substring, and characters past index 10 of longer input are dropped.
     */
    private String hideTeleNumber(String teleNumber) {
        if (teleNumber.length() < 11) {
            return "wtf:length < 11";
        }

        return teleNumber.substring(0, 3) + "****" +
                teleNumber.substring(7, 11);
    }


    /**
     * Returns the cached account as it is; nothing is fetched or refreshed here.
     */
    @Override
    public Account getUserInfoAndUpdate() {
        return mAccount;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter created in onCreate, or the one given through setPresenter, when
        // the screen is destroyed.
        mIPresenter.release();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids without a case do nothing.
        switch (v.getId()) {
            case R.id.iv_my_profile:
                showUpdateProfileDialog();
                break;
            case R.id.layout_gender:
                onShowModifyGenderDialog();
                break;
            case R.id.layout_nikName:
                onModifyName();
                break;
            case R.id.layout_tele_number:
                onModifyTeleNumber();
                break;
            case R.id.layout_remark:
                onModifyRemark();
                break;
            case R.id.layout_department:
                // The department list travels as a Serializable extra named data and holds
                // whatever loadUserInfo stored, empty before any user info arrives.
                startActivity(new Intent(this,DepartmentActivity.class).putExtra("data", (Serializable) mDepts));
                break;
        }
    }

    /**
     * Opens the remark editor with the current remark under key_emp_name, the same key the name
     * editor uses; the edited value comes back as request 10006.
     */
    private void onModifyRemark() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://modify_remark"));
        Account account = mIPresenter.getAccount();
        if (account != null) {
            UserInfo userInfo = account.getUserInfo();
            if (userInfo != null && userInfo.remark != null) {
                intent.putExtra("key_emp_name", mIPresenter.getAccount()
                    .getUserInfo().remark);
            }
        }
        startActivityForResult(intent, 10006);
    }

    private void onModifyTeleNumber() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://modify_tele_number"));
        startActivityForResult(intent, 10005);
    }

    // Target of the AspectJ around-closures that wrap the layout inflation.
    static final View inflate_aroundBody0(MyInfoActivity activity, LayoutInflater inflater, int resource,
            ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        // Performs the ordinary inflate with the arguments AjcClosure1 unpacks from its state, so
        // proceeding from the advice gives the same view as a direct call.
        return inflater.inflate(resource, root, attachToRoot);
    }

    /**
     * Shows a cancelable loading dialog whose spinner is the loading view rotated by
     * animation_rotate; the dialog is kept in mProgressDialog so the gender request can close it.
     */
    private void onShowProgressDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent because the dialog supplies the container, which is why the lint
        // warning is suppressed.
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.toast_loading_layout, null, false);

        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // A linear interpolator keeps the spin at constant speed through each cycle.
        rotateAnimation.setInterpolator(linearInterpolator);
        view.findViewById(R.id.loading).startAnimation(rotateAnimation);
        mProgressDialog = new KidDialogV2.Builder(this).setContentView(view).setCancelable(true).showWithContent();
    }

    /**
     * Builds the gender picker with one shared listener on the male, female, secret and close
     * rows, and keeps the shown dialog in mKidDialog for dismissGenderDialog.
     */
    @SuppressLint("InflateParams")
    private void onShowModifyGenderDialog() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModifyGender(v);
            }
        };

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.dialog_modify_gender, null, false);
        view.findViewById(R.id.llMale).setOnClickListener(onClickListener);
        view.findViewById(R.id.llFemale).setOnClickListener(onClickListener);
        view.findViewById(R.id.llClose).setOnClickListener(onClickListener);
        view.findViewById(R.id.llSecret).setOnClickListener(onClickListener);
        mKidDialog = new KidDialogV2.Builder(this).setContentView(view).setCancelable(true).buildAndShow();
    }

    // Target of the AspectJ around-closures that wrap the layout inflation.
    static final View inflate_aroundBody2(MyInfoActivity activity, LayoutInflater inflater, int resource,
            ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        // Same plain inflate as inflate_aroundBody0, reached through AjcClosure3's state.
        return inflater.inflate(resource, root, attachToRoot);
    }

    /**
     * Maps picker rows to gender codes 1 male, 2 female and 0 secret, the same codes setGender
     * reads; the close row only dismisses.
     */
    private void onModifyGender(View v) {
        switch (v.getId()) {
            case R.id.llMale:
                modifyGenderTo(1);
                break;
            case R.id.llFemale:
                modifyGenderTo(2);
                break;
            case R.id.llSecret:
                modifyGenderTo(0);
                break;
            case R.id.llClose:
                dismissGenderDialog();
                break;
            default:
                break;

        }
    }

    private void dismissGenderDialog() {
        // Guarded on null and isShowing, so it does nothing when the picker was never built or is
        // already closed.
        if (mKidDialog != null && mKidDialog.isShowing()) {
            mKidDialog.dismiss();
        }
    }

    private void dismissProgressDialog() {
        // Same guard for the spinner, which both request callbacks call.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Closes the picker, shows the spinner, then sends the new gender; the label changes only
     * after the server confirms the value.
     */
    private void modifyGenderTo(final int gender) {
        dismissGenderDialog();
        onShowProgressDialog();

        Single<UserInfoBean> request = modifyGender(gender);
        // With no network manager there is no request and the method stops here.
        if (request == null) {
            return;
        }
        // The request runs on the IO scheduler and delivers on the main thread; bindToLifecycle
        // ties the subscription to the activity's lifecycle so callbacks stop when the bound event
        // is reached.
        request
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())
            .subscribe(new Consumer<UserInfoBean>() {
                @Override
                public void accept(UserInfoBean resultBody) throws Exception {
                    dismissProgressDialog();
                    // A response without data counts as a failure.
                    if (resultBody.data == null) {
                        ToastUtils.failToast(MyInfoActivity.this, "修改失败", Toast.LENGTH_LONG);
                        return;
                    }
                    int savedGender = resultBody.data.gender;
                    // Success needs the server to echo the requested code: asking for 2 and
                    // getting 2 shows 女 with a success toast; getting 0 shows the failure toast
                    // and leaves the old label.
                    if (savedGender == gender) {
                        setGender(savedGender);
                        ToastUtils.successToast(MyInfoActivity.this, "修改成功", Toast.LENGTH_LONG);
                    } else {

                        ToastUtils.failToast(MyInfoActivity.this, "修改失败", Toast.LENGTH_LONG);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Network or parsing errors close the spinner too, so it is closed on both
                    // outcomes.
                    dismissProgressDialog();
                    ToastUtils.failToast(MyInfoActivity.this, "修改失败", Toast.LENGTH_LONG);
                }
            });
    }

    /**
     * Codes 1 and 2 show male and female; every other value, including 0 and unknown codes, shows
     * secret. Nothing happens before the view is bound.
     */
    private void setGender(int gender) {
        if (mTvGender != null) {
            if (gender == 1) {
                mTvGender.setText("男");
            } else if (gender == 2) {
                mTvGender.setText("女");
            } else {
                mTvGender.setText("保密");
            }
        }
    }

    /**
     * Opens the name editor with the current nickname under key_emp_name; request 10004 brings the
     * result back as new_emp_name.
     */
    private void onModifyName() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://modify_name"));
        Account account = mIPresenter.getAccount();
        if (account != null) {
            UserInfo userInfo = account.getUserInfo();
            if (userInfo != null && userInfo.nickname != null) {
                intent.putExtra("key_emp_name", mIPresenter.getAccount()
                    .getUserInfo().nickname);
            }
        }
        startActivityForResult(intent, 10004);
    }


    /*相机相册*/
    private MenuDialog mMenuDialog;

    /**
     * 显示修改头像的弹窗
     */
    private void showUpdateProfileDialog() {
        // Menu positions follow insertion order: 0 is take photo and 1 is choose from album,
        // matching the switch below.
        List<String> buttonLabels = new ArrayList<>();
        buttonLabels.add("拍照");
        buttonLabels.add("从相册选择");
        mMenuDialog = new MenuDialog(this, buttonLabels);
        mMenuDialog.setMenuTitle("更换头像");
        mMenuDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            // API 23 is needed for the activity's shouldShowRequestPermissionRationale used in the
            // camera branch.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both permissions are checked on each tap, so a grant made since the last tap is
                // picked up.
                boolean cameraPermis = ContextCompat.checkSelfPermission(MyInfoActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean storagePermis = CreateCourseRecorder.Companion.checkExternalStoragePermission(MyInfoActivity.this);
                switch (position) {
                    case 0:
                        // The camera needs camera and storage permission plus mounted external
                        // storage; the photo goes to the temp cache file that the 10001 branch
                        // later crops.
                        if (cameraPermis && storagePermis) {
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                File imagePath = StorageUtils.createCacheFile(TEMP_IMAGE_FILE_NAME);
                                MediaUtils.getFromCamera(MyInfoActivity.this, imagePath);
                            } else {
                                ToastUtils.warningToast(MyInfoActivity.this, "手机没有SD卡", Toast.LENGTH_SHORT);
                            }
                        } else {
                            // The first attempt without permission (flag 0) shows the explanation
                            // dialog and records it. Later attempts show it again only while the
                            // system still allows a rationale; otherwise the permission activity
                            // asks directly for camera and write storage.
                            if (sharedPreferences.getInt("PERMISSION_PHOTO", 0) == 0) {
                                requestDialog();
                                sharedPreferences.edit().putInt("PERMISSION_PHOTO", 1).apply();
                            } else {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                    requestDialog();
                                }else {
                                    RequestPermissionActivity.Companion.showRequestMediaPermissionActivity(
                                        MyInfoActivity.this
                                        , new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                        , new Function1<Boolean, Unit>() {
                                            @Override
                                            public Unit invoke(Boolean agree) {
                                                // The permission activity reports the outcome: a
                                                // refusal points the user to settings, a grant
                                                // launches the camera with the same temp file.
                                                if (!agree) {
                                                    Toast.makeText(MyInfoActivity.this, "请在设置中开启相机以及文件存储权限", Toast.LENGTH_LONG).show();
                                                } else {
                                                    File imagePath = StorageUtils.createCacheFile(TEMP_IMAGE_FILE_NAME);
                                                    MediaUtils.getFromCamera(MyInfoActivity.this, imagePath);
                                                }
                                                return null;
                                            }
                                        });
                                }
                            }
                        }
                        break;
                    case 1:
                        // The album needs only storage permission; without it the media permission
                        // screen asks, and a grant opens the album.
                        if (storagePermis){
                            MediaUtils.getFromPhotos(MyInfoActivity.this);
                        } else {
                            CreateCourseRecorder.Companion.showRequestMediaPermissionActivity(MyInfoActivity.this
                                , new Function1<Boolean, Unit>() {
                                    @Override
                                    public Unit invoke(Boolean agree) {
                                        if (!agree) {
                                            Toast.makeText(MyInfoActivity.this, "请在设置中开启多媒体文件访问权限", Toast.LENGTH_LONG).show();
                                        } else {
                                            MediaUtils.getFromPhotos(MyInfoActivity.this);
                                        }
                                        return null;
                                    }
                                });
                        }
                        break;
                }
                // The menu closes after every choice, including ones that only opened a permission
                // prompt.
                mMenuDialog.dismiss();
            }
        });

        mMenuDialog.show();
    }

    /**
     * Explanation dialog built once and reused; its authorise button runs the same permission
     * request and camera launch as the direct path, and its cancel listener does nothing extra.
     */
    private void requestDialog() {
        if (requestDialog == null) {
            requestDialog = new KidDialogV2.Builder(MyInfoActivity.this)
                .setMessage("拍照需要您开启拍摄照片和文件访问权限")
                .setPositiveButton("授权", new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View view) {
                        RequestPermissionActivity.Companion.showRequestMediaPermissionActivity(
                            MyInfoActivity.this
                            , new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            , new Function1<Boolean, Unit>() {
                                @Override
                                public Unit invoke(Boolean agree) {
                                    if (!agree) {
                                        Toast.makeText(MyInfoActivity.this, "请在设置中开启相机以及文件存储权限", Toast.LENGTH_LONG).show();
                                    } else {
                                        File imagePath = StorageUtils.createCacheFile(TEMP_IMAGE_FILE_NAME);
                                        MediaUtils.getFromCamera(MyInfoActivity.this, imagePath);
                                    }
                                    return null;
                                }
                            });
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .build();
        }
        requestDialog.show();
    }

    /**
     * Drives the avatar chain and the edit results: 10001 crops the camera's temp file, 10002
     * crops the picked image, both into the crop file, and 10003 uploads that file or reports
     * cancellation. 10004 and 10006 apply an edited name or remark.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10001:
                if (resultCode == RESULT_OK) {
                    File tempFile = StorageUtils.getCacheFile(TEMP_IMAGE_FILE_NAME);
                    // The temp file is turned into a Uri by StorageUtils with the application
                    // context before it goes to the crop screen.
                    Uri imageUri = StorageUtils.getUriForFile(MainApplication.getInstance(), tempFile);
                    File outputFile = StorageUtils.createCacheFile(CROP_FILE_NAME);
                    MediaUtils.cropImage(MyInfoActivity.this, imageUri, outputFile);//跳到裁剪界面
                }
                break;
            case 10002:
                // The gallery result must carry a data Uri; an empty result is ignored.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    File outputFile = StorageUtils.createCacheFile(CROP_FILE_NAME);
                    MediaUtils.cropImage(MyInfoActivity.this, data.getData(), outputFile);
                }
                break;
            case 10003://返回到此处，开始上传
                // A finished crop hands the crop file's absolute path to the presenter for upload;
                // any other result only shows a cancel toast.
                if (resultCode == RESULT_OK) {
                    //上传头像
                    mIPresenter.updateUserProfile(StorageUtils.getCacheFile(CROP_FILE_NAME).getAbsolutePath());
                } else {
                    ToastUtils.messageToast(MyInfoActivity.this, "取消上传", Toast.LENGTH_SHORT);
                }
                break;
            case 10004:
                // 改名成功
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK the editor's intent is read without a null check, so the
                    // editor must return data.
                    String name = data.getStringExtra("new_emp_name");
                    updateEMpName(name);
                    // The presenter's cached user info is updated as well, so the next edit opens
                    // with the new name.
                    mIPresenter.getAccount().getUserInfo().nickname = name;
                }
                break;
            case 10006:
                if (resultCode == RESULT_OK) {
                    // The remark editor returns its value under new_emp_name as well.
                    String remark = data.getStringExtra("new_emp_name");
                    updateRemark(remark);
                    mIPresenter.getAccount().getUserInfo().remark = remark;
                }
                break;
        }
    }

    private void updateRemark(String remark) {
        mTvRemark.setText(remark);
    }

    @Override
    public void showUploadDialog() {
        // Created once and reused; the key listener, title and message are set again on every
        // show.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(this);
        }
        myProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and consumes the key; other keys pass through.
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
        myProgressDialog.dismiss();
        ToastUtils.successToast(this, "头像上传成功", Toast.LENGTH_SHORT);
    }

    @Override
    public void showUploadFail() {
        myProgressDialog.dismiss();
        ToastUtils.failToast(this, "头像上传失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void setUserProfile(String profile) {
        // Loads the new avatar with the same placeholder used in loadUserInfo.
        Glide.with(this).load(profile).apply(RequestOptions.placeholderOf(R.drawable
            .ic_user_default_profile))
            .into(mIvProfile);
    }

    private void updateEMpName(@NonNull String name) {
        mTvName.setText(name);
    }


    /**
     * Builds, without subscribing, the user-info update request with gender as the only non-null
     * argument; returns null when no QxtRetrofitManager instance exists.
     */
    private Single<UserInfoBean> modifyGender(int gender) {

        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            return manager.getServerApi().modifyUserInfo(null, gender, null);
        }
        return null;
    }

    @Override
    public int getContentFrameLayout() {
        // Id of the content frame in this screen's layout, reported to the base activity.
        return R.id.frame_content;
    }
}
