/*
 * Holds a Gson-parsed trace configuration and turns it into process-wide static lookup tables that
 * the rest of the tracer reads. initLogicPages must run on a freshly parsed instance before any
 * static lookup. It clears every static table and refills it from this instance, so the most
 * recently loaded config replaces the previous one for the whole process. Page lookups run
 * findPageConfigModel → getPageConfigModel → findProperties → matchPropertys → getProperty. Along
 * that path each config's keyProperties are matched against the page's bundle arguments or against
 * the object its page-data callback returns.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.xmtrace.source.ConfigRegistry;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 埋点配置
 */
public class ConfigDataModel extends BaseModel {
    public String version;
    public String platform;
    public String appVersion;
    @SerializedName("configs")
    public List<ConfigModel> configModels;
    /**
     * Configs grouped by pageId, in the order they appear in configModels; getPageConfigModel
     * depends on that order when several configs for one page match.
     */
    private static Map<String,List<ConfigModel>> pageConfigModels= new ConcurrentHashMap<>();
    /**
     * 记录需要的监听的滑动contentview的view的path路径
     */
    public static Map<String,String> viewScrollConfigs = new ConcurrentHashMap<>();
    private static final String TAG_DOT_CHAR = ".";
    /**
     * Escaped because String.split takes a regex and a bare dot would match any character.
     */
    private static final String SPLIT_DOT_CHAR = "\\.";
    /**
     * Prefixes that pick the value source for a keyProperties name; split treats them as regexes
     * too, so "datas.albumId" splits into "" and "albumId".
     */
    private static final String TAG_PROPERTY_DATAS = "datas.";
    private static final String TAG_PROPERTY_PAGEDATAS = "pageData.";
    /**
     * Keys read from each map inside a config's keyProperties list.
     */
    private static final String TAG_PROPERTY_NAME ="name";
    private static final String TAG_PROPERTY_VALUE = "value";
    public Map<String,String> pathMap;
    public List<ConfigModel.DialogView> dialogs;
    @SerializedName("realTimeMetaIds")
    public List<Integer> realTimeMetaIds;//实时上报的
    /**
     * 关键路径的metaid 和 异位点的id
     */
    @SerializedName("traceIds")
    public List<TrackClickModel> traceIdMetaIds;
    @SerializedName("gResources")
    public List<ResouceModel> gResouces;
    /**
     * These three maps act as sets: only the key matters and the value stored is always true.
     */
    public static Map<Integer, Boolean> realTimeMetaIdMap = new ConcurrentHashMap<>();
    public static Map<Integer, Boolean> traceMetaIdMap = new ConcurrentHashMap<>();
    public static Map<Integer,Boolean> clickMetaIdMap = new ConcurrentHashMap<>();
    /**
     * Global resource per metaId; a later entry with the same metaId replaces an earlier one.
     */
    public static Map<Integer,ResouceModel> gResoucesMap = new ConcurrentHashMap<>();
    /**
     * trackEvent 配置
     */
    public static ConfigRegistry<ConfigModel.TrackEvent> trackEventConfigs = new ConfigRegistry<>();
    /**
     * 滚动深度配置
     */
    public static ConfigRegistry<ConfigModel.ScrollDepths> scrollDepthConfigs = new ConfigRegistry<>();

    /**
     * page滚动配置
     */
    public static ConfigRegistry<ConfigModel.Scroll> pageScrollConfigs = new ConfigRegistry<>();

