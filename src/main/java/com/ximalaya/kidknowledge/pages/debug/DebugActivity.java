/*
 * Provides a debug screen whose buttons drive test downloads, a QR scan and a manual location
 * override. onCreate inflates the layout, looks up the views and the download service, and
 * attaches listeners. Some buttons build and start throwaway download tasks on the spot, while the
 * batch buttons all route through the shared onClick switch. That switch keeps two pieces of state
 * between clicks, batchHandle and singleTask, so the batch init must be pressed before any batch
 * action or the single init, and the single init before any single-task action. Scan results come
 * back through onActivityResult under request code 1000 and are passed to handleScanResult.
 */
package com.ximalaya.kidknowledge.pages.debug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.common.HybridActivity;
import com.ximalaya.kidknowledge.pages.qrcode.ScanActivity;
import com.ximalaya.kidknowledge.service.download.DownloadListenerAdapter;
import com.ximalaya.kidknowledge.service.download.DownloadManager2;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.utils.LocationHelper;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

@Route(paths = "debug")
public class DebugActivity extends Activity implements View.OnClickListener {
    private EditText latitudeInput;//纬度
    private EditText longitudeInput;//经度
    private Button actionButton;
    private EditText numInput;
    private TextView matchView;
    private EditText patternInput;
    private RadioGroup environmentGroup;

    /**
     * Set in onCreate from the application's "download" service. Every download button uses it,
     * including the batch init in onClick, so it must be set before any of them is clicked.
     */
    DownloadRecordManager downloadManager;
    /**
     * Stays null until the batch init (or exit) case runs createBatch. The batch actions and the
     * single init do nothing while it is null.
     */
    DownloadRecordManager.DownloadBatch batchHandle = null;
    /**
     * Taken from batchHandle by the single init button and null until then. Every single-task case
     * checks it before use.
     */
    DownloadManager2.DownloadTaskWrapper singleTask = null;

