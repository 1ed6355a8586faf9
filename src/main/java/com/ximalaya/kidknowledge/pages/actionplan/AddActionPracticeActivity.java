/*
 * Screen where the user writes a practice note for one action-plan option, attaches up to nine
 * images, and posts it. Each picked image becomes an upload task in a blocking queue. A background
 * thread takes tasks off the queue and hands each to a compress-and-upload chain, whose results
 * come back as messages to a main-thread handler. The handler caches each local path's URL, or
 * requeues the task for a retry. Posting sends a submit message; the handler collects cached URLs
 * in pick order and calls submitPractice once every image has one, and otherwise each later upload
 * success repeats the check. The pick and delete handlers keep the path list, the grid's item list
 * and the queue in step.
 */
package com.ximalaya.kidknowledge.pages.actionplan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.FeedImgWrapper;
import com.ximalaya.kidknowledge.bean.actionplan.practice.AddPracticeBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageBean;
import com.ximalaya.kidknowledge.bean.common.UploadImgsBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.actionplan.adapter.ChooseImageActionItemBinder;
import com.ximalaya.kidknowledge.pages.actionplan.adapter.ChooseImageItemBinder;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.utils.ImagePickerController;
import com.ximalaya.kidknowledge.utils.StageCache;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.BitmapUtils;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 写下行动心得
 */
@Route(paths = AddActionPracticeActivity.PAGE_ID)
public class AddActionPracticeActivity extends BaseLoaderActivity<ToolBarWrap> implements View.OnClickListener, ToolBarWrap.ToolBarViewClickListener {

    public static final String TAG = AddActionPracticeActivity.class.getSimpleName();

    public static final String PAGE_ID = "actionplan_add_practice";
    /**
     * 最多加载9张图片
     */
    public static final int MAX_IMAGE_COUNT = 9;
    private TextView cancelText, postText, countText;
    private EditText contentEditText;
    private KidDialog exitDialog;

    private TextView optionNameText;
    private ImagePickerController imagePicker;
    private MultiTypeAdapter adapter;
    private RecyclerView recyclerView;
    private ChooseImageItemBinder imageBinder;
    private ChooseImageActionItemBinder.ActionInfo addItem;
    private ChooseImageActionItemBinder addItemBinder;
    /**
     * Grid items: picked paths as Strings in pick order, followed by addItem as the last entry
     * unless nine images are shown. Because images come first, an image's adapter position equals
     * its index in imagePaths, which the delete handler relies on.
     */
    private List displayItems;
    /**
     * 存储本地图片路径
     */
    private List<String> imagePaths;
    /**
     * 存储更新后的图片URL
     */
    private List<String> uploadedUrls;
    /**
     * 进来的参数
     */
    private long optionId;
    private long stageId;

    /**
     * Handler message codes. The upload callbacks send the first two with the task as obj, the
     * failure one through retryUpload. MSG_SUBMIT comes from the post button and from each upload
     * success while a post is pending.
     */
    public static final int MSG_UPLOAD_SUCCESS = 1000;
    public static final int MSG_UPLOAD_FAILURE = 1001;
    public static final int MSG_SUBMIT = 2000;

    /**
     * 记录图片上传的url
     */
    private Map<String, String> urlCache = new ConcurrentHashMap<>();
    /**
     * 设置要提交的标志位
     */
    private boolean submitRequested = false;
    /**
     * 重试后仍失败的任务，下次点击发布时重新上传
     */
    private List<ImageUploadTask> failedTasks = new ArrayList<>();

