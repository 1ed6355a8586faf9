/*
 * Lets a hybrid web page ask the app to pick a local file, then uploads it and reports the result
 * back to page script. ensureStoragePermission stores the script callback and the wanted FileType.
 * handleSelectedFile later reads both, checks the file extension and hands the path to one of four
 * upload methods. Each upload method opens a progress dialog, sends a multipart request through
 * the app's "http" service and delivers the server body or a failure reply to the stored callback.
 * The same fragment also swaps loading and error child fragments into a content frame, and builds
 * or pads a title bar during startup.
 */
package com.ximalaya.kidknowledge.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import org.aspectj.lang.JoinPoint;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.UrlBean;
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder;
import com.ximalaya.kidknowledge.config.SimpleDownloadListener;
import com.ximalaya.kidknowledge.network.QxtDomainManager;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.placeholder.UploadRequest;
import com.ximalaya.kidknowledge.utils.ImageUtils2;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.kidknowledge.utils.StatusBarUtils;
import com.ximalaya.kidknowledge.utils.UriPathResolver;
import com.ximalaya.kidknowledge.utils.WebFileChooser;
import com.ximalaya.kidknowledge.widgets.KidDialogV2;
import com.ximalaya.kidknowledge.widgets.TitleBar;
import com.ximalaya.kidknowledge.widgets.progress.CircularProgressView;
import com.ximalaya.ting.android.net.BaseRequest;
import com.ximalaya.ting.android.net.BaseResponse;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.http.cache.CachingHttpService;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Abstract base. Subclasses can change the loading page, the content and title bar containers, and
 * the title bar setup by overriding createLoadingFragment, getContentFrameId,
 * getTitleBarContainerId and onTitleBarReady.
 */
public abstract class BaseHybridLoaderFragment extends BaseHybridFragment {

    /**
     * Set only when initTitleBar builds a new bar in an empty container. Otherwise it stays null,
     * and setTitleText falls back to titleView.
     */
    protected TitleBar titleBar;
    /**
     * Assigned in onViewCreated. While it is null, findViewOrActivity searches the host activity
     * instead.
     */
    public View rootView;

    /**
     * Set in onAttach from the attaching context, and used as the Context for the TitleBar built
     * in initTitleBar.
     */
    protected Activity activity;

    /**
     * Filled with the application instance when the fragment is constructed, not with the hosting
     * activity.
     */
    protected Context context = BaseApplication.getInstance();
    /**
     * Passed to BaseStatusFragment.newInstanceWithBack whenever a status page without custom text
     * is built; setShowStatusHint changes it.
     */
    private boolean showStatusHint = false;
    /**
     * Holds one script callback at a time. Each ensureStoragePermission call replaces it, and
     * every later format error, cancel, success or failure reply goes to the most recently stored
     * one.
     */
    protected JsCommand.Callback2 callback;
    /**
     * Picks the branch in handleSelectedFile. While it is still null, a resolved path gets a
     * "cancel" reply instead of an upload.
     */
    protected FileType fileType;
    /**
     * Built at field initialisation with this fragment as its owner.
     */
    public WebFileChooser fragmentHelper = new WebFileChooser(this);

