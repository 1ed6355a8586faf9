/*
 * Represents one tracking event, from its creation to the values that get uploaded. Static
 * factories build each kind of event, and page-show events also move the shared page trail
 * (current page, previous page, source module) that later events read. Matching methods find the
 * config for the event's view or page in ConfigDataModel and copy its metaId, dataId and
 * resources. fillAttrs then evaluates the config's attribute expressions into the properties map,
 * and getProperties adds view-derived extras last without overwriting them. Trail fields are
 * volatile and their maps concurrent, so other threads can read them.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.ximalaya.ting.android.timeutil.ServerTimeSync;
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一次埋点事件：由点击、页面曝光、滑动、弹窗等生成，在事件线程上与埋点配置匹配，匹配到的配置决定上报的
 * name/metaId/dataId，配置的 attrs 从事件数据中取值组成上报属性。
 * eventType: 0 点击, 1 页面曝光, 2 滑动, 3 弹窗点击, 4 弹窗曝光, 5 手动 ubt, 6 直接上报, 7 滑动深度
 */
public class Event {
    /**
     * Stripped before the lookup, so "datas.title" looks up "title".
     */
    private static final String EXPRESS_DATAS = "datas.";
    private static final String EXPRESS_PAGE_DATA = "pageData.";

    /**
     * currPageStr is the id of the last page shown and prePageStr the one shown before it; every
     * event reads these.
     */
    private static volatile String currPageStr;
    private static volatile String prePageStr;
    private static volatile String srcModuleStr;
    private static volatile String currModuleStr;
    /**
     * srcModules maps a page id to the source module set while that page was current;
     * pageShowInfos maps a page key to its page id when the page is shown.
     */
    private static final Map<String, String> srcModules = new ConcurrentHashMap<>();
    private static final Map<String, String> pageShowInfos = new ConcurrentHashMap<>();

    public ConfigModel.TrackEvent trackEvent;
    public ConfigModel.ExposureEvent exposureEvent;
    public ConfigModel.DialogExposure dialogExposure;
    public List<ConfigModel.GRes> greses;
    public Map<String, String> logTag;
    public int metaId;
    public int dataId;
    public List<UploadEvent.PropsM> propsM;
    public String ubtTraceId;
    public String ubtPrevTraceId;
    public List<UbtSourceModel> ubtSource;

    /**
     * One of the types listed on the class; for example 1, page exposure, makes getViewId return
     * null.
     */
    private int eventType;
    private long clientTime;
    private long seq;
    private int cid;
    private int pageState;
    private String serviceId;
    private String pageName;
    private String pageKey;
    private String pageId;
    private String pageTitle;
    private String fragmentId;
    private String viewPath;
    private String scrollDirection;
    private String currPage;
    private String elementId;
    private Object traceData;
    private Object dialogData;
    private Object pageDataObj;
    private Object pageAppendData;
    private Bundle bundle;
    private SpecialProperty special;
    private AutoTraceHelper.DataProvider dataProvider;
    private ViewTraceUtils.TraceRecord wrapView;
    /**
     * Filled by addViewIndex and joined with commas into the viewIndex property.
     */
    private final List<String> viewIndexes = new ArrayList<>();
    private String heatMapIndex;
    private boolean isCommonPage;
    /**
     * Set when parseWaitingPageEvent gets no config.
     */
    private boolean invalid;
    /**
     * Upload properties. fillAttrs and parsePageTraceData fill them, and getProperties tops them
     * up.
     */
    private final HashMap<String, String> properties = new HashMap<>();

    private Event(int eventType, long clientTime, long seq) {
        this.eventType = eventType;
        // A clientTime of zero or less means now, by the synchronized server clock.
        this.clientTime = clientTime > 0 ? clientTime : ServerTimeSync.currentTime();
        this.seq = seq;
        // Snapshot of the page that is current when the event is created; later page changes do
        // not alter it.
        this.currPage = currPageStr;
    }

    /**
     * pageId starts as the bare pageName here, while page events combine the name and the title.
     */
    public static Event createViewEvent(long clientTime, String pageName, String pageKey, String fragmentTitle,
                                        String fragmentId, Object traceData, SpecialProperty special, int eventType, long seq) {
        Event event = new Event(eventType, clientTime, seq);
        event.pageName = pageName;
        event.pageKey = pageKey;
        event.pageTitle = fragmentTitle;
        event.fragmentId = fragmentId;
        event.traceData = traceData;
        event.special = special;
        event.pageId = pageName;
        return event;
    }

