/*
 * Times one hybrid page load and reports it as a "hybridopenpage" event through
 * CacheEventDispatcher. onLoadStart stamps the start and onLoadSuccess stamps the finish, reports,
 * and then resets both times to -1. Because of that reset, a second onLoadSuccess without a new
 * onLoadStart sends nothing. setPage and setDirectLoad fill in the identity fields that the report
 * carries.
 */
package com.ximalaya.ting.android.hybridview.monitor;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridAPI;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.stats.CacheEventDispatcher;

import java.util.HashMap;

public class PageLoadMonitor {

    private final static String TAG                            = "comp_monitor";
    /**
     * Defaults to construction time, so a success that comes before any onLoadStart is measured
     * from when the monitor was created.
     */
    private              long   startTime                      = System.currentTimeMillis();
    private              long   loadFinishTime;
    private              Component component;
    private              String    pageId;
    private              boolean directLoad                    = true;

    private void report() {
        if (component == null && TextUtils.isEmpty(pageId)) {
            return;
        }
        // Both stamps must be positive, and -1 marks "not set". With a start of 1000 and a finish
        // of 1200, runloop is 200 ms.
        if (startTime > 0 && loadFinishTime > 0) {
            HashMap<String, Object> extra = new HashMap<>();
            if(component != null){
                extra.put("compid", component.getId());
                extra.put("compv", component.getVersion());
            }
            extra.put("pageid", pageId);
            extra.put("directload", directLoad);
            extra.put("jsv", HybridAPI.getVersion());
            extra.put("runloop", loadFinishTime - startTime);
            CacheEventDispatcher.getInstance()
                    .dispatch("hybridopenpage", extra);
        }
    }

    public void setStartTime(long time){
        startTime = time;
    }

    public void setDirectLoad(boolean directLoad) {
        this.directLoad = directLoad;
    }

    public void setPage(Component component, String pageId) {
        // A call with neither a component nor a page id leaves the previous page in place.
        if(component == null && TextUtils.isEmpty(pageId)){
            return;
        }
        this.component = component;
        this.pageId = pageId;
    }

    public void onLoadSuccess(){
        loadFinishTime = System.currentTimeMillis();
        Log.d(TAG, "page load success");
        report();
        // Clearing after the report makes each start produce at most one report.
        startTime = -1;
        loadFinishTime = -1;
        directLoad = true;
    }

    public void onLoadStart() {
        startTime = System.currentTimeMillis();
        loadFinishTime = -1;
        // directLoad goes back to true at each start, so setDirectLoad(false) has to be called
        // again for every load.
        directLoad = true;
    }
}
