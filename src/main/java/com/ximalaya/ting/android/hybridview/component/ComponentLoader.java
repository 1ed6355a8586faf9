/*
 * Decides how to open one page of a hybrid component and reports each step through
 * ComponentResultCallback.onResult with a RESULT_ code. open checks, in order, a debug component,
 * the cached component, a preset that differs from the stored copy, the stored component and
 * finally a package file, entering directly when a usable page exists. Otherwise loadComponent
 * fetches the component list through HybridAPI when no preset is known, and syncComponent
 * downloads the preset package. The callback can fire several times for one open, for instance
 * RESULT_HISTORY_ENTER followed later by a download result. mainHandler is set by each open call
 * and is used by syncComponent to deliver download results.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridAPI;
import com.ximalaya.ting.android.hybridview.ComponentCallback;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.assemble.ComponentExecutor;
import com.ximalaya.ting.android.hybridview.assemble.DownloadResult;
import com.ximalaya.ting.android.hybridview.util.ThreadUtils;

import java.util.List;

public class ComponentLoader {


    /**
     * Each result is a distinct bit, but onResult always receives exactly one of them rather than
     * a combination.
     */
    public static final int RESULT_DIRECT_ENTER = 1;
    public static final int RESULT_LOADING = 1 << 1;
    public static final int RESULT_DOWNLOAD_NEEDED = 1 << 2;
    public static final int RESULT_PAGE_MISSING = 1 << 3;
    public static final int RESULT_COMPONENT_MISSING = 1 << 4;
    public static final int RESULT_SYNC_FAILED_CODE_32 = 1 << 5;
    public static final int RESULT_SYNC_FAILED_CODE_64 = 1 << 6;
    public static final int RESULT_SYNC_FAILED_128 = 1 << 7;
    public static final int RESULT_SYNC_DONE_NOT_FOUND = 1 << 8;
    public static final int RESULT_HISTORY_ENTER = 1 << 9;
    public static final int RESULT_NETWORK_ERROR = 1 << 10;
    public static final int RESULT_RESOURCE_ERROR = 1 << 11;
    public static final int RESULT_UNKNOWN_ERROR = 1 << 12;
    public static final int RESULT_SPARE_8192 = 1 << 13;
    public static final int RESULT_RETRY = 1 << 14;
    public static final int RESULT_FALLBACK_HISTORY = 1 << 15;

    private static final String TAG = "srcomp";


    public @interface ResultCode2 {
    }

    /**
     * Source of the stored, preset, cached and file components that open queries.
     */
    private ComponentManager componentManager = ComponentManager.getInstance();

    /**
     * progress, doneBytes and totalBytes carry real values only for RESULT_LOADING during a
     * download; every other report passes -1 or 0.
     */
    public interface ComponentResultCallback {
        void onResult(Component component, CompPage compPage, @ResultCode2 int retCode, int progress, long doneBytes, long totalBytes);
    }

    public interface ComponentLoadListener {
        void onResult(Component component, CompPage compPage, int retCode,long totalBytes,long doneBytes);

        void onPageReady(Component component, CompPage compPage, boolean needDownload);

        void onSyncError(int code, String msg);
        void onProgress(int progress, long totalBytes,long doneBytes);
    }

    /**
     * Replaced on every open and read by syncComponent's listener, so a loader serving overlapping
     * open calls posts through the handler of the latest call.
     */
    private Handler mainHandler;

    public void open(String compId,String pageId,ComponentResultCallback callback) {

        // Created before the argument check and before any download starts, so it is in place
        // before the listener needs it.
        mainHandler = new Handler(Looper.getMainLooper());
        // Both ids are required; an empty one throws instead of producing a result code.
        if(TextUtils.isEmpty(compId) || TextUtils.isEmpty(pageId)){
            throw new IllegalArgumentException("compid or comppage is null");
        }

        // In debug mode a registered debug component bypasses every cache and download path.
        if (HybridEnv.isCacheStale()) {
            Component debugComponent = componentManager.getDebugComponent(compId);
            if(debugComponent!= null){
                callback.onResult(debugComponent, debugComponent.getPage(pageId),RESULT_DIRECT_ENTER,-1,-1,-1);
                return;
            }
        }
        // historyComponent and historyPage carry a usable older version into loadComponent, so a
        // failed sync can fall back to it.
        Component historyComponent = null;
        CompPage historyPage = null;
        Component currComponent = componentManager.getStoredComponent(compId);
        Component presetComp = componentManager.getPresetComponent(compId);
        Component localComponent = componentManager.getFileComponent(compId);
        // A component that was already opened is trusted only if its page exists and is available
        // and its config loads. A damaged one is deleted and downloaded again with no history
        // fallback.
        if(componentManager.containsComponent(compId)){
            // 组件已经打开过
            Log.i(TAG,"组件已经打开过!");
            //找到对应的组件里面的page 部分
            Component component =   componentManager.getCachedComponent(compId);
            CompPage compPage = component.getPage(pageId);
            if(compPage == null){
                Log.i(TAG,"page 页面丢失!");
                callback.onResult(component, compPage,RESULT_PAGE_MISSING,-1,-1,-1);
                return;
            }else{
                if(compPage.isAvailable() && component.loadConfigIfAbsent()){
                    Log.i(TAG,"page 页面存在直接进入！");
                    callback.onResult(component, compPage,RESULT_DIRECT_ENTER,-1,-1,-1);
                    return;
                }else{
                    Log.i(TAG,"page或者comp 文件损坏了，删除本地组件，重新下载组件包！");
                    componentManager.deleteComponent(compId);
                }
            }

        }else if(presetComp != null && !presetComp.equals(currComponent)){
            if(currComponent != null && !presetComp.isForce()){
                historyComponent = currComponent;
                historyPage = currComponent.getPage(pageId);
                if(historyPage == null){
                    // There is no old page to show, so the caller is told that loading has begun
                    // and no history is kept.
                    callback.onResult(null,null, RESULT_LOADING,0,0,0);
                    historyComponent = null;
                    historyPage = null;
                }else{
                    if(historyComponent.loadConfigIfAbsent() && historyPage.isAvailable()){
                        Log.i(TAG,"有历史版本可以直接进入历史版本!");
                        // The callback has fired, yet control still reaches loadComponent, so the
                        // caller may later get RESULT_DIRECT_ENTER or RESULT_FALLBACK_HISTORY for
                        // the same open.
                        callback.onResult(historyComponent, historyPage,RESULT_HISTORY_ENTER,0,0,0);
                    }else{
                        historyComponent = null;
                        historyPage = null;
                    }
                }
            }else{
                // With no stored copy or a forced preset, nothing is shown until the download
                // finishes.
                callback.onResult(null,null, RESULT_LOADING,0,0,0);
            }
        }else{
            // No differing preset: the stored copy is used if its page is intact, and it is saved
            // to the store before entering.
            if(currComponent != null ){
                Log.i(TAG,"组件没有打开过且没有正在同步操作!");
                CompPage compPage = currComponent.getPage(pageId);
                if(compPage== null){
                    // 异常情况资源包page丢失
                    Log.i(TAG,"组件没有打开过 组件本地存在，page丢失,删除组件包重新下载");
                    // Deleting leaves the history empty, so the following loadComponent starts
                    // from a clean download.
                    componentManager.deleteComponent(compId);
                }else{
                    if(compPage.isAvailable() && currComponent.loadConfigIfAbsent()){
                        if (HybridEnv.isCacheStale()) {
                            Log.i(TAG,"组件本地存在，直接进入组件" + compPage.getPath());
                        }
                        componentManager.saveToStore(currComponent);
                        callback.onResult(currComponent, compPage,RESULT_DIRECT_ENTER,-1,-1,-1);
                        return;
                    }
                    Log.i(TAG,"page或者comp 文件损坏了，删除本地组件，重新下载组件包！");
                    componentManager.deleteComponent(compId);

                }
            }else if(localComponent != null){
                // With only a package file present, ComponentManager loads it asynchronously; open
                // returns at once and the outcome arrives in this listener.
                ComponentManager.getInstance().loadComponent(compId, new com.ximalaya.ting.android.hybridview.cache.ComponentLoader.LoadListener() {

                    @Override
                    public void onResult(String componentId, boolean result, DownloadResult downloadResult) {
                        // Success counts only if the stored component now has an available page;
                        // any other outcome falls through to the network path without history.
                        if (result) {
                            Component component = componentManager.getStoredComponent(componentId);
                            if (component != null) {
                                final CompPage page = component.getPage(pageId);
                                if (page != null && page.isAvailable()) {
                                    componentManager.saveToStore(component);
                                    callback.onResult(component, page,RESULT_DIRECT_ENTER,-1,-1,-1);
                                    return;
                                }
                            }
                        }
                        // This five-argument call is the loader's own loadComponent, which starts
                        // the HybridAPI or preset sync path.
                        loadComponent(componentId,pageId,callback,null,null);

                    }

                    @Override
                    public void onProgress(String componentId, int progress, long doneBytes, long totalBytes) {


                    }
                });
                return;
            }
        }

        // Reached after a history entry, after a damaged copy was deleted, or when nothing local
        // could be used.
        loadComponent(compId,pageId,callback,historyComponent,historyPage);
    }


    private void loadComponent(String compId,String pageId,ComponentResultCallback callback,Component historyCmp,CompPage historyPage){
        // A known preset already carries the download data, so the list fetch is skipped.
        if(ComponentManager.getInstance().getPresetComponent(compId)!=null){
            syncComponent(compId,pageId,callback,historyCmp,historyPage);
        }else{
            // Without a preset, the component list is fetched first; its results reach the
            // callback straight from the HybridAPI callback, not through mainHandler.
            HybridAPI.registerCallback(new ComponentCallback() {
                @Override
                public void onSuccess(List<Component> components) {
                    //获取文件成功
                    ComponentManager.getInstance().saveComponents(components);
                    // RESULT_DOWNLOAD_NEEDED is reported after saving the list and before
                    // syncComponent looks up the preset again; if there is still none, it reports
                    // RESULT_SYNC_FAILED_CODE_32.
                    callback.onResult(null,null,RESULT_DOWNLOAD_NEEDED,0,0,0);

                    syncComponent(compId,pageId,callback,historyCmp,historyPage);
                }

                @Override
                public void onError(final int code, final String msg) {
                    Log.i(TAG,"同步失败了");
                    //获取文件失败
                    if (historyCmp != null && historyPage != null
                            && historyCmp.loadConfigIfAbsent()
                            && historyPage.isAvailable()) {
                        callback.onResult(historyCmp, historyPage,RESULT_FALLBACK_HISTORY,-1,-1,-1);
                    } else {
                        callback.onResult(null,null, RESULT_SYNC_FAILED_128,-1,-1,-1);
                    }

                }
            });
        }


    }

    /**
     * Downloads the preset package through ComponentExecutor; every progress and result report is
     * passed to ThreadUtils.post together with mainHandler.
     */
    private void syncComponent(final String compId,final String pageId,ComponentResultCallback callback,Component historyCmp,CompPage historyPage){
        Component component =  ComponentManager.getInstance().getPresetComponent(compId);
        if (component == null) {
            callback.onResult(null, null, RESULT_SYNC_FAILED_CODE_32,-1,-1,-1);
            return;
        }
        ComponentExecutor.getInstance().downloadComponent(component, new com.ximalaya.ting.android.hybridview.cache.ComponentLoader.LoadListener() {
            @Override
            public void onProgress(String componentId, final int progress, final long doneBytes, final long totalBytes) {
                // Each progress tick becomes a RESULT_LOADING with no component, carrying the
                // progress and byte counts.
                Log.i(TAG,"compId: " + componentId +" 进度同步: progress:" + progress + " totalBytes:" + totalBytes);
                ThreadUtils.post( new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(null, null, RESULT_LOADING,progress,doneBytes,totalBytes);

                    }
                },mainHandler);
            }

            @Override
            public void onResult(final String componentId, final boolean result, final DownloadResult downloadResult) {
                if (result) {
                    // After a successful download, the stored component is the one opened, not the
                    // preset object.
                    final Component component1 = componentManager.getStoredComponent(componentId);
                    if (component1 == null) {
                        Log.i(TAG,"同步完成,返回成功，但未找到组件包");
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(null, null, RESULT_SYNC_DONE_NOT_FOUND,-1,-1,-1);
                            }
                        },mainHandler);

                    } else {
                        // Only the presence of the page is checked before saving and entering.
                        final CompPage page = component1.getPage(pageId);
                        if (page == null) {
                            Log.i(TAG,"同步完成,page 丢失");
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(null, null, RESULT_PAGE_MISSING,-1,-1,-1);
                                }
                            },mainHandler);
                        } else {
                            Log.i(TAG,"同步完成,page 正常");
                            componentManager.saveToStore(component1);
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(component1, page, RESULT_DIRECT_ENTER,-1,-1,-1);
                                }
                            },mainHandler);

                        }
                    }
                } else {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            int code;
                            // Download failure codes map to results as follows: 2 to network
                            // error, 3 to retry, 4 and 5 to unknown error, 6 and 7 to the two
                            // SYNC_FAILED codes, and anything else to RESULT_SYNC_DONE_NOT_FOUND.
                            switch (downloadResult.getCode()) {
                                case 2:
                                    code = RESULT_NETWORK_ERROR;
                                    break;
                                case 3:
                                    Log.i(TAG,"同步失败了，准备重试");
                                    code = RESULT_RETRY;
                                    break;
                                case 4:
                                case 5:
                                    Log.i(TAG,"同步失败了");
                                    code = RESULT_UNKNOWN_ERROR;
                                    break;
                                case 6:
                                    code = RESULT_SYNC_FAILED_CODE_64;
                                    break;
                                case 7:
                                    code = RESULT_SYNC_FAILED_CODE_32;
                                    break;
                                default:
                                    Log.i(TAG,"同步失败了 default");
                                    code = RESULT_SYNC_DONE_NOT_FOUND;
                                    break;
                            }
                            // RESULT_RETRY is never replaced by history, so the caller still sees
                            // the retry request; other failures fall back to a valid history
                            // version when one was kept.
                            if(code != RESULT_RETRY && historyCmp != null && historyPage != null
                                    && historyCmp.loadConfigIfAbsent()
                                    && historyPage.isAvailable()){
                                callback.onResult(historyCmp, historyPage,RESULT_FALLBACK_HISTORY,-1,-1,-1);
                            }else{
                                callback.onResult(null, null, code,-1,-1,-1);
                            }
                        }
                    },mainHandler);

                }
            }
        },true);
    }
}