    public static Event createScrollEvent(String pageName, String pageKey, String fragmentTitle, String fragmentId,
                                          String scrollDirection, Object traceData, SpecialProperty special, int eventType, long seq) {
        // Scroll events always take the current time.
        Event event = createViewEvent(0L, pageName, pageKey, fragmentTitle, fragmentId, traceData, special, eventType, seq);
        event.scrollDirection = scrollDirection;
        return event;
    }

    public static Event createPageEvent(String pageKey, Bundle bundle, String pageName, String fragmentTitle,
                                        String fragmentKey, SpecialProperty special, int eventType, long seq, int pageState) {
        Event event = new Event(eventType, 0L, seq);
        event.pageKey = pageKey;
        event.bundle = bundle;
        event.pageName = pageName;
        // Example: with a title, the id is pageName joined to the title by appendKeyPart; with an
        // empty title it is just pageName.
        event.pageId = TextUtils.isEmpty(fragmentTitle) ? pageName : ViewTraceUtils.appendKeyPart(pageName, fragmentTitle);
        event.pageTitle = fragmentTitle;
        event.fragmentId = fragmentKey;
        event.special = special;
        event.pageState = pageState;
        // Only a show moves the trail, and only to a different page, so showing the current page
        // again keeps prePageStr unchanged.
        if (pageState == ConfigModel.ExposureEvent.PAGE_SHOW) {
            pageShowInfos.put(pageKey, event.pageId);
            if (!TextUtils.equals(currPageStr, event.pageId)) {
                prePageStr = currPageStr;
                currPageStr = event.pageId;
            }
        }
        return event;
    }

    public static Event createDialogTraceEvent(String pageName, String pageKey, Object traceData, SpecialProperty special,
                                               int eventType, long seq) {
        Event event = createViewEvent(0L, pageName, pageKey, null, null, traceData, special, eventType, seq);
        event.pageId = pageName;
        return event;
    }

    /** A manual ubt event (type 5): the app names the metaId and the service and gives the props. */
    public static Event createUbtEvent(int metaId, String serviceId, Map<String, String> props) {
        // Type 5 with seq 0 and the current time. trackEvent is a new config carrying only the
        // name and metaId, and the props form a single PropsM group with no trace id.
        Event event = new Event(5, 0L, 0L);
        event.trackEvent = new ConfigModel.TrackEvent();
        event.trackEvent.name = serviceId;
        event.trackEvent.metaId = metaId;
        event.metaId = metaId;
        event.serviceId = serviceId;
        event.propsM = new ArrayList<>();
        event.propsM.add(new UploadEvent.PropsM(null, props));
        return event;
    }

    /**
     * The element id is also used as the page key and as the key findDialog matches on; the
     * service id is always "dialogView".
     */
    public static Event createDialogExposureEvent(Object data, String elementId, int eventType, long seq) {
        Event event = new Event(eventType, 0L, seq);
        event.dialogData = data;
        event.elementId = elementId;
        event.pageKey = elementId;
        event.serviceId = "dialogView";
        return event;
    }

    // ---- page and module trail shared by all events ----

    public static String getCurrPageStr() {
        return currPageStr;
    }

    public static void setExternalCurrPage(String page) {
        // Empty pages and repeats of the current page are ignored, so the trail never records a
        // page as its own predecessor.
        if (!TextUtils.isEmpty(page) && !TextUtils.equals(page, currPageStr)) {
            prePageStr = currPageStr;
            currPageStr = page;
        }
    }

    public static void setExternalPrePageStr(String page) {
        prePageStr = page;
    }

    /**
     * When the given page is the current one, the stored previous page is returned; otherwise the
     * current page is returned as the page the caller came from.
     */
    public static String getPrePageStr(String pageName, String pageTitle) {
        String page = TextUtils.isEmpty(pageTitle) ? pageName : ViewTraceUtils.appendKeyPart(pageName, pageTitle);
        if (TextUtils.equals(page, currPageStr)) {
            return prePageStr;
        }
        return currPageStr;
    }

