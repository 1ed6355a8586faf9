/*
 * Saves an image into the device gallery from an http(s) URL, a base64 data URI or a local file
 * path, on request from a hybrid page. onCommand checks the "type" and "source" arguments and
 * passes valid requests to saveImage. saveImage shows a progress dialog, checks storage permission
 * and then picks a branch by the shape of the source. The URL branch saves on a worker thread and
 * reports from there, while the data URI and file branches save and report on the calling thread.
 * Every path that gets past validation dismisses the dialog and delivers one result through the
 * callback.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.MediaUtils;
import com.ximalaya.kidknowledge.utils.ImageUtils2;
import com.ximalaya.kidknowledge.widgets.MyProgressDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.LifecycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;
import com.ximalaya.ting.android.hybridview.util.ThreadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public class DownloadImageAction extends PageCommand {

    /**
     * Returns false unconditionally, so the command reports itself as unavailable.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    /**
     * Only type "url" or "base64" with a non-empty source goes on to saveImage. Any other type, or
     * an empty source, is answered with code -1 before any dialog appears.
     */
    @Override
    public void onCommand(final HybridPageContainer container, JSONObject argsObj, Callback2 callback, Component sender, String actionKey) {
        super.onCommand(container, argsObj, callback, sender, actionKey);
        long now = System.currentTimeMillis();
        String source = argsObj.optString("source");
        String type = argsObj.optString("type");

        if ("url".equals(type) || "base64".equals(type)) {
            if (!TextUtils.isEmpty(source)) {
                saveImage(container, source, type, callback, now);
            } else {
                callback.deliver(NativeResponse.create(-1L, "url 不能为空"));
            }
        } else {
            callback.deliver(NativeResponse.create(-1L, "error type"));
        }
    }

    public void saveImage(final HybridPageContainer container, final String source, final String type, final Callback2 callback, final long startTime) {
        final MyProgressDialog progressDialog = new MyProgressDialog(container.getActivityContext());
        progressDialog.setTitle("保存图片");
        progressDialog.setMessage("请稍等...");
        progressDialog.show();
        String fileName = null;
        // Branching uses the URL-decoded string, so "a%20b.png" is looked up as "a b.png". The
        // data URI branch decodes the raw source instead, because URLDecoder would turn the '+'
        // characters of base64 text into spaces.
        try {
            fileName = URLDecoder.decode(source, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean hasPermission = CreateCourseRecorder.Companion.checkExternalStoragePermission(container.getActivityContext());
        // When permission is missing, failure is delivered at once, without waiting for the user's
        // answer on the request screen. The page must call again after permission is granted.
        if (!hasPermission) {
            progressDialog.dismiss();
            CreateCourseRecorder.Companion.showRequestMediaPermissionActivity(container.getActivityContext(), new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean success) {
                    if (!success) {
                        Toast.makeText(container.getActivityContext(), "请在设置中开启外部存储设备权限", Toast.LENGTH_LONG).show();
                    }
                    return null;
                }
            });
            callback.deliver(NativeResponse.create(-1L, "user reject permission"));
            return;
        }

        // Because the "http" prefix test also matches "https", the second test adds nothing. This
        // branch is tested first, so a "url" source that is not http(s) drops through to the local
        // file branch.
        if (fileName.startsWith("http") || fileName.startsWith("https")) {
            final String finalFileName = fileName;
            // saveImage returns before the download finishes. The dialog is dismissed and the
            // callback runs on the ThreadUtils worker thread.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean ret = ImageUtils2.saveImageFromUrl(finalFileName, container.getActivityContext());
                    progressDialog.dismiss();
                    if (ret) {
                        callback.deliver(NativeResponse.successWithData(finalFileName));
                    } else {
                        callback.deliver(NativeResponse.create(-1L, "保存失败，内容为空"));
                    }
                }
            });

        } else if ("base64".equals(type) && source.startsWith("data:")) {
            try {
                // The payload is whatever follows the first comma, so "data:image/png;base64,AAAA"
                // yields "AAAA". Malformed base64 throws IllegalArgumentException, which is caught
                // below.
                byte[] bytes = Base64.decode(source.substring(source.indexOf(',') + 1), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // A null bitmap (bytes that are not a decodable image) and a null insert result
                // both end in the same failure response.
                String uri = bitmap == null ? null : MediaStore.Images.Media.insertImage(
                        container.getActivityContext().getContentResolver(), bitmap, "喜马拉雅", "");
                if (uri != null) {
                    callback.deliver(NativeResponse.successWithData(uri));
                    ToastUtils.successToast(container.getActivityContext(), "保存成功", 2);
                } else {
                    callback.deliver(NativeResponse.create(-1L, "保存失败，内容为空"));
                    ToastUtils.failToast(container.getActivityContext(), "保存失败", 2);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                callback.deliver(NativeResponse.create(-1L, "保存失败，内容为空"));
                ToastUtils.failToast(container.getActivityContext(), "保存失败", 2);
            }
            progressDialog.dismiss();
        } else {
            // Any source that is neither http(s) nor a base64 data URI is treated as a path on the
            // device.
            try {
                File file = new File(fileName);
                // The file is accepted only if it exists and its canonical path lies under the
                // external cache directory. For example, "<cache>/../x.png" resolves outside that
                // directory and is rejected. The result of insertImage is not checked here.
                if (file.exists() && isInsideDir(file, container.getActivityContext().getExternalCacheDir())) {
                    MediaStore.Images.Media.insertImage(container.getActivityContext().getContentResolver(),
                            file.getAbsolutePath(), "喜马拉雅", "");
//                    通知相册更新
                    container.getActivityContext().sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, MediaUtils.getFileUri(file)));
                    callback.deliver(NativeResponse.successWithData(fileName));
                    ToastUtils.successToast(container.getActivityContext(), "保存成功", 2);
                } else {
                    callback.deliver(NativeResponse.create(-1L, fileName + "download error"));
                    ToastUtils.failToast(container.getActivityContext(), "保存失败", 2);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                callback.deliver(NativeResponse.create(-1L, "保存失败，内容为空"));
                ToastUtils.failToast(container.getActivityContext(), "保存失败", 2);
            }
            progressDialog.dismiss();
        }
        // This listener is not registered on the permission-denied path, which returns early. It
        // dismisses the dialog if it is still showing when the container attaches or detaches,
        // which matters while the URL branch is still running.
        container.addLifeCycleListener(new LifecycleListener.LifecycleAdapter() {
            @Override
            public void onAttach(HybridContext mHybridContext) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onAttach(mHybridContext);
            }

            @Override
            public void onDetach(HybridContext mHybridContext) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onDetach(mHybridContext);
            }
        });
    }

    /**
     * Compares canonical paths, with a trailing separator added to the base. This stops
     * "/x/cache2/a.png" from matching "/x/cache", and the directory itself does not count as
     * inside it. A null dir or a path resolution error returns false.
     */
    private static boolean isInsideDir(File file, File dir) {
        if (dir == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