    /**
     * 提取所有页面
     */
    public ConfigDataModel initLogicPages(){
        // An absent or empty config list returns before anything is cleared, so the tables from
        // the previous load stay in effect.
        if (configModels==null||configModels.isEmpty()){
            return this;
        }
        // All tables are static, so they are emptied before refilling; otherwise entries from an
        // older config would linger next to the new ones.
        trackEventConfigs.clear();
        scrollDepthConfigs.clear();
        pageScrollConfigs.clear();
        pageConfigModels.clear();
        viewScrollConfigs.clear();
        realTimeMetaIdMap.clear();
        traceMetaIdMap.clear();
        clickMetaIdMap.clear();
        gResoucesMap.clear();

        if (realTimeMetaIds!=null&&!realTimeMetaIds.isEmpty()){
            for (Integer integer : realTimeMetaIds) {
                // Null entries are skipped because ConcurrentHashMap rejects null keys and would
                // throw.
                if (integer==null){
                    continue;
                }
                realTimeMetaIdMap.put(integer, true);
            }
        }
        if (traceIdMetaIds!=null&&!traceIdMetaIds.isEmpty()){
            for (TrackClickModel trackClickModel : traceIdMetaIds) {
                if (trackClickModel==null){
                    continue;
                }
                // Each TrackClickModel contributes one id to each of the two sets.
                traceMetaIdMap.put(trackClickModel.traceIdMetaId, true);
                clickMetaIdMap.put(trackClickModel.clickMetaId, true);
            }
        }
        if (gResouces!=null&&!gResouces.isEmpty()){
            for (ResouceModel gres : gResouces) {
                if (gres==null){
                    continue;
                }
                gResoucesMap.put(gres.metaId, gres);
            }
        }

        for (ConfigModel configModel : configModels) {
            // Fills the config's logic-page prefixes from its tracks before the config is
            // published in the tables.
            configModel.findLogicPages();
            // Each registry receives the config's keyProperties and pageId along with its own
            // event list.
            trackEventConfigs.register(configModel.keyProperties, configModel.trackEvens, configModel.pageId);
            scrollDepthConfigs.register(configModel.keyProperties, configModel.scrollDepths, configModel.pageId);
            pageScrollConfigs.register(configModel.keyProperties, configModel.scrolls, configModel.pageId);
            // Configs without a pageId are still registered in the registries above, but
            // getPageConfigModel can never find them.
            if (!TextUtils.isEmpty(configModel.pageId)) {
                List<ConfigModel> list = pageConfigModels.get(configModel.pageId);
                if (list==null){
                    // A list is created only for the first config of a pageId; later configs with
                    // that pageId append to it, keeping file order.
                    list = new CopyOnWriteArrayList<>();
                }
                list.add(configModel);
                pageConfigModels.put(configModel.pageId, list);
            }
            if (configModel.scrolls==null || configModel.scrolls.isEmpty()) {
                continue;
            }
            for (ConfigModel.Scroll scroll : configModel.scrolls) {
                if (scroll.scrollPaths==null){
                    continue;
                }
                for (Integer path : scroll.scrollPaths) {
                    // pathMap turns the numeric scroll path id, looked up by its decimal string,
                    // into a full view path; ids with no entry are skipped. Example: scrollPaths
                    // [3] with pathMap {"3": "a/b/c"} adds "a/b/c".
                    String fullPath = pathMap.get(path + "");
                    if (TextUtils.isEmpty(fullPath)) {
                        continue;
                    }
                    // Only the key is used; the empty value just marks membership.
                    viewScrollConfigs.put(fullPath, "");
                }
            }
        }
        return this;
    }

    /**
     * True once initLogicPages has stored at least one config with a non-empty pageId.
     */
    public static boolean hasPageConfig(){
        return !pageConfigModels.isEmpty();
    }
    /**
     * 查找页面对应的配置信息
     */
    public static ConfigModel findPageConfigModel(String pageId, String curViewPath,ViewTraceUtils.TraceRecord traceRecord) {
        if (traceRecord==null||TextUtils.isEmpty(pageId)){
            return null;
        }
        // The key that combines pageId with the current view path is tried first, then the bare
        // pageId, so a view-specific config wins over the page-wide one.
        ConfigModel targetConfig = getPageConfigModel(pageId, curViewPath,traceRecord);
        if (targetConfig ==null){//如果没有找到则按照正常的pageId去查找
            targetConfig = getPageConfigModel(pageId,null,traceRecord);
        }
        return targetConfig;
    }

