/*
 * Downloads a component's archive, checks its md5, installs it through ComponentManager, and
 * reports the outcome to a LoadListener and as a "compdown" stats event. download() returns early
 * without network use when the stored copy equals this component or passes needsUpdate against it,
 * or when this component's config loads and its version directory already exists. Otherwise a
 * ComponentDownloader gets up to three attempts, and each attempt fetches a temporary file and
 * passes it through verifyFile. The first verified file goes to installComponent and ends the
 * loop. The executor runs call(), and onProgress relays the downloader's progress under the
 * component id.
 */
package com.ximalaya.ting.android.hybridview.assemble;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridAPI;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.cache.ComponentLoader;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.cache.store.StoreWriteException;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.stats.CacheEventDispatcher;
import com.ximalaya.ting.android.hybridview.util.FileDigestUtils;
import com.ximalaya.ting.android.hybridview.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ComponentDownloadTask extends AssembleTask<Component> implements
        ComponentDownloader.ProgressListener {

    public ComponentDownloadTask(Component config, ComponentLoader.LoadListener callback, int priority) {
        super(config, callback, priority);
    }

    /**
     * Result codes: 0 when nothing had to be downloaded, 1 on success, 2 when no file came back, 4
     * when the install did not succeed, 5 when no file passed the md5 check. Returns true in both
     * of the no-download cases.
     */
    public Boolean download() throws Exception {
        // Start time, used for the "runloop" duration reported in the stats event.
        long begin = System.currentTimeMillis();

        File dest = new File(component.getVersionDir());
        ComponentManager comManager = ComponentManager.getInstance();
        Component installed = comManager.getStoredComponent(component.getId());

        // 判断是否有安装新版本
        if(installed != null && installed.loadConfigIfAbsent() &&
                (installed.equals(component) || installed.needsUpdate(component))) {
            if(callback != null) {
                callback.onResult(component.getId(), true, new DownloadResult(0));
            }
            return true;
        }

        // 安装到沙盒
        if(component.loadConfigIfAbsent() && dest.exists()) {
            // Reached when there is no usable stored copy but this version's files are already on
            // disk, so recording it in the store is enough.
            comManager.saveToStore(component);

            if(callback != null) {
                callback.onResult(component.getId(), true, new DownloadResult(0));
            }
            return true;
        }

        ComponentDownloader downloader = new ComponentDownloader();

        File installedFile = null;
        // Three attempts in all; only a failed download or failed verification uses one up, since
        // a verified file always ends the loop.
        int tryTime = 3;
        boolean downloadResult = false;
        boolean verifyResult = false;
        boolean assembleResult = false;
        long zipSize = -1;

        // Rebuilt on each attempt, so the "note" attribute only holds the last attempt's errors.
        StringBuilder erroLog = null;

        while(tryTime > 0) {
            // A file left here is from an attempt that downloaded but failed the md5 check; it is
            // deleted before trying again.
            if(installedFile != null) {
                FileUtils.deleteFile(installedFile);
                installedFile = null;
            }

            erroLog = new StringBuilder();

            try {
                // The downloader returns a file or throws, so after an exception installedFile
                // stays null from the reset above.
                installedFile = downloader.download(component, this);
                verifyResult = verifyFile(component, installedFile);

                if(!verifyResult) {
                    erroLog.append("invalid md5！！！");
                }

            } catch (Exception e) {
                erroLog.append(e.getMessage()).append("\n")
                        .append(Log.getStackTraceString(e));

                Log.e(HybridView.TAG, e.getMessage(), e);
            }
            // A file counts as downloaded even when verifyFile threw on it, which then leads to
            // result code 5.
            downloadResult = installedFile != null;

            zipSize = installedFile == null ? -1 : installedFile.length();

            // Only a file that passed the md5 check is handed to installComponent.
            if(downloadResult && verifyResult) {
                try {
                    ComponentManager manager = ComponentManager.getInstance();
                    assembleResult = manager.installComponent(installedFile, component);
                } catch (AssembleException ae) {
                    erroLog.append(ae.getMessage()).append("\n")
                            .append(Log.getStackTraceString(ae));
                } catch (StoreWriteException ae) {
                    new AssembleException(112);
                    erroLog.append(ae.getMessage()).append("\n")
                            .append(Log.getStackTraceString(ae));
                } catch (IOException ae) {
                    new AssembleException(110);
                    erroLog.append(ae.getMessage()).append("\n")
                            .append(Log.getStackTraceString(ae));
                } catch (Exception ae) {
                    new AssembleException(110);
                    erroLog.append(ae.getMessage()).append("\n")
                            .append(Log.getStackTraceString(ae));
                }
                // a failed install is not retried
                break;
            }

            // Reached only when the attempt failed to download or verify; e.g. three network
            // errors bring tryTime from 3 to 0 and leave downloadResult false.
            tryTime--;
        }

        boolean success = downloadResult && verifyResult && assembleResult;

        // The archive is not kept after the install attempt, whatever its result.
        if(installedFile != null) {
            FileUtils.deleteFile(installedFile);
        }

        long using = System.currentTimeMillis() - begin;

        DownloadResult result = null;

        // Trace: file downloaded and verified but install failed gives 4; file downloaded but md5
        // mismatched gives 5; no file after three tries gives 2.
        if(success) {
            result = new DownloadResult(1);
        } else if(!downloadResult) {
            result = new DownloadResult(2);
        } else if(verifyResult) {
            result = new DownloadResult(4);
        } else {
            result = new DownloadResult(5);
        }

        if(callback != null) {
            callback.onResult(component.getId(), success, result);
        }

        HashMap<String, Object> eventAttrsMap = new HashMap<>();
        eventAttrsMap.put("compid", component.getId());
        eventAttrsMap.put("compv", component.getVersion());
        eventAttrsMap.put("compurl", component.getUrl());
        eventAttrsMap.put("size", zipSize);
        eventAttrsMap.put("downsuc", downloadResult);
        eventAttrsMap.put("verifysuc", verifyResult);
        eventAttrsMap.put("assemblesuc", assembleResult);
        eventAttrsMap.put("suc", success);
        eventAttrsMap.put("runloop", using);
        eventAttrsMap.put("jsv", HybridAPI.getVersion());
        // Error details are attached only to failed runs.
        if (!success) {
            eventAttrsMap.put("note", erroLog.toString());
        }
        CacheEventDispatcher.getInstance().dispatch("compdown", eventAttrsMap);

        return success;
    }

    @Override
    public Object call() throws Exception {
        return download();
    }

    @Override
    public void onProgress(int percent, long speed, long total) {
        if(callback != null) {
            callback.onProgress(component.getId(), percent, speed, total);
        }
    }

    /**
     * Returns true only when the file is non-empty, the component has an md5, and the computed
     * digest equals it exactly under String.equals, so an empty file or a missing expected md5
     * fails. A digest that cannot be computed throws, which download() records as a failed
     * attempt.
     */
    protected boolean verifyFile(Component comp, File zip) throws Exception {
        if(zip == null || comp == null) throw new IllegalArgumentException();
        if(zip.length() > 0 && !TextUtils.isEmpty(comp.getMd5())) {
            String md5 = FileDigestUtils.md5(zip);
            if(md5 == null) throw new Exception("fail to verify file:" + zip.getAbsolutePath());

            boolean ret = comp.getMd5().equals(md5);
            if(!ret) {
                Log.e(HybridView.TAG, "[down] fail to match " + comp.getId() + " md5, " + md5 + " / " + comp.getMd5());
            }
            return ret;
        }
        return false;
    }
}