    /**
     * 主线程处理上传结果与提交
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_UPLOAD_SUCCESS: {
                    ImageUploadTask task = (ImageUploadTask) msg.obj;
                    urlCache.put(task.localPath, task.remoteUrl);
                    // A post that found this URL missing returned early, and queueing MSG_SUBMIT
                    // re-runs its scan. Example: with images A and B, the post runs while B is
                    // uploading, finds A cached and B not, and returns; B's success then caches
                    // it, and the new MSG_SUBMIT finds both and submits.
                    if (submitRequested) {
                        Message submitMsg = Message.obtain();
                        submitMsg.what = MSG_SUBMIT;
                        sendMessage(submitMsg);
                    }
                }
                break;
                case MSG_UPLOAD_FAILURE: {
                    ImageUploadTask task = (ImageUploadTask) msg.obj;
                    // retryCount starts at 0, so a task gets three attempts in all: failures at
                    // counts 0 and 1 requeue it, and the failure at count 2 gives up until the next
                    // post press, which uploads it again.
                    if (task.retryCount >= 2) {
                        // Reset so that a requeue from the post button starts a fresh cycle of
                        // three attempts.
                        task.retryCount = 0;
                        failedTasks.add(task);
                        // The loading dialog is shown only by a post, so it is hidden only when
                        // one is pending; the flag itself stays set.
                        if (submitRequested) {
                            hideLoadingDialog();
                        }
                        //重试两次后仍失败
                        uploadThread.interrupt();
                        ToastUtils.messageToast(MainApplication.getInstance(), "图片上传出错，请检查您的网络状态", Toast.LENGTH_SHORT);
                        return;
                    }
                    task.retryCount += 1;
                    //再次放进队列等待重试
                    uploadQueue.add(task);
                } break;
                case MSG_SUBMIT: {
                    if (uploadThread.isInterrupted()) {
                        uploadThread.start();
                    }
                    submitRequested = true;
                    // Walks imagePaths in picked order and collects their URLs into uploadedUrls
                    // afresh, so the URL order matches the pick order. At the first path with no
                    // cached URL it returns and waits for the next upload message. imagePaths keeps
                    // every path, as the shown images, so a delete or preview after a post that
                    // waited still finds its image.
                    uploadedUrls.clear();
                    for (Iterator<String> iterator = imagePaths.iterator(); iterator.hasNext();) {
                        String localPath = iterator.next();
                        String url = urlCache.get(localPath);
                        if (url == null) {
                            return;
                        }
                        uploadedUrls.add(url);
                    }
                    //直接提交
                    submitPractice();
                }
                break;

            }
        }
    };

    /**
     * Routes every failed attempt (a compress failure, an empty server reply or a request error)
     * through the handler, so retryCount is read and changed only on the main thread.
     */
    private void retryUpload(ImageUploadTask task) {
        Message msg = Message.obtain();
        msg.what = MSG_UPLOAD_FAILURE;
        msg.obj = task;
        uiHandler.sendMessage(msg);
    }