    @Override
    @SuppressLint("MissingPermission")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // The layout must be inflated before any findViewById call below, otherwise those lookups
        // would find no views.
        setContentView(R.layout.activity_debug);
        environmentGroup = findViewById(R.id.main_choose_environment);
        // Hides the environment group right after looking it up. Nothing else in the class makes
        // it visible again.
        hideEnvironmentChooser();
        // The exit view is wired here rather than in setBatchButtonListeners, but it goes through
        // the same switch. A click therefore finishes the activity and then falls into the batch
        // init case.
        findViewById(R.id.main_exit).setOnClickListener(this::onClick);
        patternInput = findViewById(R.id.et_pattern);
        matchView = findViewById(R.id.tv_match);
        numInput = findViewById(R.id.et_num);
        actionButton = findViewById(R.id.tv_btn);
        longitudeInput = findViewById(R.id.et_longitude);
        latitudeInput = findViewById(R.id.et_latitude);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        matchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pattern = patternInput.getText().toString();
            }
        });

        findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1000 is what onActivityResult checks to route the returned intent
                // to handleScanResult, so changing one means changing the other.
                startActivityForResult(new Intent(v.getContext(), ScanActivity.class).putExtra("type", 1), 1000);
            }
        });

        downloadManager = (DownloadRecordManager) MainApplication.getInstance().getService("download");
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new item with fixed ids and starts a fresh task. The task is
                // kept only in a local, so the batch and single-task buttons cannot reach it.
                ContentItem contentItem = new ContentItem();
                contentItem.setRealContentId(123L);
                contentItem.setContentType(12);
                contentItem.setMediaType(22);


                DownloadManager2.DownloadTaskWrapper task = downloadManager.createDownloadTask(contentItem);

                // The listener is attached before startTask, so it is in place from the first
                // callback.
                task.setListener(new DownloadListenerAdapter() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected String e(BaseDownloadTask task) {
                        return "http://www.baidu.com";
                    }
                });

                task.startTask();

            }
        });

        findViewById(R.id.pause_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the first button, this item carries a download URL of its own, while its
                // listener's e override returns a different URL.
                ContentItem contentItem = new ContentItem();
                contentItem.setRealContentId(124L);
                contentItem.setContentType(12);
                contentItem.setDownloadUrl("http://media.example:8111/1.mp4");

                DownloadManager2.DownloadTaskWrapper task = downloadManager.createDownloadTask(contentItem);

                task.setListener(new DownloadListenerAdapter(){
                    @Override
                    protected String e(BaseDownloadTask task) {
                        return "http://media.example:8111/2.mp4";
                    }

                });

                task.startTask();


            }
        });

        findViewById(R.id.batchDownload).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Looks up the download service again into a local that shadows the field of the
                // same name.
                DownloadRecordManager downloadManager = (DownloadRecordManager) MainApplication.getInstance().getService("download");
                // Runs for i = 1 to 14, so one click creates and starts fourteen tasks with ids
                // 124 to 137 and URLs ending in 1.mp4 to 14.mp4.
                for (int i = 1; i < 15; i++) {
                    ContentItem contentItem = new ContentItem();
                    contentItem.setRealContentId(123 + i);
                    contentItem.setContentType(12);
                    contentItem.setTitle("下载测试1");
                    contentItem.setDownloadUrl("http://media.example:8111/" + i + ".mp4");

                    DownloadManager2.DownloadTaskWrapper task =
                        downloadManager.createDownloadTask(contentItem);

                    // Each iteration gets its own listener instance, attached before that task
                    // starts.
                    task.setListener(new DownloadListenerAdapter() {
                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes,
                            int totalBytes) {
                            super.progress(task, soFarBytes,
                                totalBytes);
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            super.completed(task);
                        }

                        @Override
                        protected String e(BaseDownloadTask task) {
                            return "http://media.example:8111/23.mp4";
                        }
                    });
                    task.startTask();
                }
            }
        });
        findViewById(R.id.bt_location).setOnClickListener(v -> {
            // Both trimmed fields must be non-empty. If either is blank, the location is left
            // unchanged and only the warning toast appears.
            if (!TextUtils.isEmpty(longitudeInput.getText().toString().trim()) && !TextUtils.isEmpty(latitudeInput.getText().toString().trim())) {
                // The helper takes longitude first and latitude second, both as trimmed strings
                // read again from the fields.
                LocationHelper.getInstance(MainApplication.getInstance()).setLocation(longitudeInput.getText().toString().trim(),
                        latitudeInput.getText().toString().trim());
                Toast.makeText(DebugActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(DebugActivity.this,"请确保经纬度不为空",Toast.LENGTH_SHORT).show();
            }
        });
        setBatchButtonListeners();
    }

    private void hideEnvironmentChooser() {
        environmentGroup.setVisibility(View.GONE);
    }

    void init() {

    }

    /**
     * Registers this activity as the listener, so all batch and single-task buttons share the
     * onClick switch below. The popwindow view has no case of its own and lands in the default
     * branch.
     */
    void setBatchButtonListeners() {
        findViewById(R.id.download_batch_begin).setOnClickListener(this);
        findViewById(R.id.download_batch_pause).setOnClickListener(this);
        findViewById(R.id.download_batch_delete).setOnClickListener(this);

        findViewById(R.id.download_batch_single_begin).setOnClickListener(this);
        findViewById(R.id.download_batch_single_pause).setOnClickListener(this);
        findViewById(R.id.download_batch_single_delete).setOnClickListener(this);

        findViewById(R.id.download_batch_init).setOnClickListener(this);
        findViewById(R.id.download_batch_single_init).setOnClickListener(this);

        findViewById(R.id.download_batch_single_listener).setOnClickListener(this);
        findViewById(R.id.download_batch_listener).setOnClickListener(this);

        findViewById(R.id.download_batch_single_listener_remove).setOnClickListener(this);

        findViewById(R.id.popwindow).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each action case checks its state field for null first, so pressing a button out of
        // order does nothing instead of throwing.
        switch (view.getId()) {
            case R.id.download_batch_begin:
                if (batchHandle != null) batchHandle.startTasks();
                break;
            case R.id.download_batch_pause:
                if (batchHandle != null) batchHandle.pauseIdleTasks();
                break;
            case R.id.download_batch_delete:
                if (batchHandle != null) batchHandle.deleteTasks();
                break;
            case R.id.download_batch_single_begin:
                if (singleTask != null) singleTask.startTask();
                break;
            case R.id.download_batch_single_pause:
                if (singleTask != null) singleTask.pauseTask();
                break;
            case R.id.download_batch_single_delete:
                if (singleTask != null) singleTask.deleteTask();
                break;
            case R.id.main_exit:
                finish();
                // falls through: exiting also builds the batch
            case R.id.download_batch_init: {
                // Builds four items: i = 1 to 4 maps to slots 0 to 3 with ids 124 to 127. Each
                // press replaces batchHandle with a new batch, and any singleTask taken earlier is
                // not refreshed by this case.
                ContentItem[] list = new ContentItem[4];
                for (int i = 1; i < 5; i++) {
                    list[i - 1] = new ContentItem();
                    list[i - 1].setRealContentId(123 + i);
                    list[i - 1].setContentType(12);
                    list[i - 1].setTitle("批量下载测试2");
                    list[i - 1].setDownloadUrl("http://media.example:8111/" + i + ".mp4");
                }

                batchHandle = downloadManager.createBatch(list);
            }
            break;
            case R.id.download_batch_single_init: {
                // Id 124 with content type 12 is the same pair the batch init gives its first item
                // (i = 1 gives 123 + 1), so getTask is asked for that entry of the current batch.
                ContentItem contentItem = new ContentItem();
                contentItem.setRealContentId(124L);
                contentItem.setContentType(12);
                if (batchHandle != null) singleTask = batchHandle.getTask(contentItem);
            }
            break;
            case R.id.download_batch_single_listener:
                // Sets a listener with progress, paused and completed callbacks on the single
                // task. The remove button below clears it through detachListener.
                if (singleTask != null) singleTask.setListener(new DownloadListenerAdapter() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes,
                                     int totalBytes) {
                        super.progress(task, soFarBytes,
                                totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes,
                                     int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                    }

                    @Override
                    protected String e(BaseDownloadTask task) {
                        return "http://media.example:8111/23.mp4";
                    }
                });
                break;
            case R.id.download_batch_listener:
                // Sets the same style of listener on the whole batch rather than on one task.
                // Pressing the button again supplies a new listener instance.
                if (batchHandle != null) batchHandle.setListener(new DownloadListenerAdapter() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes,
                                     int totalBytes) {
                        super.progress(task, soFarBytes,
                                totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes,
                                     int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                    }

                    @Override
                    protected String e(BaseDownloadTask task) {
                        return "http://media.example:8111/23.mp4";
                    }
                });
                break;
            case R.id.download_batch_single_listener_remove:
                if (singleTask != null) singleTask.detachListener();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the scan launched with code 1000 is handled here; other results get just the super
        // call.
        if (requestCode == 1000) {
            handleScanResult(resultCode, data);
        }
    }

    private void handleScanResult(int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so a cancelled or failed scan returns quietly without any
        // toast.
        if (-1 == resultCode) {
            String result = data.getStringExtra("SCAN_RESULT");
            // Opens the result in the hybrid page only when it is non-empty and contains
            // "solrovan". Any other text shows the retry toast instead.
            if (!result.isEmpty() && result.contains("solrovan")) {
                HybridActivity.start(this, result);
            } else {
                Toast.makeText(this, "扫描失败请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