    public static String getSrcModuleStr() {
        return srcModuleStr;
    }

    public static void setSrcModuleStr(String module) {
        // Also remembered under the current page so removeSrcModule can clear it later; with no
        // current page it is only set globally.
        srcModuleStr = module;
        if (currPageStr != null && module != null) {
            srcModules.put(currPageStr, module);
        }
    }

    public static void saveCurrModule(String module) {
        currModuleStr = module;
    }

    public static void removeSrcModule(String pageName) {
        if (pageName == null) {
            return;
        }
        // The global module is cleared only when it equals the one stored for this page, so a
        // module set later for another page survives.
        String module = srcModules.remove(pageName);
        if (module != null && TextUtils.equals(module, srcModuleStr)) {
            srcModuleStr = null;
        }
    }

    public static void removePageShowInfo(String pageKey) {
        if (pageKey != null) {
            pageShowInfos.remove(pageKey);
        }
    }

    // ---- config matching ----

    public ConfigModel.TrackEvent findViewTraceConfig(ConfigDataModel configData) {
        // Needs the view record from setWrapViewData. Lookup uses the static
        // ConfigDataModel.trackEventConfigs table with that record and the special properties.
        if (wrapView == null) {
            return null;
        }
        return ConfigDataModel.trackEventConfigs.findConfig(wrapView, special);
    }

    /**
     * Copies the matched config's ids and resources into the event, then evaluates its attrs; a
     * null config leaves the event untouched.
     */
    public void parseViewTraceData(ConfigModel.TrackEvent config) {
        if (config == null) {
            return;
        }
        trackEvent = config;
        metaId = config.metaId;
        dataId = config.dataId;
        greses = config.greses;
        fillAttrs(config.attrs);
    }

    public void findViewTraceConfigAndPackData(ConfigDataModel configData) {
        parseViewTraceData(findViewTraceConfig(configData));
    }

    public void findAndParseScrollEvent() {
        if (wrapView == null) {
            return;
        }
        // A scroll config is handled as a TrackEvent. A known direction is put after the attrs, so
        // it replaces any attr also named "direction".
        ConfigModel.Scroll scroll = ConfigDataModel.pageScrollConfigs.findConfig(wrapView, special);
        if (scroll == null) {
            return;
        }
        parseViewTraceData(scroll);
        if (scrollDirection != null) {
            properties.put("direction", scrollDirection);
        }
    }