    /**
     * 图片上传阻塞队列
     */
    private LinkedBlockingQueue<ImageUploadTask> uploadQueue = new LinkedBlockingQueue<>();
    /**
     * 负责处理图片上传
     */
    private Thread uploadThread = new Thread() {
        @Override
        public void run() {
            while (!isInterrupted()) {
                ImageUploadTask task;
                try {
                    // take blocks while the queue is empty, and an interrupt during that wait
                    // lands in the catch below.
                    task = uploadQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The page's destroy ends the thread. Other interrupts (a post, uploads given
                    // up) leave it waiting, so images uploaded after them still go.
                    if (isDestroyed()) {
                        return;
                    }
                    continue;
                }
                ImageUploadTask finalTask = task;
                uploadImage(task, new Function1<UploadImgsBean, Unit>() {
                    @Override
                    public Unit invoke(UploadImgsBean uploadImgsBean) {
                        // Only the first entry of data is read, as each request carries one file,
                        // and its origin becomes the task's URL. A null reply or empty data counts
                        // as a failed attempt.
                        if (uploadImgsBean != null && uploadImgsBean.data != null && uploadImgsBean.data.size() > 0) {
                            FeedImgWrapper wrapper = uploadImgsBean.data.get(0);
                            finalTask.remoteUrl = wrapper.origin;
                            Message msg = Message.obtain();
                            msg.what = MSG_UPLOAD_SUCCESS;
                            msg.obj = finalTask;
                            uiHandler.sendMessage(msg);
                        } else {
                            //上传成功，但是服务器返回错误
                            retryUpload(finalTask);
                        }
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        //上传出错
                        retryUpload(finalTask);
                        return null;
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ids are required, and -1 is the default when an extra is absent. A missing id
        // closes the page before any view is set up or the upload thread starts.
        optionId = getIntent().getLongExtra("optionId", -1);
        stageId = getIntent().getLongExtra("stageId", -1);
        if (stageId == -1 || optionId == -1) {
            finish();
            return;
        }
        setContentView(R.layout.activity_add_feedback);
        // The first call to getCustomToolBar builds the toolbar wrap and wires the cancel and post
        // buttons.
        getCustomToolBar().showActionBar();
        String optionContent = getIntent().getStringExtra("optionContent");
        optionNameText = findViewById(R.id.tv_option_name);
        contentEditText = findViewById(R.id.et_content);
        countText = findViewById(R.id.tv_count);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Post can be clicked only while the text is non-empty, matching its unclickable,
                // dimmed start in the toolbar.
                if (s.length() != 0) {
                    postText.setClickable(true);
                    postText.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                } else {
                    postText.setClickable(false);
                    postText.setTextColor(getResources().getColor(R.color.color_7fffffff));
                }
                // Example: typing 12 characters shows 12/500.
                countText.setText(String.format(Locale.getDefault(), "%d/%d", s.length(), 500));
            }
        });
        recyclerView = findViewById(R.id.rv_images);
        // Five columns per row, so nine images plus the add tile fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(BaseApplication.getInstance(), 5));
        adapter = new MultiTypeAdapter();
        addItemBinder = new ChooseImageActionItemBinder();
        imageBinder = new ChooseImageItemBinder(this);
        // Strings render as picked images and ActionInfo as the add tile; these are the only two
        // item types displayItems holds.
        adapter.register(String.class, imageBinder);
        adapter.register(ChooseImageActionItemBinder.ActionInfo.class, addItemBinder);
        addItemBinder.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Asks for at most the remaining slots: with 3 images already picked, the
                    // gallery allows 6 more. Any failure to open the gallery is only printed.
                    imagePicker.openGallery(AddActionPracticeActivity.this, MAX_IMAGE_COUNT - imagePaths.size());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
        //添加图片移除点击事件
        imageBinder.setListener(new ChooseImageItemBinder.ChooseImageListener.DefaultChooseImageListener() {
            @Override
            public void onDeleteClick(int position) {
                super.onDeleteClick(position);
                // Removing by the same index here and from displayItems below keeps both lists
                // aligned, since images come before the tile.
                String localPath = imagePaths.remove(position);
                //移除尚未上传的对应任务
                for (Iterator<ImageUploadTask> iterator = uploadQueue.iterator(); iterator.hasNext(); ) {
                    if (TextUtils.equals(localPath, iterator.next().localPath)) {
                        iterator.remove();
                        break;
                    }
                }
                displayItems.remove(position);
                addItem.choiceCount = imagePaths.size();
                addItem.choiceIndex = MAX_IMAGE_COUNT;
                // Example: with nine images there is no add tile; deleting one leaves eight, so
                // the tile is appended back at the end.
                if (imagePaths.size() == MAX_IMAGE_COUNT - 1) {
                    displayItems.add(addItem);
                }
                adapter.notifyDataSetChanged();
            }


            @Override
            public void onItemClick(int position) {
                super.onItemClick(position);
                //点击图片进行预览
                ImagePickerController.previewImage(AddActionPracticeActivity.this, imagePaths, position);
            }
        });
        addItem = new ChooseImageActionItemBinder.ActionInfo();
        addItem.choiceIndex = 5;
        // The grid starts with just the add tile. The listeners above read these lists only when
        // they fire, by which time the lists exist.
        displayItems = new ArrayList<>();
        imagePaths = new ArrayList<>();
        uploadedUrls = new ArrayList<>();
        displayItems.add(addItem);
        adapter.setItems(displayItems);
        recyclerView.setAdapter(adapter);
        imagePicker = new ImagePickerController();
        imagePicker.setOnFinishCallback(new ImagePickerController.OnFinishCallback() {
            @Override
            public void onFinish(List<String> paths, boolean original) {
                // A null or empty pick changes nothing and queues no tasks.
                if (paths == null || paths.size() == 0) {
                    return;
                }
                // Each picked path gets its own task, queued at once so uploads start before the
                // user posts.
                imagePaths.addAll(paths);
                //将图片取出，然后添加到队列中
                List<ImageUploadTask> tasks = new ArrayList<>();
                for (String path : paths) {
                    ImageUploadTask task = new ImageUploadTask();
                    task.localPath = path;
                    tasks.add(task);
                }
                uploadQueue.addAll(tasks);
                // Paths are inserted just before the add tile, which is still the last item at
                // this point.
                displayItems.addAll(displayItems.size() - 1, paths);
                addItem.choiceCount = imagePaths.size();
                addItem.choiceIndex = MAX_IMAGE_COUNT;
                // Ten items means nine images plus the tile. Example: eight images and the tile
                // make nine items; picking one more makes ten, so the tile is dropped.
                if (displayItems.size() == 10) {
                    //移除最后一个
                    displayItems.remove(displayItems.size() - 1);
                }
                adapter.notifyDataSetChanged();
            }
        });
        /**
         * 填充数据
         */

        optionNameText.setText(optionContent);
        // Started only after the id check passes, so an early finish leaves no thread waiting on
        // the queue.
        uploadThread.start();
    }

    @Override
    protected ToolBarWrap getCustomToolBar() {
        // Built lazily on the first call, and later calls return the same wrap.
        if (mToolBar == null) {
            mToolBar = new ToolBarWrap((Toolbar) findViewById(R.id.toolbar), this, R.layout.toolbar_addfeedback);
            cancelText = mToolBar.getView().findViewById(R.id.tv_cancel);
            postText = mToolBar.getView().findViewById(R.id.tv_post);
            postText.setTextColor(getResources().getColor(R.color.color_7fffffff));
            cancelText.setOnClickListener(this);
            postText.setOnClickListener(this);
            // setOnClickListener makes a view clickable, so clickability is turned off after it;
            // the text watcher turns it back on.
            postText.setClickable(false);
            postText.setTextColor(this.getResources().getColor(R.color.color_7fffffff));
        }
        return mToolBar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the image picker, whose finish callback is set in
        // onCreate.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onToolBarViewClick(View v) {
        // A click on the toolbar's own view goes through the same back handling as cancel.
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_post:
                // The dialog is hidden by submitPractice's outcome, by an upload that gives up
                // during a pending post, or by a back press.
                showLoadingDialog();
                if (imagePaths.size() > 0) {
                    // Images that gave up go back into the queue, unless they were removed since.
                    for (ImageUploadTask task : failedTasks) {
                        if (imagePaths.contains(task.localPath)) {
                            uploadQueue.add(task);
                        }
                    }
                    failedTasks.clear();
                    // The scan runs in the handler, after any upload messages already queued ahead
                    // of it.
                    Message msg = Message.obtain();
                    msg.what = MSG_SUBMIT;
                    uiHandler.sendMessage(msg);
                } else {
                    // With no images, uploadedUrls stays empty and the note is sent at once.
                    submitPractice();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //先查看是否有正在显示的loading, 将Loading取消掉
        if (isLoadingDialogShowing()) {
            // Back only closes the dialog; uploads and any request already sent keep going.
            hideLoadingDialog();
            return;
        }
        // With nothing written and nothing picked, the page closes without asking.
        if (TextUtils.isEmpty(contentEditText.getText().toString()) && imagePaths.size() == 0) {
            super.onBackPressed();
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment on the back stack is popped first, and the exit prompt appears only when none
        // was popped.
        if (fragmentManager.popBackStackImmediate()) {
            return;
        }
        showExitDialog();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the upload thread, which otherwise waits for tasks for good and keeps the page.
        uploadThread.interrupt();
    }

    private void showExitDialog() {
        // Dismisses any prompt still showing, so only one exit dialog exists at a time.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        // The close button is disabled and the dialog is not cancelable, so the user must choose
        // to continue editing or to exit.
        exitDialog = new KidDialog.Builder(this)
                .setHeight(R.drawable.ic_img_pop_leave)
                .setTitle(R.string.text_edit_confirm)
                .setMessage(R.string.text_edit_confirm_message)
                .setPositiveButton(R.string.text_btn_continue_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.text_btn_exit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .disableClose()
                .setCancelable(false)
                .buildAndShow();
    }


    /**
     * 上传一个图片
     *
     * @param task
     * @param callback
     * @param errorCallback
     */
    private void uploadImage(ImageUploadTask task, @NonNull Function1<UploadImgsBean, Unit> callback,
                             @NonNull Function1<Throwable, Unit> errorCallback) {
        // A null task is ignored, and neither callback is called.
        if (task == null) {
            return;
        }
        //考虑是否需要压缩
        BitmapUtils.compressImageAsync(Uri.fromFile(new File(task.localPath)), false, new BitmapUtils.FinishCallback() {
            @Override
            public void onFinished(Uri targetUri, boolean compressed) {
                // A missing result or a missing compressed file fails the attempt, which the
                // caller turns into a retry.
                if (targetUri == null) {
                    errorCallback.invoke(null);
                    return;
                }
                File file = new File(targetUri.getPath());
                if (!file.exists()) {
                    errorCallback.invoke(null);
                    return;
                }
                //压缩完成之后进行上传
                Map uploadFile = new HashMap<>();
                uploadFile.put("file", file);
                QxtRetrofitManager serverApi = QxtRetrofitManager.Companion.getInstance();
                if (serverApi == null) {
                    return;
                }
                // The request runs on the IO scheduler, and both outcomes are delivered on the
                // main thread.
                serverApi.getServerApi().uploadImages(uploadFile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<UploadImgsBean>() {
                            @Override
                            public void accept(UploadImgsBean uploadImgsBean) throws Exception {
                                callback.invoke(uploadImgsBean);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                errorCallback.invoke(throwable);
                            }
                        });
            }
        });
    }

    /**
     * 提交请求
     */
    private void submitPractice() {
        //中断掉上传线程
        uploadThread.interrupt();
        QxtRetrofitManager serverApi = QxtRetrofitManager.Companion.getInstance();
        if (serverApi == null) {
            return;
        }
        // uploadedUrls holds the URLs in pick order from the last submit scan, and it is empty
        // when no images were picked.
        serverApi.getServerApi()
                .addPractice(stageId, optionId, contentEditText.getText().toString(), uploadedUrls)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<AddPracticeBean>() {
                    @Override
                    public void accept(AddPracticeBean addPracticeBean) throws Exception {
                        // Only stageId and userStatus are set on the bean put into StageCache.
                        StageBean stageBean = new StageBean();
                        stageBean.stageId = stageId;
                        stageBean.userStatus = 2;
                        StageCache.getInstance().put(stageBean);
                        ToastUtils.successToast(MainApplication.getInstance(), "发布成功", Toast.LENGTH_SHORT);
                        //跳转到我的行动计划页面
                        hideLoadingDialog();
                        // The intent carries stageId, and finish closes this page so that going
                        // back does not return to the editor.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_mineactionplan"));
                        intent.putExtra("stageId", stageId);
                        startActivity(intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        hideLoadingDialog();
                        // Only service codes -2501 and -2502 reset the cached stage status to 0
                        // and show the stage error text; any other failure shows a generic toast.
                        if (throwable instanceof ServiceException &&
                                (((ServiceException) throwable).getCode() == -2501
                                || ((ServiceException) throwable).getCode() == -2502)) {
                            //请求无结果，需要更新状态
                            StageBean stageBean = new StageBean();
                            stageBean.stageId = stageId;
                            stageBean.userStatus = 0;
                            StageCache.getInstance().put(stageBean);
                            ToastUtils.messageToast(AddActionPracticeActivity.this, getString(R.string.text_stage_error_delete), Toast.LENGTH_SHORT);

                        } else {
                            ToastUtils.messageToast(AddActionPracticeActivity.this, "服务器或网络错误", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }


    /**
     * One task per picked image. The success callback sets remoteUrl before the task is posted
     * back, and retryCount is read and changed only in the handler.
     */
    private static class ImageUploadTask {
        /**
         * 重试次数
         */
        int retryCount;
        /**
         * 本地路径
         */
        String localPath;
        /**
         * 远程路径
         */
        String remoteUrl;
    }

}
