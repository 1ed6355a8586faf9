/*
 * Handles "uploadFile" by opening the system file chooser for the requested kind of file, after a
 * storage-permission check through BaseHybridLoaderFragment. The picked file comes back to the
 * attached fragment's onActivityResult under request code 1001. uploadFileToServer is a separate
 * path: it posts one file as a multipart request to the base URL's /upload/picture from the main
 * looper. On success it passes the returned image data to a ChatContract.ChatFragmentView.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.app.BaseHybridLoaderFragment;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.uploaduser.UploadImageBean;
import com.ximalaya.kidknowledge.config.SimpleDownloadListener;
import com.ximalaya.kidknowledge.pages.chat.ChatContract;
import com.ximalaya.kidknowledge.placeholder.UploadRequest;
import com.ximalaya.kidknowledge.network.QxtDomainManager;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.net.BaseRequest;
import com.ximalaya.ting.android.net.BaseResponse;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.http.cache.CachingHttpService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传文件
 */
public class UploadFileHandler extends PageCommand {
    @Override
    public void onCommand(HybridPageContainer page, JSONObject commandParam, JsCommand.Callback2 callback, Component component, String clientID) {
        super.onCommand(page, commandParam, callback, component, clientID);
        try {
            // A missing type becomes "", which the branch below rejects as unsupported.
            String type = commandParam.optString("type");
            Fragment fragment = page.getAttachFragment();
            String[] appTypes = {"application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation"};
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the chooser to content that can be
            // opened as a stream.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // 选中的数据格式为文件格式
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Type mapping and the permission check run only when the attached fragment is a
            // BaseHybridLoaderFragment; otherwise both are skipped and the chooser starts straight
            // away.
            if (fragment != null && fragment instanceof BaseHybridLoaderFragment){
                BaseHybridLoaderFragment.FileType fileType = null;
                if (type.equals("video")){
                    fileType = BaseHybridLoaderFragment.FileType.VIDEO;
                    intent.setType("video/*");
                }else if (type.equals("audio")){
                    fileType = BaseHybridLoaderFragment.FileType.AUDIO;
                    intent.setType("audio/*");
                }else if (type.equals("document")){
                    fileType = BaseHybridLoaderFragment.FileType.D0CUMENT;
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "text/plain"});
                }else if (type.equals("image")){
                    fileType = BaseHybridLoaderFragment.FileType.IMAGE;
                    intent.setType("image/*");
                }else {
                    // 不支持的
                    callback.deliver(NativeResponse.create(-1L, "{\"ret\":-4 , \"msg\": \"当前版本不支持\"}"));
                    return;
                }
                BaseHybridLoaderFragment baseHybridLoaderFragment = (BaseHybridLoaderFragment) fragment;
                // A false result ends the command with "no power", and no chooser is opened.
                if (!baseHybridLoaderFragment.ensureStoragePermission(callback, fileType)){
                    callback.deliver(NativeResponse.create(-1L, "no power"));
                    return;
                }
            }

            // This method delivers only errors; the chosen file is picked up where the fragment's
            // onActivityResult matches request code 1001.
            page.getAttachFragment().startActivityForResult(Intent.createChooser(intent, "选择文件"),
                    1001);
        } catch ( Exception e) {
            // Any exception while building or launching the chooser reports "select file failed".
            e.printStackTrace();
            callback.deliver(NativeResponse.create(-1L, "select file failed"));
        }
    }

    /**
     * 上传文件
     */
    void uploadFileToServer(String filePathStr,final ChatContract.ChatFragmentView chatActivity) {
        // The file is sent under the multipart field name "file0", with no extra text fields.
        Map<String, File> files = new HashMap<>();
        File file = new File(filePathStr);
        files.put("file0", file);
        // The map always holds that one entry, so this check always passes.
        if (files.size() > 0) {
            final Map<String, String> textParams = new HashMap<>();
            // The request is built and run from a Runnable posted to the main looper, so this
            // method returns before the upload starts and may be called from any thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The body is typed application/octet-stream, and the response is parsed into
                    // UploadImageBean.
                    UploadRequest request = new UploadRequest(QxtDomainManager.Companion.getInstance().getBaseUrl() + "/upload/picture", KidUtils.buildMultipartBody("application/octet-stream", files, textParams), UploadImageBean.class, null);
                    // The HTTP service is looked up by the name "http" and cast to
                    // CachingHttpService.
                    CachingHttpService httpService = (CachingHttpService)MainApplication.getInstance().getService("http");
                    httpService.execute(request, new SimpleDownloadListener() {
                        @Override
                        public void onFinish(BaseRequest baseRequest, BaseResponse baseResponse) {
                            // These casts assume the service hands back HttpRequest and
                            // HttpResponse instances.
                            handleSuccess((HttpRequest) baseRequest, (HttpResponse) baseResponse);
                        }

                        @Override
                        public void onFailed(BaseRequest baseRequest, BaseResponse baseResponse) {
                            handleFailure((HttpRequest) baseRequest, (HttpResponse) baseResponse);
                        }

                        public void handleSuccess(HttpRequest request, HttpResponse response) {
                            // The chat view is updated only when both the bean and its data list
                            // are non-null, and it receives that data list itself.
                            UploadImageBean uploadBgImageBean = ((UploadImageBean) response.getValue());
                            if (null != uploadBgImageBean && null != uploadBgImageBean.data) {
                                List<String> images = new ArrayList<>();
                                for (UploadImageBean.InerData inerData : uploadBgImageBean.data) {
                                    images.add(inerData.url);
                                }

                                chatActivity.showImages(uploadBgImageBean.data);
                            }
                        }

                        public void handleFailure(HttpRequest request, HttpResponse response) {


                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
