/*
 * Writes page-supplied data to a file and returns its path. The file name is the MD5 of the entire
 * input string plus an extension, so identical input always maps to the same file. onCommand
 * validates the arguments, saveByType dispatches by type, and each saver runs its work in a
 * MyAsyncTask background step. Results are delivered to the callback from that background thread,
 * and both savers write through the shared writeFile.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import android.text.TextUtils;
import android.util.Base64;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.xmutil.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONObject;

// Saves base64 image data or json text into the external cache directory
public class SaveDataAction extends PageCommand {

    /**
     * Reads the payload from the "data" key and accepts only type "base64" or "json". An empty
     * payload or any other type is answered with code -1 and starts no task.
     */
    @Override
    public void onCommand(final HybridPageContainer container, JSONObject argsObj, Callback2 callback, Component sender, String actionKey) {
        super.onCommand(container, argsObj, callback, sender, actionKey);
        String source = argsObj.optString("data");
        String type = argsObj.optString("type");
        if ("base64".equals(type) || "json".equals(type)) {
            if (!TextUtils.isEmpty(source)) {
                saveByType(container, source, type, callback);
            } else {
                callback.deliver(NativeResponse.create(-1L, "source 不能为空"));
            }
        } else {
            callback.deliver(NativeResponse.create(-1L, "error type"));
        }
    }

    /**
     * An unknown type does nothing here; onCommand has already filtered types before this is
     * reached.
     */
    public void saveByType(final HybridPageContainer container, final String source, final String type, final Callback2 callback) {
        if ("base64".equals(type)) {
            saveBase64(container, source, callback);
        } else if ("json".equals(type)) {
            saveJson(container, source, callback);
        }
    }

    /**
     * 存 base64
     */
    private void saveBase64(final HybridPageContainer container, final String source,
                            final Callback2 callback) {
        // The callback is delivered inside doInBackground. onPostExecute receives the Boolean
        // result but takes no action on either value.
        new MyAsyncTask<Void, Long, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {

                // The header is everything before the first comma; a source without a comma is
                // rejected before any file work.
                int pos = source.indexOf(",");
                if (pos == -1) {
                    callback.deliver(NativeResponse.create(-1L, "base64 format error"));
                    return false;
                }
                // Extracts the image subtype, so "data:image/png;base64" gives "png". A header
                // that does not fit the pattern is left whole by replaceAll, so the stricter match
                // on the next line rejects it, for example "data:text/plain;base64".
                String type = source.substring(0, pos).replaceAll("data:image/(.+);base64", "$1");
                if (TextUtils.isEmpty(type) || !source.substring(0, pos).matches("data:image/[\\w.+-]+;base64")) {
                    callback.deliver(NativeResponse.create(-1L, "base64 format error"));
                    return false;
                }
                try {
                    String fileName = Md5Util.md5(source) + "." + type;
                    String filePath = container.getActivityContext().getExternalCacheDir().getAbsolutePath() + "/" + fileName;
                    File file = new File(filePath);
                    // If a file for this exact input already exists and the context is still
                    // present, its path is returned without writing again.
                    if (file.exists()) {
                        if (container.getActivityContext() != null) {
                            callback.deliver(NativeResponse.successWithData(filePath));
                            return true;
                        }
                    } else {
                        file = LocalFileUtil.createFileIfNotExists(filePath);
                    }
                    byte[] bytes = Base64.decode(source.substring(pos), Base64.DEFAULT);
                    if (writeFile(bytes, file)) {
                        if (container.getActivityContext() != null) {
                            callback.deliver(NativeResponse.successWithData(filePath));
                            return true;
                        }
                    } else {
                        callback.deliver(NativeResponse.create(-1L, "保存失败，写文件失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.deliver(NativeResponse.create(-1L, e.getMessage()));
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                } else {
                }
            }

        }.myexec();
    }


    /**
     * 存 json
     */
    private void saveJson(final HybridPageContainer container, final String source,
                          final Callback2 callback) {
        new MyAsyncTask<Void, Long, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // The text is not parsed as JSON; any non-empty string is stored as UTF-8.
                    // Unlike the base64 path, an existing file with the same name is written
                    // again.
                    String fileName = Md5Util.md5(source) + ".json";
                    String filePath = container.getActivityContext().getExternalCacheDir().getAbsolutePath() + "/" + fileName;
                    File file = LocalFileUtil.createFileIfNotExists(filePath);
                    if (writeFile(source.getBytes(Charset.forName("UTF-8")), file)) {
                        if (container.getActivityContext() != null) {
                            callback.deliver(NativeResponse.successWithData(filePath));
                            return true;
                        }
                    } else {
                        callback.deliver(NativeResponse.create(-1L, "保存失败，写文件失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.deliver(NativeResponse.create(-1L, e.getMessage()));
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                } else {
                }
            }

        }.myexec();
    }

    /**
     * Writes only to a file that already exists, replacing its contents. It returns false for a
     * null or missing file, or when an IOException occurs. The second close in finally runs after
     * a successful close, and closing a FileOutputStream twice has no further effect.
     */
    private boolean writeFile(byte[] byteArray, File file) {
        if (null != file && file.exists()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(byteArray);
                fos.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Returns false unconditionally, so this command also reports itself as unavailable.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

}