    /**
      *@desc 判断文件读写权限
     */
    public boolean ensureStoragePermission(JsCommand.Callback2 callback, FileType type) {
        this.fileType = type;
        this.callback = callback;
        boolean hasPermission = CreateCourseRecorder.Companion.checkExternalStoragePermission(getActivity());
        if (hasPermission == false) {
            // The Kotlin Function1<Boolean, Unit> callback only reacts to a denial, with a long
            // toast. A grant does nothing here, and returning null satisfies the Unit return type.
            CreateCourseRecorder.Companion.showRequestMediaPermissionActivity(getActivity(), new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean grant) {
                    if (!grant) {
                        Toast.makeText(getActivity(), "请在设置中开启外部存储设备权限以及设备信息访问权限", Toast.LENGTH_LONG).show();
                    }
                    return null;
                }
            });
        }

        return hasPermission;
    }
    /**
     * Each value is handled by one extension list and one upload method in handleSelectedFile.
     */
    public enum FileType {
        VIDEO, AUDIO, D0CUMENT, IMAGE
    }

    /**
     * These four views are bound from the dialog layout in showUploadProgress. The progress and
     * failure callbacks write to them, so a dialog must have been built before an upload reports
     * back.
     */
    private TextView tipText; // 上传结果提示
    CircularProgressView progressBar;
    private TextView progressNum;
    private ImageView progressImage;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Any message it gets closes the upload dialog and sends ret -3
     * to the stored callback; the message's obj is not read.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 延时两秒消失上传遮罩
            dismissUploadProgress();
            // 传回js
            callback.deliver(NativeResponse.create(-1L, "{\"ret\":-3, \"msg\": \"上传失败\"}"));
        }
    };

    /**
     * Used only to turn a failed response into JSON for the delayed failure message.
     */
    Gson gson = new Gson();

    /**
     * 上传视频文件
      */
    protected void uploadVideo(String path) {
        showUploadProgress();

        File videoFile = new File(path);
        Map<String, File> files = new HashMap<>();
        files.put("file0", videoFile);

        if (!files.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            // The Handler is attached to Looper.getMainLooper(), so the Runnable runs on the main
            // thread whichever thread calls uploadVideo.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The base URL is read when the Runnable runs, not when uploadVideo is called.
                    String url  = QxtDomainManager.Companion.getInstance().getBaseUrl() + "/dtres/noLogoVideo/upload?callerSource=enterprise";
                    // The body type is application/octet-stream for every file, and UrlBean.class
                    // is the response class passed to the request.
                    UploadRequest request = new UploadRequest(url,
                            KidUtils.buildMultipartBody("application/octet-stream", files, params), UrlBean.class, null);
                    CachingHttpService service = (CachingHttpService) MainApplication.getInstance().getService("http");

                    // This listener instance serves this one request, so its callbacks always
                    // refer to this file's upload.
                    service.execute(request, new SimpleDownloadListener() {

                            @Override
                            public void onProgress(BaseRequest request, long bytesWritten, long totalSize) {
                                // The framework calls the BaseRequest overload. It casts the
                                // request to HttpRequest and forwards to the overload below, which
                                // holds the UI logic.
                                onProgress((HttpRequest) request, bytesWritten, totalSize);
                            }
                            public void onProgress(HttpRequest request, long bytesWritten, long totalSize) {
                                super.onProgress(request, bytesWritten, totalSize);
                                // The multiply is done in long before the cast to int, so large
                                // byte counts do not overflow. For example, 512 of 2048 bytes
                                // gives 100*512/2048 = 25, and the label shows "25%".
                                progressBar.setProgress((int)(100 * bytesWritten / totalSize));
                                progressNum.setText(String.valueOf((int)(100 * bytesWritten / totalSize)) + "%");
                                // The success look (green ring, check image, "上传成功") appears as
                                // soon as the last byte is reported, before the server's reply is
                                // seen here.
                                if (bytesWritten == totalSize) {
                                    progressBar.setProgColor(R.color.c_00C853);
                                    progressNum.setVisibility(View.GONE);
                                    progressImage.setVisibility(View.VISIBLE);
                                    progressImage.setImageResource(R.drawable.success_p);
                                    tipText.setText("上传成功");
                                }
                            }


                            @Override
                            public void onFinish(BaseRequest request, BaseResponse response) {
                                handleSuccess((HttpRequest)request, (HttpResponse)response);
                            }


                            @Override
                            public void onFailed(BaseRequest request, BaseResponse response) {
                                handleFailure((HttpRequest)request, (HttpResponse)response);
                            }


                            public void handleSuccess(HttpRequest request, HttpResponse response) {
                                // The raw response bytes are decoded as UTF-8 and passed to script
                                // unchanged as the success data. The dialog is closed afterwards.
                                final String result = new String(response.getBody(), java.nio.charset.StandardCharsets.UTF_8);
                                // 传回js
                                callback.deliver(NativeResponse.successWithData(result));
                                // 关闭遮罩
                                dismissUploadProgress();
                            }

                            public void handleFailure(HttpRequest request, HttpResponse response) {
                                // Shows the failure look at once, while uploadHandler closes the
                                // dialog and replies ret -3 after the 2000 ms delay.
                                progressBar.setProgColor(R.color.c_FF3B30);
                                progressNum.setVisibility(View.GONE);
                                progressImage.setVisibility(View.VISIBLE);
                                progressImage.setImageResource(R.drawable.error_p);
                                tipText.setText("上传失败");
                                // 延时两秒消失上传遮罩
                                Message message = uploadHandler.obtainMessage();
                                // The failed response is serialised with Gson into the message.
                                // uploadHandler.handleMessage then ignores it.
                                message.obj = gson.toJson(response);
                                uploadHandler.sendMessageDelayed(message, 2 * 1000);
                            }
                    });
                }
            });
        }
    }

    /**
     * 上传文件文件
      */
    protected void uploadDocument(String path) {
        showUploadProgress();

        File documentFile = new File(path);
        Map<String, File> files = new HashMap<>();
        files.put("file0", documentFile);

        if (!files.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The path is appended to whatever getBaseUrl returns at run time.
                    String url  = QxtDomainManager.Companion.getInstance().getBaseUrl() + "/upload/doc";
                    UploadRequest request = new UploadRequest(url,
                            KidUtils.buildMultipartBody("application/octet-stream", files, params), UrlBean.class, null);
                    CachingHttpService service = (CachingHttpService) MainApplication.getInstance().getService("http");

                    service.execute(request, new SimpleDownloadListener() {

                        @Override
                        public void onProgress(BaseRequest request, long bytesWritten, long totalSize) {
                            onProgress((HttpRequest) request, bytesWritten, totalSize);
                        }
                        public void onProgress(HttpRequest request, long bytesWritten, long totalSize) {
                            super.onProgress(request, bytesWritten, totalSize);
                            // The percentage uses the same integer-division rule as the video
                            // upload: 1 of 3 bytes shows "33%".
                            progressBar.setProgress((int)(100 * bytesWritten / totalSize));
                            progressNum.setText(String.valueOf((int)(100 * bytesWritten / totalSize)) + "%");
                            // The success look is set only when the written count equals the total
                            // exactly.
                            if (bytesWritten == totalSize) {
                                progressBar.setProgColor(R.color.c_00C853);
                                progressNum.setVisibility(View.GONE);
                                progressImage.setVisibility(View.VISIBLE);
                                progressImage.setImageResource(R.drawable.success_p);
                                tipText.setText("上传成功");
                            }
                        }


                        @Override
                        public void onFinish(BaseRequest request, BaseResponse response) {
                            handleSuccess((HttpRequest)request, (HttpResponse)response);
                        }


                        @Override
                        public void onFailed(BaseRequest request, BaseResponse response) {
                            handleFailure((HttpRequest)request, (HttpResponse)response);
                        }


                        public void handleSuccess(HttpRequest request, HttpResponse response) {
                            // The whole body, decoded as UTF-8, is what script receives on
                            // success.
                            final String result = new String(response.getBody(), java.nio.charset.StandardCharsets.UTF_8);
                            // 传回js
                            callback.deliver(NativeResponse.successWithData(result));
                            // 关闭遮罩
                            dismissUploadProgress();
                        }

                        public void handleFailure(HttpRequest request, HttpResponse response) {
                            progressBar.setProgColor(R.color.c_FF3B30);
                            progressNum.setVisibility(View.GONE);
                            progressImage.setVisibility(View.VISIBLE);
                            progressImage.setImageResource(R.drawable.error_p);
                            tipText.setText("上传失败");
                            // 延时两秒消失上传遮罩
                            Message message = uploadHandler.obtainMessage();
                            message.obj = gson.toJson(response);
                            uploadHandler.sendMessageDelayed(message, 2 * 1000);
                        }
                    });
                }
            });
        }
    }

    /**
     * 上传音频文件
      */
    protected void uploadAudio(String path) {
        showUploadProgress();

        File audioFile = new File(path);
        Map<String, File> files = new HashMap<>();
        files.put("file0", audioFile);
        if (!files.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Same query parameter as the video endpoint, on a different resource path.
                    String url  = QxtDomainManager.Companion.getInstance().getBaseUrl() + "/dtres/audio/upload?callerSource=enterprise";
                    UploadRequest request = new UploadRequest(url,
                            KidUtils.buildMultipartBody("application/octet-stream", files, params), UrlBean.class, null);
                    CachingHttpService service = (CachingHttpService) MainApplication.getInstance().getService("http");

                    service.execute(request, new SimpleDownloadListener() {

                        @Override
                        public void onProgress(BaseRequest request, long bytesWritten, long totalSize) {
                            onProgress((HttpRequest) request, bytesWritten, totalSize);
                        }
                        public void onProgress(HttpRequest request, long bytesWritten, long totalSize) {
                            super.onProgress(request, bytesWritten, totalSize);
                            // For example, 750 of 1000 bytes gives 75, shown as "75%".
                            progressBar.setProgress((int)(100 * bytesWritten / totalSize));
                            progressNum.setText(String.valueOf((int)(100 * bytesWritten / totalSize)) + "%");
                            if (bytesWritten == totalSize) {
                                progressBar.setProgColor(R.color.c_00C853);
                                progressNum.setVisibility(View.GONE);
                                progressImage.setVisibility(View.VISIBLE);
                                progressImage.setImageResource(R.drawable.success_p);
                                tipText.setText("上传成功");
                            }
                        }


                        @Override
                        public void onFinish(BaseRequest request, BaseResponse response) {
                            handleSuccess((HttpRequest)request, (HttpResponse)response);
                        }


                        @Override
                        public void onFailed(BaseRequest request, BaseResponse response) {
                            handleFailure((HttpRequest)request, (HttpResponse)response);
                        }


                        public void handleSuccess(HttpRequest request, HttpResponse response) {
                            // Success hands the decoded body to script before the dialog is
                            // dismissed.
                            final String result = new String(response.getBody(), java.nio.charset.StandardCharsets.UTF_8);
                            // 传回js
                            callback.deliver(NativeResponse.successWithData(result));
                            // 关闭遮罩
                            dismissUploadProgress();
                        }

                        public void handleFailure(HttpRequest request, HttpResponse response) {
                            progressBar.setProgColor(R.color.c_FF3B30);
                            progressNum.setVisibility(View.GONE);
                            progressImage.setVisibility(View.VISIBLE);
                            progressImage.setImageResource(R.drawable.error_p);
                            tipText.setText("上传失败");
                            // 延时两秒消失上传遮罩
                            Message message = uploadHandler.obtainMessage();
                            // Delayed by 2 * 1000 milliseconds through uploadHandler, like the
                            // other upload types.
                            message.obj = gson.toJson(response);
                            uploadHandler.sendMessageDelayed(message, 2 * 1000);
                        }
                    });
                }
            });
        }
    }

    /**
     * 上传图片文件
      */
    protected void uploadImage(String path) {
        showUploadProgress();

        File imageFile = new File(path);
        Map<String, File> files = new HashMap<>();
        // The compressed file replaces the original reference, so the multipart part "file0"
        // carries the result of compressImage, not the picked file.
        imageFile = ImageUtils2.compressImage(imageFile);
        files.put("file0", imageFile);

        if (!files.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String url  = QxtDomainManager.Companion.getInstance().getBaseUrl() + "/upload/picture";
                    UploadRequest request = new UploadRequest(url,
                            KidUtils.buildMultipartBody("application/octet-stream", files, params), UrlBean.class, null);
                    CachingHttpService service = (CachingHttpService) MainApplication.getInstance().getService("http");

                    service.execute(request, new SimpleDownloadListener() {

                        @Override
                        public void onProgress(BaseRequest request, long bytesWritten, long totalSize) {
                            onProgress((HttpRequest) request, bytesWritten, totalSize);
                        }
                        public void onProgress(HttpRequest request, long bytesWritten, long totalSize) {
                            super.onProgress(request, bytesWritten, totalSize);
                            // The image ring fills by the same integer percentage as the other
                            // types.
                            progressBar.setProgress((int)(100 * bytesWritten / totalSize));
                            progressNum.setText(String.valueOf((int)(100 * bytesWritten / totalSize)) + "%");
                            if (bytesWritten == totalSize) {
                                progressBar.setProgColor(R.color.c_00C853);
                                progressNum.setVisibility(View.GONE);
                                progressImage.setVisibility(View.VISIBLE);
                                progressImage.setImageResource(R.drawable.success_p);
                                tipText.setText("上传成功");
                            }
                        }


                        @Override
                        public void onFinish(BaseRequest request, BaseResponse response) {
                            handleSuccess((HttpRequest)request, (HttpResponse)response);
                        }


                        @Override
                        public void onFailed(BaseRequest request, BaseResponse response) {
                            handleFailure((HttpRequest)request, (HttpResponse)response);
                        }


                        public void handleSuccess(HttpRequest request, HttpResponse response) {
                            // Decoded as UTF-8 and delivered the same way as the other types.
                            final String result = new String(response.getBody(), java.nio.charset.StandardCharsets.UTF_8);
                            // 传回js
                            callback.deliver(NativeResponse.successWithData(result));
                            // 关闭遮罩
                            dismissUploadProgress();
                        }

                        public void handleFailure(HttpRequest request, HttpResponse response) {
                            progressBar.setProgColor(R.color.c_FF3B30);
                            progressNum.setVisibility(View.GONE);
                            progressImage.setVisibility(View.VISIBLE);
                            progressImage.setImageResource(R.drawable.error_p);
                            tipText.setText("上传失败");
                            // 延时两秒消失上传遮罩
                            Message message = uploadHandler.obtainMessage();
                            // The scheduled message leads to dismissUploadProgress and a ret -3
                            // reply, just as for the other upload types.
                            message.obj = gson.toJson(response);
                            uploadHandler.sendMessageDelayed(message, 2 * 1000);
                        }
                    });
                }
            });
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // rootView is stored before super runs. Lookups through findViewOrActivity made during or
        // after that call then search this view rather than the activity.
        this.rootView = view;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The title bar is set up before the superclass's onActivityCreated. It relies on activity
        // from onAttach and rootView from onViewCreated, which the fragment lifecycle calls
        // earlier.
        initTitleBar();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 设置为--页面展示加载中状态
     */
    public void showLoading() {
        if (!isAdded()) {
            return;
        }
        contentFragment = createLoadingFragment();
        showStatusFragment(null);
    }

    /**
     * The child currently placed in the content frame. Each show call overwrites it, and
     * removeContentFragment removes it but keeps the reference.
     */
    protected Fragment contentFragment;

    //状态布局容器的id
    public int getContentFrameId() {
        // Subclasses override this when their layout uses another container for status pages.
        return R.id.frame_content;
    }

    /**
     * ft.replace drops any child already in the frame. The click listener is applied only when it
     * is non-null and the child is a BaseStatusFragment; custom fragments from showFragment never
     * get one. commitAllowingStateLoss lets this run after state is saved without throwing, at the
     * cost that the change may not be restored.
     */
    private void showStatusFragment(@Nullable View.OnClickListener onClickListener) {
        if (!isAdded()) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (onClickListener != null && contentFragment instanceof com.ximalaya.kidknowledge.pages.common.BaseStatusFragment) {
            ((com.ximalaya.kidknowledge.pages.common.BaseStatusFragment) contentFragment).setClickListener(onClickListener);
        }
        ft.replace(getContentFrameId(), contentFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 子类可以重写
     */
    @NonNull
    protected Fragment createLoadingFragment() {
        return com.ximalaya.kidknowledge.pages.common.BaseStatusFragment.newInstance(R.layout.fragment_loading);
    }

    /**
     * 展示状态页
     */
    protected void showStatusPage(int layoutId,@Nullable View.OnClickListener onClickListener) {
        // The isAdded guard sits in showStatusFragment, so the status fragment is still created
        // here even when the fragment is not added.
        contentFragment = com.ximalaya.kidknowledge.pages.common.BaseStatusFragment.newInstanceWithBack(layoutId,showStatusHint);
        showStatusFragment(onClickListener);
    }

    /**
     * A null text builds the back-button variant, which uses showStatusHint. Any non-null text
     * builds the text variant, which does not take that flag.
     */
    private void showStatusPageWithText(int layoutId,@Nullable View.OnClickListener onClickListener, @Nullable String text) {
        if (!isAdded()) {
            return;
        }
        if (text == null) {
            contentFragment = BaseStatusFragment.newInstanceWithBack(layoutId,showStatusHint);
        } else {
            contentFragment = BaseStatusFragment.newInstanceWithText(layoutId, text);
        }
        showStatusFragment(onClickListener);
    }

    /**
     * 展示自定义Fragment
     * @param fragment 自定义的fragment
     */
    protected void showFragment(@NonNull Fragment fragment) {
        if (!isAdded()) {
            return;
        }

        // Replaces contentFragment, so a later hideStatus removes this custom fragment.
        contentFragment = fragment;
        showStatusFragment(null);
    }

    /**
     * 移除掉正在显示的Fragment
     */
    protected void removeContentFragment() {
        if (!isAdded()) {
            return;
        }
        if(contentFragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(contentFragment);
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * 隐藏加载中/错误/空页面 显示正确数据
     */
    public void hideStatus() {
        // Same effect as hideStatusAfterLoad; both simply remove the current child.
        removeContentFragment();
    }

    /**
     * 请求结束，隐藏加载中状态
     */
    public void hideStatusAfterLoad() {
        removeContentFragment();
    }

    /**
     *
     * @param errorCode 错误码
     * @param statusCode 状态码
     * @param errorMsg 错误文案
     * @param listener 点击事件
     */
    public void showStatusByCode(int errorCode, int statusCode, String errorMsg, @Nullable View.OnClickListener listener){

        // Only errorCode picks the page. For example, 18 shows fragment_class_no_course with
        // errorMsg as its text, while 15 shows fragment_course_no_lesson with no text and so uses
        // the back variant. A code outside the listed cases, such as 0, leaves the current page
        // unchanged.
        switch (errorCode){
            case 15: // 没有查询到课程
                showStatusPageWithText(R.layout.fragment_course_no_lesson, listener, null);
                break;

            case 17:
            case 18:
            case 20://没有查到班级内容
                showStatusPageWithText(R.layout.fragment_class_no_course, listener, errorMsg);
                break;

            case 19:
                showStatusPageWithText(R.layout.fragment_class_no_book, listener, errorMsg);
                break;
            case 10://网络连接异常
                showStatusPageWithText(R.layout.fragment_network_error, listener, null);
                break;

            case 13:   //随堂练习删除
                showStatusPageWithText(R.layout.fragment_stage_delete, listener, null);
                break;

            case 14: //学习状态没有下载内容
                showStatusPageWithText(R.layout.fragment_no_download_list, listener, null);
                break;
            case 21://网络请求失败
                showStatusPageWithText(R.layout.fragment_network_error_small, listener, null);
                break;
            default:
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null context is skipped. Any non-Activity context throws IllegalArgumentException, so
        // activity is always an Activity when set.
        if (context != null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                throw new IllegalArgumentException();
            }
        }
    }


    //父容器为空时创建标题栏，否则为已有的标题栏添加状态栏间距
    private void initTitleBar() {
        // A missing container does nothing and leaves titleBar null. An empty container gets a new
        // bar with a title action and a back action that calls the activity's onBackPressed. A
        // container that already has children only gets status bar padding.
        ViewGroup viewGroup = (ViewGroup) findViewOrActivity(getTitleBarContainerId());
        if (viewGroup != null && viewGroup.getChildCount() <= 0) {
            titleBar = new TitleBar(activity).attachTo(viewGroup).addAction(TitleBar.TitleBarAction.createTitleAction(), null).addAction(TitleBar.TitleBarAction.createBackAction(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            }).buildActions();

            // Called only when this method built a new bar, so subclasses can customise it.
            onTitleBarReady(titleBar);
        } else {
            if (viewGroup != null) {
                StatusBarUtils.applyStatusBarPadding(getActivity(), viewGroup);
            }
        }
    }

    /**
     * Empty by default; it runs once per newly built title bar.
     */
    protected void onTitleBarReady(TitleBar titleBar) {
    }

    //页面标题：有 TitleBar 时设在 TitleBar 上，否则设在页面的标题视图上
    public void setTitleText(String title) {
        // If neither titleBar nor titleView is set, the title is dropped without error.
        if (titleBar != null) {
            titleBar.setTitle(title);
        } else if (titleView != null) {
            titleView.setTitle(title);
        }
    }

    //优先在根布局中查找，没有根布局时在当前Activity中查找
    private View findViewOrActivity(int id) {
        // Searches rootView when it is set, otherwise the current activity's whole view tree.
        if (rootView != null) {
            return rootView.findViewById(id);
        } else {
            return getActivity().findViewById(id);
        }
    }

    //TitleBar的父容器id
    public int getTitleBarContainerId() {
        // Default container id for the title bar; subclasses override it to use another container.
        return R.id.container_title_bar;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Keeps the view's visibility tied to menu visibility: false sets the view to GONE and
        // true sets it back to VISIBLE.
        setContentVisible(menuVisible);
    }

    protected void setContentVisible(boolean visible) {
        // Does nothing before the view exists or after it is destroyed, when getView returns null.
        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Built lazily and reset to null on dismiss. The next showUploadProgress then inflates a fresh
     * layout and rebinds the four progress views, so each upload starts from the layout's initial
     * look.
     */
    private KidDialogV2 uploadDialog;

    /**
     * Builds the dialog only when none exists, so a second call while an upload is showing reuses
     * the same views. The dialog cannot be cancelled with back or an outside touch, so it closes
     * only through dismissUploadProgress.
     */
    public void showUploadProgress() {
        if (uploadDialog == null) {
            uploadDialog = new KidDialogV2.Builder(getActivity())
                    .build();
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.upload_progress_layout, null, false);

            tipText = contentView.findViewById(R.id.tip_progress);
            progressImage = contentView.findViewById(R.id.progress_img);
            progressNum = contentView.findViewById(R.id.progress_num);
            progressBar = contentView.findViewById(R.id.progress_bar);

            uploadDialog.setContentView(contentView);
            uploadDialog.setCancelable(false);
            uploadDialog.setCanceledOnTouchOutside(false);
        }
        if (!isUploadProgressShowing()) {
            uploadDialog.show();
        }
    }

    public void dismissUploadProgress() {
        // Dismisses and clears the dialog only while it is showing. A built but hidden dialog
        // keeps its reference and views.
        if (isUploadProgressShowing()) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
    }

    public boolean isUploadProgressShowing() {
        // False when no dialog has been built as well as when one exists but is hidden.
        return uploadDialog != null && uploadDialog.isShowing();
    }

    public void setShowStatusHint(boolean showStatusHint) {
        // Affects only status pages built after this call.
        this.showStatusHint = showStatusHint;
    }
    /**
      *@desc 处理用户的音频、视频、文件资源的选择
     */
    protected void handleSelectedFile(Intent data) {
        // The path comes from UriPathResolver, falling back to the URI's own path. If "/storage"
        // appears after position 0, the path is cut from that index of itself. For example,
        // "/root/storage/emulated/0/a.mp4" gives beginIndex 5 and becomes
        // "/storage/emulated/0/a.mp4". An index of 0 or -1 leaves the path as it is.
        Uri uri = data.getData();
        // UriPathResolver is tried first; uri.getPath() is used when it returns null.
        String path = UriPathResolver.getPath(getActivity(), uri);
        if (path == null) {
            path = uri.getPath();
        }
        if (path != null) {
            int beginIndex = path.indexOf("/storage");
            if (beginIndex > 0) {
                path = path.substring(beginIndex);
            }
            // Extension checks use String.contains, so a path passes when the listed text appears
            // anywhere in it. The comparison is case-sensitive, so ".MP4" does not match ".mp4".
            if (fileType == FileType.VIDEO) {
                // 判断格式是否正确
                if (path.contains(".avi") || path.contains(".mp4")
                        || path.contains(".mov") || path.contains(".ts")
                        || path.contains(".wmv") || path.contains(".flv")
                        || path.contains(".mkv") || path.contains(".3gp")) {
                    uploadVideo(path);
                } else {
                    // An unsupported format replies ret -2 without opening the upload dialog.
                    callback.deliver(NativeResponse.create(-1L, "{\"ret\":-2, \"msg\": \"文件格式不支持\"}"));
                }
            } else if (fileType == FileType.AUDIO) {
                // 判断格式是否正确
                if (path.contains(".mp3") || path.contains(".aiff") || path.contains(".wav")
                        || path.contains(".wma") || path.contains(".m4a")
                        || path.contains(".aac") || path.contains(".flac")) {
                    // Only a path containing one of the seven audio extensions reaches
                    // uploadAudio.
                    uploadAudio(path);
                } else {
                    callback.deliver(NativeResponse.create(-1L, "{\"ret\":-2, \"msg\": \"文件格式不支持\"}"));
                }
            } else if (fileType == FileType.D0CUMENT) {
                // 判断格式是否正确
                if (path.contains(".txt") || path.contains(".pdf")) {
                    // Documents are limited to the ".txt" and ".pdf" texts.
                    uploadDocument(path);
                } else {
                    callback.deliver(NativeResponse.create(-1L, "{\"ret\":-2, \"msg\": \"文件格式不支持\"}"));
                }
            } else if (fileType == FileType.IMAGE) {
                // 判断格式是否正确
                if (path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png") ||
                        path.contains(".webp")) {
                    // Image paths go to uploadImage, which compresses the file before sending it.
                    uploadImage(path);
                } else {
                    callback.deliver(NativeResponse.create(-1L, "{\"ret\":-2, \"msg\": \"文件格式不支持\"}"));
                }
            } else {
                // All four FileType values have branches above, so this runs only when fileType is
                // still null.
                callback.deliver(NativeResponse.create(-1L, "cancel"));
            }
        } else {
            // When neither the resolver nor the URI yields a path, script is told the pick was
            // cancelled.
            callback.deliver(NativeResponse.create(-1L, "cancel"));
        }
    }

    /**
     * Passes resource, root and attachToRoot straight to LayoutInflater.inflate and returns its
     * view. When attachToRoot is true and root is non-null, the returned view is root itself.
     */
    static final View inflate_aroundBody0(BaseHybridLoaderFragment fragment, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }
}