    public static ConfigModel getPageConfigModel(String pageId, String curViewPath, ViewTraceUtils.TraceRecord traceRecord) {
        if (traceRecord==null){
            return null;
        }
        if (TextUtils.isEmpty(pageId)){
            return null;
        }
        String pageKey;
        if (!TextUtils.isEmpty(curViewPath)){
            // For this lookup to hit, the combined key must equal some config's pageId as stored
            // by initLogicPages.
            pageKey = ViewTraceUtils.appendKeyPart(pageId, curViewPath);
        }else {
            pageKey = pageId;
        }
        List<ConfigModel> targetModels = pageConfigModels.get(pageKey);
        if (targetModels==null||targetModels.isEmpty()){
            return null;
        }
        //当页面需要参数控制时,优先按照参数控制；如果 参数不满足，且 不是一个 默认的配置，那么会一个 满足的配置都没有,
        if (traceRecord.pageBundle!=null||traceRecord.pageDataCallback!=null){
            for (ConfigModel configModel : targetModels) {
                if (findProperties(configModel.keyProperties, traceRecord)){
                    return configModel;
                }
            }
        }
        //去除页面参数控制时,如果只有一套不需要参数控制的配置那么后续的在配置时可以不需要配置参数; 但是如果有至少两套都需要参数控制的配置,那么要能够满足
        if (targetModels.size()==1&&targetModels.get(0).keyProperties==null){
            return targetModels.get(0);
        }
        return null;
    }
    /**
     * Returns true only when every entry matches. A null list gives false and an empty list gives
     * true. An entry whose name has neither prefix is ignored, and a blank name or value fails the
     * whole match. Example: [{name: "pageData.album.id", value: "7"}] matches when the page data
     * resolves album.id to "7".
     */
    public static boolean findProperties(List<Map<String, String>> keyProperties,ViewTraceUtils.TraceRecord traceRecord) {
        if (keyProperties == null) {
            return false;
        }
        boolean find = true;
        for (Map<String, String> keyProperty : keyProperties) {
            String name = keyProperty.get(TAG_PROPERTY_NAME);
            String value = keyProperty.get(TAG_PROPERTY_VALUE);
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {//name或者value 字段异常时,直接异常退出
                find = false;
                break;
            }
            if (name.contains(TAG_PROPERTY_DATAS)){
                String[] datas = name.split(TAG_PROPERTY_DATAS);
                if (datas.length<=1||!matchPropertys(value,datas[1],traceRecord)){
                    find = false;
                    break;
                }
            }else if (name.contains(TAG_PROPERTY_PAGEDATAS)){
                String[] datas = name.split(TAG_PROPERTY_PAGEDATAS);
                if (datas.length<=1||!matchPropertys(value,datas[1],traceRecord)){
                    find = false;
                    break;
                }
            }
        }
        return find;
    }

    /**
     * 匹配传参
     */
    private static boolean matchPropertys(String value, String repValue,ViewTraceUtils.TraceRecord traceRecord) {
        // A blank expected value or key never matches.
        if (TextUtils.isEmpty(value)||TextUtils.isEmpty(repValue)){
            return false;
        }
        // The bundle is read only for flat keys without a dot, by string value. If that does not
        // match, the page-data callback is tried with the same key, so a flat key can still match
        // through page data.
        if (traceRecord.pageBundle!=null&&!repValue.contains(TAG_DOT_CHAR)){
            String paramValue = traceRecord.pageBundle.getString(repValue);
            if (TextUtils.equals(value,paramValue)){
                return true;
            };
        }
        if (traceRecord.pageDataCallback==null){
            return false;
        }
        String propery = getProperty(traceRecord.pageDataCallback.getPageData(), repValue);
        if (!TextUtils.equals(value, propery)) {
            return false;
        }
        return true;
    }


    /**
     * 获取 属性
     */
    public static String getProperty(Object o, String property) {
        // Walks a dot-separated path one segment at a time: Map values are read by key, other
        // objects through ViewTraceUtils.getFieldValue. Example: "album.id" on a Map {album: obj}
        // reads obj's field id. The final value is returned as its String.valueOf text, or null
        // when it is null.
        String[] propertyArr = property.split(SPLIT_DOT_CHAR);
        if (propertyArr == null || propertyArr.length == 0) {
            return null;
        }
        int i = 0;
        while (i < propertyArr.length) {
            String name = propertyArr[i];
            if ((o instanceof Map)) {
                Map ob = (Map) o;
                o = ob.get(name);
            } else {
                o = ViewTraceUtils.getFieldValue(o, name);
            }
            i++;
        }
        if (o == null) {
            return null;
        }
        return String.valueOf(o);
    }


}
