/*
 * Gson model of one page's trace configuration: its clickable tracks, exposure and departure
 * events, scroll-depth and scroll events, plus nested types for dialogs, attributes and global
 * resources. ConfigDataModel.initLogicPages calls findLogicPages on each instance, then registers
 * its lists in static tables keyed by pageId. Fields marked @Expose are the ones kept when Gson is
 * set to require that annotation. Transient fields take no part in Gson parsing or output.
 */
package com.ximalaya.ting.android.xmtrace.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigModel extends BaseModel {
    public String pageId;
    public String pageName;
    public int isCommon;
    @SerializedName("tracks")
    public List<TrackEvent> trackEvens;
    @SerializedName("departure")
    public ExposureEvent departureEvent;
    @SerializedName("exposure")
    public ExposureEvent exposureEvent;
    @SerializedName("scrollDepths")
    public List<ScrollDepths> scrollDepths;
    @SerializedName("scrolls")
    public List<Scroll> scrolls;
    /**
     * Used as a set of logic-page prefixes derived from track viewIds; every value is the
     * placeholder "0".
     */
    public ConcurrentHashMap<String,Object> logicPagesSet;
    /**
     * 解析所有上报的差分流程名称
     */
    public void findLogicPages(){
        // The set is created once and kept, so calling this again adds prefixes to those already
        // stored rather than replacing them.
        if (logicPagesSet==null){
            logicPagesSet = new ConcurrentHashMap<>();
        }
        if (trackEvens==null){
            return;
        }
        // Each track yields one prefix; a failing track, such as one whose viewId is null, is
        // logged and skipped without stopping the loop.
        for (TrackEvent trackEven : trackEvens) {
            try {
                String logicKey;
                String viewId = trackEven.viewId;
                /**
                 * ViewId 的分隔符有 # 和 - 两种
                 */
                if(viewId.contains("#")){
                    // With '#', the prefix keeps the separator: "Home#item#2" gives "Home#". With
                    // '-' it does not: "Home-item-2" gives "Home". A viewId with neither separator
                    // is used whole.
                    String[] split = viewId.split("#");
                    logicKey = split[0] + "#";
                }else {
                    String[] split = viewId.split("-");
                    logicKey = split[0];
                }
                logicPagesSet.put(logicKey,"0");
            }catch (Exception e){
                ViewTraceUtils.logError(e);
            }

        }
    };

    /**
     * Scroll event whose scrollPaths are numeric ids that ConfigDataModel resolves through its
     * pathMap into view paths to watch; the field is package-private and read from the same
     * package.
     */
    public static class Scroll extends TrackEvent {
        @SerializedName("scrollPaths")
        List<Integer> scrollPaths;

    }

    /**
     * Named global resource with attributes and props; toString prints only name and attrs.
     */
    public static class GRes extends BaseModel{
        public String name;
        @SerializedName("attrs")
        public List<Attr> attrs;
        public Map<String,String> props;
        public static List<GRes> greses;

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" name: " + name);
            stringBuilder.append("\nattrs: " + attrs);
            stringBuilder.append("\n");
            return stringBuilder.toString();
        }
    }
    /**
     * Attribute definition; the JSON key "expression" fills express.
     */
    public static class Attr extends BaseModel{
        public String type;
        public String name;
        @SerializedName("expression")
        public String express;

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" name: " + name);
            stringBuilder.append("\ntype: " + type);
            stringBuilder.append("\nexpress: " + express);
            return stringBuilder.toString();
        }
    }
    public static class TrackEvent extends BaseModel{
        @Expose
        public String name;
        @Expose
        public String desc;
        @SerializedName("metaId")
        @Expose
        public int metaId;
        @Expose
        @SerializedName(value = "dataId",alternate = "trackId")
        public int dataId;
        @Expose
        public int type;
        @Expose
        @SerializedName("attrs")
        public List<Attr> attrs;
        @SerializedName("gres")
        public List<GRes> greses;
        public transient  boolean isMultiTrack;
        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" viewId: " + viewId);
            stringBuilder.append("\n type: " + type);
            stringBuilder.append("\nname: " + name);
            stringBuilder.append("\ndesc: " + desc);
            stringBuilder.append("\ndataId" + dataId);
            stringBuilder.append("\natrrs: " + attrs);
            return stringBuilder.toString();
        }
    }

    /**
     * Page show or quit event: PAGE_SHOW (0) marks a show and PAGE_QUIT (1) a quit. isShowPage
     * tests only for 0, so any other eventType counts as not a show. dataId accepts "dataId" or
     * "id".
     */
    public static class ExposureEvent extends BaseModel{
        public static final int PAGE_SHOW = 0;
        public static final int PAGE_QUIT = 1;
        @Expose
        public String name;
        @Expose
        public String desc;
        @Expose
        @SerializedName("metaId")
        public int metaId;
        @Expose
        @SerializedName(value = "dataId",alternate = "id")
        public int dataId;
        @Expose
        public int eventType;
        @Expose
        @SerializedName("attrs")
        public List<Attr> attrs;
        @SerializedName("gres")
        public List<GRes> greses;
        /**
         * Runtime flag, not parsed from JSON; starts false and changes only through
         * setNeedWaiting.
         */
        private transient boolean needWaiting = false;

        public boolean isShowPage(){
            return eventType==PAGE_SHOW;
        }

        public void setNeedWaiting(boolean needWaiting){
            this.needWaiting = needWaiting;
        }

        public boolean isNeedWaiting(){
            return this.needWaiting;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" name: " + name);
            stringBuilder.append("\n desc: " + desc);
            stringBuilder.append("\n eventType："+eventType);
            stringBuilder.append("\ndataId" + dataId);
            stringBuilder.append("\nattrs: " + attrs);
            return stringBuilder.toString();
        }
    }

    /**
     * Adds a runtime-only hasPrePage flag to the exposure event.
     */
    public static class Exposure extends ExposureEvent {
        private transient boolean hasPrePage;

        public void setHasPrePage(boolean hasPrePage) {
            this.hasPrePage = hasPrePage;
        }

        public boolean isHasPrePage() {
            return hasPrePage;
        }
    }

    public static class Departure extends ExposureEvent {
    }

    /**
     * Scroll-depth event that initLogicPages registers per page in
     * ConfigDataModel.scrollDepthConfigs.
     */
    public static class ScrollDepths extends BaseModel {
        @Expose
        public String name;
        @Expose
        public String desc;
        @Expose
        @SerializedName("metaId")
        public int metaId;
        @Expose
        @SerializedName("dataId")
        public int dataId;
        @Expose
        @SerializedName("attrs")
        public List<Attr> attrs;

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" viewId: " + viewId);
            stringBuilder.append("\n name: " + name);
            stringBuilder.append("\ndesc: " + desc);
            stringBuilder.append("\ndataId" + dataId);
            stringBuilder.append("\natrrs: " + attrs);
            return stringBuilder.toString();
        }
    }
    /**
     * Dialog trace config; the JSON keys pageId and pageName fill path and name.
     */
    public static class DialogView extends BaseModel{
        @SerializedName("pageId")
        public String path;
        @SerializedName("pageName")
        public String name;
        public String desc;
        @SerializedName("tracks")
        public List<TrackEvent> trackEvens;
        @SerializedName("exposure")
        public DialogExposure dialogExposure;
    }
    /**
     * exposureAttrs is package-private and filled from the JSON key "attrs".
     */
    public static class DialogExposure extends BaseModel{
        public String name;
        @Expose
        @SerializedName("attrs")
        List<Attr> exposureAttrs;
        public int dataId;
        public int metaId;
    }
    /**
     * Prints only pageId and pageName.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" pageId: " + pageId);
        stringBuilder.append("\npageName: " + pageName);
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }
}