    public boolean findAndParseScrollDepthsEvent() {
        if (wrapView == null) {
            return false;
        }
        ConfigModel.ScrollDepths depths = ConfigDataModel.scrollDepthConfigs.findConfig(wrapView, special);
        if (depths == null) {
            return false;
        }
        // Unlike the scroll path, trackEvent and greses stay unset. The config name becomes the
        // service id only if none was set before.
        metaId = depths.metaId;
        dataId = depths.dataId;
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = depths.name;
        }
        fillAttrs(depths.attrs);
        return true;
    }

    public void findAndParseDialogTraceEvent(ConfigDataModel configData) {
        ConfigModel.DialogView dialog = findDialog(configData);
        if (dialog == null || dialog.trackEvens == null) {
            return;
        }
        // The first config whose viewId equals the view's page key, suffixed page key or view name
        // wins.
        for (ConfigModel.TrackEvent config : dialog.trackEvens) {
            if (config != null && matchesView(config.viewId)) {
                parseViewTraceData(config);
                return;
            }
        }
    }

    public void findAndParseDialogViewEvent(ConfigDataModel configData) {
        ConfigModel.DialogView dialog = findDialog(configData);
        if (dialog == null || dialog.dialogExposure == null) {
            return;
        }
        dialogExposure = dialog.dialogExposure;
        metaId = dialogExposure.metaId;
        dataId = dialogExposure.dataId;
    }

    private ConfigModel.DialogView findDialog(ConfigDataModel configData) {
        if (configData == null || configData.dialogs == null) {
            return null;
        }
        // Matches on elementId when it is set (dialog exposure events), or else on the page name.
        // A dialog matches when its path or viewId equals the key, or its path equals pageName;
        // the first match in list order is returned.
        String key = elementId != null ? elementId : pageName;
        for (ConfigModel.DialogView dialog : configData.dialogs) {
            if (dialog == null) {
                continue;
            }
            if (TextUtils.equals(dialog.path, key) || TextUtils.equals(dialog.viewId, key)
                    || (pageName != null && TextUtils.equals(dialog.path, pageName))) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * 查找页面配置：显示页取 exposureEvent，退出页取 departureEvent。
     */
    public ConfigModel.ExposureEvent findPageConfig(ConfigDataModel configData) {
        // Tries the full page id first, such as name plus title, then the bare page name when the
        // two differ.
        ConfigModel model = ConfigDataModel.findPageConfigModel(pageId, viewPath, pageRecord());
        if (model == null && !TextUtils.equals(pageId, pageName)) {
            model = ConfigDataModel.findPageConfigModel(pageName, viewPath, pageRecord());
        }
        if (model == null) {
            return null;
        }
        isCommonPage = model.isCommon == 1;
        // PAGE_QUIT selects the departure config; any other state selects the exposure config.
        return pageState == ConfigModel.ExposureEvent.PAGE_QUIT ? model.departureEvent : model.exposureEvent;
    }

    public boolean findPageEventConfigAndParseValue(ConfigDataModel configData) {
        ConfigModel.ExposureEvent exposure = findPageConfig(configData);
        if (exposure == null) {
            return false;
        }
        parseWaitingPageEvent(exposure);
        return true;
    }

    /**
     * Copies the page config as parseViewTraceData does, then records on the config object whether
     * the page must wait for page data that has not arrived yet.
     */
    public void parseWaitingPageEvent(ConfigModel.ExposureEvent exposure) {
        if (exposure == null) {
            invalid = true;
            return;
        }
        exposureEvent = exposure;
        metaId = exposure.metaId;
        dataId = exposure.dataId;
        greses = exposure.greses;
        fillAttrs(exposure.attrs);
        // 页面数据未到时需等待：配置有取自页面数据的属性且数据提供者尚无数据
        exposure.setNeedWaiting(exposure.isShowPage() && dataProvider != null && pageAppendData == null
                && hasPageDataAttr(exposure.attrs));
    }

    public void parsePageTraceData() {
        // Only String, Number and Boolean extras become properties, and other value types are
        // skipped. A key with the same name overwrites an attr value set earlier.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    properties.put(key, String.valueOf(value));
                }
            }
        }
    }

    private static boolean hasPageDataAttr(List<ConfigModel.Attr> attrs) {
        if (attrs == null) {
            return false;
        }
        for (ConfigModel.Attr attr : attrs) {
            if (attr != null && attr.express != null && attr.express.startsWith(EXPRESS_PAGE_DATA)) {
                return true;
            }
        }
        return false;
    }

    private ViewTraceUtils.TraceRecord pageRecord() {
        if (wrapView != null) {
            return wrapView;
        }
        // Without a view record, page matching uses a new record built from the page name, title
        // and bundle.
        return new ViewTraceUtils.TraceRecord(pageName, pageTitle, bundle, null);
    }

    private boolean matchesView(String viewId) {
        if (TextUtils.isEmpty(viewId) || wrapView == null) {
            return false;
        }
        return TextUtils.equals(viewId, wrapView.pageKey) || TextUtils.equals(viewId, wrapView.suffixedPageKey)
                || TextUtils.equals(viewId, wrapView.viewName);
    }

    /**
     * 按配置的属性表达式取值："datas.x" 取控件绑定的数据，"pageData.x" 取页面数据，
     * 其余为控件的特殊属性（text、position 等），都取不到时表达式本身即为常量值。
     */
    private void fillAttrs(List<ConfigModel.Attr> attrs) {
        if (attrs == null) {
            return;
        }
        for (ConfigModel.Attr attr : attrs) {
            if (attr == null || TextUtils.isEmpty(attr.name) || attr.express == null) {
                continue;
            }
            String value;
            // Example: "datas.albumId" reads albumId from traceData, "pageData.title" reads title
            // from page data, "position" reads a special property, and an unmatched "click" is
            // stored as the literal "click".
            if (attr.express.startsWith(EXPRESS_DATAS)) {
                value = traceData == null ? null
                        : ConfigDataModel.getProperty(traceData, attr.express.substring(EXPRESS_DATAS.length()));
            } else if (attr.express.startsWith(EXPRESS_PAGE_DATA)) {
                // Priority is appended data, then the page object, then the data provider, which
                // is asked at fill time.
                Object page = pageAppendData != null ? pageAppendData : pageDataObj;
                if (page == null && dataProvider != null) {
                    page = dataProvider.getData();
                }
                value = page == null ? null
                        : ConfigDataModel.getProperty(page, attr.express.substring(EXPRESS_PAGE_DATA.length()));
            } else if (special != null && ViewTraceUtils.getFieldValue(special, attr.express) != null) {
                value = String.valueOf(ViewTraceUtils.getFieldValue(special, attr.express));
            } else {
                value = attr.express;
            }
            // When a prefixed lookup finds nothing, the attr is skipped rather than stored as
            // null.
            if (value != null) {
                properties.put(attr.name, value);
            }
        }
    }

    // ---- data ----

    public HashMap<String, String> getProperties() {
        // View extras go in only when non-empty and not already present, so attr values win and
        // repeated calls change nothing.
        if (special != null) {
            putIfAbsent("text", special.text);
            putIfAbsent("position", special.position);
            putIfAbsent("index", special.index);
            putIfAbsent("exploreType", special.exploreType);
        }
        if (!viewIndexes.isEmpty()) {
            putIfAbsent("viewIndex", TextUtils.join(",", viewIndexes));
        }
        putIfAbsent("heatMapIndex", heatMapIndex);
        return properties;
    }

    private void putIfAbsent(String key, String value) {
        if (!TextUtils.isEmpty(value) && !properties.containsKey(key)) {
            properties.put(key, value);
        }
    }

    public void addProperties(String traceId, HashMap<String, String> props) {
        if (propsM == null) {
            propsM = new ArrayList<>();
        }
        // Every call appends a new group; groups with the same trace id are not merged.
        propsM.add(new UploadEvent.PropsM(traceId, props));
    }

    public void addSources(List<UbtSourceModel> sources) {
        if (sources == null || sources.isEmpty()) {
            return;
        }
        if (ubtSource == null) {
            ubtSource = new ArrayList<>();
        }
        ubtSource.addAll(sources);
    }

    public void addViewIndex(String index) {
        if (index != null) {
            viewIndexes.add(index);
        }
    }

    public void addHeatMapIndex(String label) {
        heatMapIndex = label;
    }

    public String getViewId() {
        // Page exposure events have no view id.
        if (eventType == 1) {
            return null;
        }
        // The view record's key takes priority over the event's own page key.
        if (wrapView != null && !TextUtils.isEmpty(wrapView.pageKey)) {
            return wrapView.pageKey;
        }
        return pageKey;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public boolean getIsCommonPage() {
        return isCommonPage;
    }

    public String getTriggerPage() {
        return currPage;
    }

    public String getPageObjStringValue() {
        return pageKey;
    }

    public int getEventType() {
        return eventType;
    }

    public long getClientTime() {
        return clientTime;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getCurrPage() {
        return currPage;
    }

    public void setCurrPage(String currPage) {
        this.currPage = currPage;
    }

    public void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }

    public void setDialogData(Object dialogData) {
        this.dialogData = dialogData;
    }

    public Object getPageDataObj() {
        return pageDataObj;
    }

    public void setPageDataObj(Object pageDataObj) {
        this.pageDataObj = pageDataObj;
    }

    public Object getPageAppendData() {
        return pageAppendData;
    }

    public void setPageAppendData(Object pageAppendData) {
        this.pageAppendData = pageAppendData;
    }

    public AutoTraceHelper.DataProvider getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(final AutoTraceHelper.DataCallback callback) {
        // Wraps the callback so getData2 is called each time data is requested, not once here.
        this.dataProvider = callback == null ? null : new AutoTraceHelper.DataProvider() {
            @Override
            public Object getData() {
                return callback.getData2();
            }
        };
    }

    public ViewTraceUtils.TraceRecord getWrapView() {
        return wrapView;
    }

    public void setWrapViewData(ViewTraceUtils.TraceRecord record) {
        this.wrapView = record;
    }
}
