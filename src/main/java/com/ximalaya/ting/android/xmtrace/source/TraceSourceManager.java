/*
 * Tracks a chain of trace ids across pages and views so that each tracked event gets its own
 * ubtTraceId, the id of the step before it (ubtPrevTraceId), and up to three recent source
 * records. All state is static and shared: a stack of page keys, the ordered trace chain in
 * pageModels, the source records in sources, and a per-page cache from metaId to trace id. The
 * event binders read the model tagged on the view or create one, fill the payload, and snapshot
 * recent sources before appending the new step to the chain and to sources. Page keys come from
 * walking up the view hierarchy, or else from the last key pushed by bindPageKey.
 * removePageSources and popPageKey cut entries from the tail when a page goes away.
 */
package com.ximalaya.ting.android.xmtrace.source;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.R;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.ResouceModel;
import com.ximalaya.ting.android.xmtrace.model.UbtLocalSourceModel;
import com.ximalaya.ting.android.xmtrace.model.UbtSourceModel;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.model.ViewResourceModel;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 维护埋点事件的 ubtTraceId、ubtPrevTraceId 以及 Source 列表，使 Source 可逆向查找。
 * 页面跳转时 ubtTraceId 按页面重置；上一 traceId 先找当前页面的、再找上一个页面的。
 */

public class TraceSourceManager {


    // 保存的资源结构
    private static List<UbtLocalSourceModel> sources = new CopyOnWriteArrayList<>();

    /**
     * The ordered trace chain that findPrevTraceId and getPrevPrevTraceId index into by page key.
     * Only pushSourceModel appends to it, and it loses entries only when removePageModels cuts its
     * tail.
     */
    private static List<UbtLocalSourceModel> pageModels = new CopyOnWriteArrayList<>();

    // 根据页面缓存TraceId，同一页面同一metaId时复用
    // 结构 PageKey:{MetaId:TraceId}
    private static Map<String, Map<Integer, TraceIdHolder>> viewTraceIds = new ConcurrentHashMap<>();

    // 当前页面pageKey，针对没有使用指定ubtTraceId的View
    private static List<String> pageKeys = new CopyOnWriteArrayList<>();

    /**
     * Value stored in viewTraceIds under page key and metaId. getOrCreateTraceId treats a holder
     * with an empty traceId the same as no holder.
     */
    private static class TraceIdHolder {
        public TraceIdHolder(String ubtTraceId) {
            this.traceId = ubtTraceId;
        }
        String traceId;
    }

    /**
     * 清除元对象相关TraceId
     * @param obj
     */
    public static void clearByTarget(@NonNull Object obj) {
        // The object's description is used as the page key, so entries are cleared only when it
        // equals a key that getPageKey produced.
        String describObj = ViewTraceUtils.describeObject(obj);
        clearViewTraces(describObj, null);
    }


    /**
     * Clear page's Trace Id tags.
     * @param pageDescription page key.
     * @param view
     */
    public static void clearViewTraces(String pageDescription, View view) {
        if (TextUtils.isEmpty(pageDescription)) {
            return;
        }

        if (viewTraceIds.containsKey(pageDescription)) {
            // The inner map is emptied but kept, so putViewTrace reuses it. The next
            // getOrCreateTraceId on that page reads a fresh id from the view or generates one.
            viewTraceIds.get(pageDescription).clear();
        }
    }

    public TraceSourceManager() {

    }

    private static synchronized String generateTraceId() {
        // Concatenating with "" yields the UUID's standard 36-character text form.
        return "" + UUID.randomUUID();
    }






    /**
     * 为View生成Source模型：metaId已配置时生成并绑定新的ubtTraceId，否则沿用上一页面的traceId
     * @param view
     * @param metaId
     * @param pageKey
     * @return
     */
    public static UbtLocalSourceModel createTraceModel(@NonNull View view, int metaId, String pageKey) {
        UbtLocalSourceModel traceSourceModel = null;
        // Configured metaId: the id is reused per page and metaId, the previous id comes from the
        // chain entry before this page, and the model is tagged on the view so that a later
        // bindEventSource finds it.
        if(ConfigDataModel.traceMetaIdMap.containsKey(metaId)) {
            String ubtTraceId = getOrCreateTraceId(view, metaId);
                traceSourceModel = new UbtLocalSourceModel();
                traceSourceModel.ubtTraceId = ubtTraceId;
                traceSourceModel.metaId = metaId;
                traceSourceModel.pageKey = pageKey;
                traceSourceModel.ubtPrevTraceId = findPrevTraceId(view);
                setViewSource(view, traceSourceModel);
        }else {
            /**
             * 没有找到 metaId 对应的配置，为了防止之前的 ubtTraceId 作为当前节点的 ubtTraceId
             * 需要进行 releaseView 操作，并补上 metaId
             */
            releaseView(view);
            // Unconfigured metaId: the model takes the previous step's id as its own and the id
            // two steps back as its prev, so it continues the existing chain. It is not tagged on
            // the view.
            traceSourceModel = new UbtLocalSourceModel();
            traceSourceModel.ubtTraceId = findPrevTraceId(view);
            traceSourceModel.ubtPrevTraceId = getPrevPrevTraceId();
            traceSourceModel.metaId = metaId;
            traceSourceModel.pageKey = pageKey;
        }

        return traceSourceModel;
    }

    public static UbtLocalSourceModel createPageTraceModel(@NonNull View view, int metaId) {
        return createTraceModel(view , metaId, getPageKey(view));
    }


    /**
     * Shares its tag key with getViewSource, which returns the stored object only if it is a
     * UbtLocalSourceModel.
     */
    public static void setViewSource(@NonNull View view, @NonNull Object traceModel) {
        view.setTag(R.id.trace_id_key_for_view_ubt_source, traceModel);
    }

    private static UbtLocalSourceModel getViewSource(@NonNull View view) {
        Object obj = view.getTag(R.id.trace_id_key_for_view_ubt_source);
        UbtLocalSourceModel traceModel = null;
        if(obj != null && obj instanceof UbtLocalSourceModel) {
            traceModel = (UbtLocalSourceModel)obj;
        }

        return traceModel;
    }


    /**
     * 事件触发，添加Source
     *
     * @param view
     * @param payload
     * @param pageKey
     */
    public static void bindEventSource(@NonNull View view, @NonNull Event payload, String pageKey) {
        UbtLocalSourceModel traceModel = getViewSource(view);

        // When a view trace config is found, its metaId replaces the payload's before any lookup
        // below uses it.
        ConfigModel.TrackEvent event = payload.findViewTraceConfig(null);
        if (event != null){//用配置中的metaId 获取不到则用原来的
            payload.parseViewTraceData(event);
            payload.metaId = event.metaId;
        }
        // View上没有Source时，若payload的metaId已配置则生成新的Source
        if(traceModel == null) {
            // With an unconfigured metaId the new model keeps empty ids and is not tagged, so the
            // fallbacks below fill the payload from the chain.
            traceModel = new UbtLocalSourceModel();
            if (ConfigDataModel.traceMetaIdMap.containsKey(payload.metaId)) {
                traceModel.ubtTraceId = getOrCreateTraceId(view, payload.metaId);
                traceModel.metaId = payload.metaId;
                traceModel.pageKey = getPageKey(view);
                traceModel.ubtPrevTraceId = findPrevTraceId(view);
                setViewSource(view, traceModel);
            }
        }

        // traceModel is non-null on both paths here. An empty own id falls back to
        // findPrevTraceId(view). An empty prev falls back to getPrevPrevTraceId, which resolves
        // the page from the top of the stack, not from the view.
        if(traceModel != null) {
            if(!TextUtils.isEmpty(traceModel.ubtTraceId)) {
                payload.ubtTraceId = traceModel.ubtTraceId;
            } else {
                payload.ubtTraceId = findPrevTraceId(view);
            }
            if(!TextUtils.isEmpty(traceModel.ubtPrevTraceId)) {
                payload.ubtPrevTraceId = traceModel.ubtPrevTraceId;
            } else {
                payload.ubtPrevTraceId = getPrevPrevTraceId();
            }
            // These writes change the model that may be tagged on the view, so the next event on
            // the same view starts from this metaId and the caller's pageKey.
            traceModel.metaId = payload.metaId;
            traceModel.pageKey = pageKey;
        }

        // The snapshot is taken before fillProps records this event, so the payload carries up to
        // three earlier sources, not its own.
        payload.addSources(buildSourceList());

        // pushSourceModel rejects metaId 0 or an empty trace id, so a model that only borrowed
        // fallback ids never enters the chain.
        pushSourceModel(view, traceModel);

        //轨迹数据存入
        fillProps(traceModel, payload.getProperties());
    }

    /**
     * 将配置的属性从properties存入traceModel，并加入Source列表
     * @param traceModel
     * @param properties
     * @return
     */
    private static boolean fillProps(UbtLocalSourceModel traceModel, @NonNull Map<String,String> properties){
        // Only metaIds with a resource config whose metaId matches are recorded. Example: attrs
        // [a,b] with properties {a:1,c:2} gives props {a:1}, since b is absent. The method returns
        // true whether or not anything was recorded.
        ResouceModel resouceModel = ConfigDataModel.gResoucesMap.get(traceModel.metaId);
        if (resouceModel!=null && resouceModel.metaId == traceModel.metaId){
            List<String> attrs = resouceModel.attrs;
            if (attrs != null && !attrs.isEmpty()){
                // props is replaced only when attrs is non-empty. Otherwise the model keeps any
                // props it already had, and addSource records those.
                traceModel.props = new HashMap<>(8);
                for (String attr:attrs){
                    String props = properties.get(attr);
                    if (props != null){
                        traceModel.props.put(attr,props);
                    }
                }
            }
            addSource(traceModel);
        }
        return true;
    }

    /**
     * Same flow as bindEventSource, but with no config lookup: payload.metaId is used as given,
     * the page key always comes from the view, and an empty own id falls back to getPrevTraceId,
     * which uses the top page key rather than the view's.
     */
    public static void bindUploadSource( View view, @NonNull UploadEvent payload ) {
        if(view == null) {
            return;
        }

        UbtLocalSourceModel traceModel = getViewSource(view);

        if(traceModel == null) {
            traceModel = new UbtLocalSourceModel();

            if (ConfigDataModel.traceMetaIdMap.containsKey(payload.metaId)) {
                traceModel.ubtTraceId = getOrCreateTraceId(view, payload.metaId);
                traceModel.metaId = payload.metaId;
                traceModel.pageKey = getPageKey(view);
                traceModel.ubtPrevTraceId = findPrevTraceId(view);
                setViewSource(view, traceModel);
            }
        }

        if(traceModel != null) {
            if(!TextUtils.isEmpty(traceModel.ubtTraceId)) {
                payload.ubtTraceId = traceModel.ubtTraceId;
            } else {
                payload.ubtTraceId = getPrevTraceId();
            }
            if(!TextUtils.isEmpty(traceModel.ubtPrevTraceId)) {
                payload.ubtPrevTraceId = traceModel.ubtPrevTraceId;
            } else {
                payload.ubtPrevTraceId = getPrevPrevTraceId();
            }
            traceModel.metaId = payload.metaId;
            traceModel.pageKey = getPageKey(view);
        }

        //轨迹数据存入
        payload.ubtSource = buildSourceList();

        pushSourceModel(view, traceModel);

        fillProps(traceModel,payload.props);
    }

    /**
     * 为没有View的上传事件生成新的ubtTraceId
     * @param payload 上传Event
     */
    public static void bindNewTrace(UploadEvent payload) {
        // A fresh UUID is created on every call and no page is set. The model is not cached or
        // pushed to pageModels; only sources may receive it through fillProps.
        UbtLocalSourceModel traceModel = new UbtLocalSourceModel();

        traceModel.ubtTraceId = generateTraceId();
        traceModel.ubtPrevTraceId = getPrevTraceId();
        traceModel.metaId = payload.metaId;
        traceModel.pageKey = null;

        payload.ubtTraceId = traceModel.ubtTraceId;
        payload.ubtPrevTraceId = traceModel.ubtPrevTraceId;

        //轨迹数据存入
        payload.ubtSource = buildSourceList();
        fillProps(traceModel,payload.props);
    }


    /**
     * Returns false on metaId 0 or an empty id. It returns true otherwise, including when the
     * entry is skipped as a repeat of the last one.
     */
    public static boolean pushSourceModel(View view, UbtLocalSourceModel traceModel) {
        if(traceModel.metaId == 0 || TextUtils.isEmpty(traceModel.ubtTraceId)) {
            return false;
        }

        if(!pageModels.isEmpty()) {
            // Only the last entry is compared, so a repeat separated by another entry is appended
            // again.
            UbtLocalSourceModel last = pageModels.get(pageModels.size() - 1);
            // An entry is appended when its metaId or its traceId differs from the last
            // entry. Matching both skips it. Entries are copies, so later edits to
            // traceModel do not reach this list.
            if (last.metaId != traceModel.metaId || !TextUtils.equals(last.ubtTraceId, traceModel.ubtTraceId)) {
                // 与最后一个页面模型不同时才加入
                pageModels.add(traceModel.copyModelForTraceId());
            }
        } else {
            pageModels.add(traceModel.copyModelForTraceId());
        }

        return true;
    }

    /**
     * The argument is compared against page keys. The loop has no break, so removeIndex ends at
     * the earliest match, and everything from there to the end is removed. Example: [A,B,A,C]
     * popping A leaves [], and popping B leaves [A].
     */
    public static synchronized void popPageKey(String ubtTraceId) {
        if(pageKeys.isEmpty()) {
            return;
        }

        int size = pageKeys.size();
        if(size == 0) {
            return;
        }

        int startIndex = size - 1;
        int removeIndex = -1;
        for (int i = startIndex; i >= 0 ; i--) {
            String pk = pageKeys.get(i);
            if(TextUtils.equals(pk, ubtTraceId)) {
                removeIndex = i;
            }
        }

        if(removeIndex != -1) {
            for (int i = startIndex; i >= removeIndex; i--) {
                pageKeys.remove(i);
            }
        }
    }

    public static boolean removePageModels(String pageKey) {
        if(TextUtils.isEmpty(pageKey)) {
            return false;
        }

        // Truncation, not a filter: see removeByPageKey.
        return removeByPageKey(pageModels, pageKey);
    }


    public static void releaseView(@NonNull View view) {
    }

    /**
     * The page is resolved from the view, or from the stack top when the walk finds none. The
     * chain entry before that page's first entry is returned. Example: chain [X(p1), Y(p2),
     * Z(p2)]; a view on p2 matches index 1 and gets X; a view on p3 matches nothing and gets Z,
     * the last entry.
     */
    public static String findPrevTraceId(View view) {
        String pageKey = getPageKey(view);
        if(TextUtils.isEmpty(pageKey) || pageModels.isEmpty()) {
            return null;
        }

        int currentIndex = -1;
        // 先找PageKey对应的，若找不到则取 size - 1
        int listSize = pageModels.size();
        for (int i = 0; i < listSize; i++) {
            UbtLocalSourceModel model = pageModels.get(i);
            if(TextUtils.equals(model.pageKey, pageKey)) {
                currentIndex = i;
                break;
            }
        }

        String prevTraceId = null;
        // Index 0 gives null: the page's first entry is also the chain's first, so nothing
        // precedes it.
        if(currentIndex > 0) {
            prevTraceId = pageModels.get(currentIndex - 1).ubtTraceId;
        } else if(currentIndex == -1) {
            prevTraceId = pageModels.get(pageModels.size() - 1).ubtTraceId;
        }

        return prevTraceId;
    }

    public static String getPrevTraceId() {
        if(pageModels.isEmpty()) {
            return null;
        }

        // A null view makes getPageKey skip the hierarchy walk and use the top of pageKeys.
        return findPrevTraceId(null);
    }


    /**
     * Always resolves the page from the stack top and looks two entries back. Example: chain
     * [X(p1), Y(p1), Z(p2)] with page p2 matches index 2 and gets X. An unmatched page with only
     * one entry gets null.
     */
    public static String getPrevPrevTraceId() {
        String prevTraceId = null;
        String pageKey = getPageKey(null);

        if(TextUtils.isEmpty(pageKey)||pageModels.isEmpty()){
            return null;
        }

        int currentIndex = -1;
        // 先找PageKey对应的，若找不到则取 size - 2
        int listSize = pageModels.size();
        for (int i = 0; i < listSize; i++) {
            UbtLocalSourceModel model = pageModels.get(i);
            if(TextUtils.equals(model.pageKey, pageKey)) {
                currentIndex = i;
                break;
            }
        }

        if(currentIndex > 1) {
            prevTraceId = pageModels.get(currentIndex - 2).ubtTraceId;
        } else if(currentIndex == -1 && pageModels.size()>= 2) {
            prevTraceId = pageModels.get(pageModels.size() - 2).ubtTraceId;
        }

        return prevTraceId;

    }


    /**
     * Ignores page keys and reads the chain's tail, as does getSecondLastTraceId.
     */
    public static String getLastTraceId() {
        if(pageModels.isEmpty()) {
            return null;
        }

        UbtLocalSourceModel lastModel = pageModels.get(pageModels.size() - 1);
        return lastModel.ubtTraceId;
    }


    public static String getSecondLastTraceId() {
        if(pageModels.size() < 2) {
            return null;
        }

        UbtLocalSourceModel lastModel = pageModels.get(pageModels.size() - 2);
        return lastModel.ubtTraceId;
    }


    /**
     * Records with metaId 0 are dropped. This list grows with every recorded event and shrinks
     * only through removePageSources.
     */
    public static boolean addSource(UbtLocalSourceModel traceModel) {
        if(traceModel.metaId == 0) {
            return false;
        }
        UbtLocalSourceModel copyModel =  traceModel.copyModel();
        sources.add(copyModel);
        return true;
    }

    /**
     * Cuts both the chain and the source records from the page's earliest entry onward.
     */
    public static boolean removePageSources(String pageKey) {
        if(TextUtils.isEmpty(pageKey)) {
            return false;
        }

        removePageModels(pageKey);
        return removeByPageKey(sources, pageKey);
    }


    /**
     * The loop has no break, so removeIndex ends at the earliest entry with the page key, and
     * every entry from there to the end is removed, whatever its page. Example: pages
     * [p1,p2,p3,p2] removing p2 leaves [p1]. A non-empty list returns true even when nothing
     * matched.
     */
    private static boolean removeByPageKey(List<UbtLocalSourceModel> list, String pageKey) {
        int size = list.size();
        if(size == 0) {
            return false;
        }

        int startIndex = size - 1;
        int removeIndex = -1;
        for (int i = startIndex; i >= 0 ; i--) {
            UbtLocalSourceModel model = list.get(i);
            if(TextUtils.equals(model.pageKey, pageKey)) {
                removeIndex = i;
            }
        }

        if(removeIndex != -1) {
            for (int i = startIndex; i >= removeIndex; i--) {
                list.remove(i);
            }
        }

        return true;
    }

    /**
     * Newest first, at most three. Example: sources s1..s5 give [s5,s4,s3]. Each props map is a
     * fresh HashMap, so the payload does not share maps with the stored records.
     */
    public static List<UbtSourceModel> buildSourceList() {
        List<UbtSourceModel> list = new ArrayList<>();
        if(sources.isEmpty()) {
            return list;
        }

        int localSize = sources.size();
        int forEachSize = 0;
        // 从后往前最多取3个
        for (int i = localSize - 1; i >= 0; i--) {
            UbtLocalSourceModel model = sources.get(i);
            UbtSourceModel realModel = new UbtSourceModel();
            realModel.metaId = model.metaId;
            realModel.props = new HashMap<>(8);
            if(model.props != null) {
                realModel.props.putAll(model.props);
            }
            list.add(realModel);

            forEachSize++;
            if(forEachSize >= 3) {
                break;
            }
        }

        return list;
    }


    ////// PageKey ///////
    public static synchronized String getPageKey(View view) {
        // Walks from the view up through its ViewGroup parents and keeps the first non-empty shown
        // page key. The view tagged with a pop class name is still consulted, since the check
        // comes before the flag is set, but its ancestors are not. A null view or a failed walk
        // falls back to the last pushed key, or null if the stack is empty.
        String pageKey = null;
        boolean isPop = false;
        View tmpView = view;
        ViewGroup group;
        while (tmpView != null) {
            group = null;
            if (tmpView.getParent() != null &&
                    tmpView.getParent() instanceof ViewGroup) {
                group = (ViewGroup) tmpView.getParent();
            }

            // 由子View向上查找，取第一个非空的pageKey，遇到弹窗后不再查找
            if (!isPop && TextUtils.isEmpty(pageKey)) {
                pageKey = AutoTraceHelper.getShownPageKey(tmpView);
            }

            if (!isPop && tmpView.getTag(R.id.trace_id_key_pop_class_name) != null) {
                isPop = true;
            }

            tmpView = group;

        }

        if(TextUtils.isEmpty(pageKey) && !pageKeys.isEmpty()) {
            pageKey = pageKeys.get(pageKeys.size() - 1);
        }

        return pageKey;
    }

    /**
     * Consecutive duplicates are ignored: [A] pushing A stays [A], while pushing B then A gives
     * [A,B,A].
     */
    private static void pushPageKey(String pageKey) {
        if(TextUtils.isEmpty(pageKey)) {
            return;
        }

        if(pageKeys.isEmpty()) {
            pageKeys.add(pageKey);
        } else {
            String lastKey = pageKeys.get(pageKeys.size() - 1);
            if(!TextUtils.equals(lastKey, pageKey)) {
                pageKeys.add(pageKey);
            }
        }
    }

    public static void bindPageKey(View view, String pageKey) {
        if(view == null) {
            return;
        }

        // The key is pushed first so getPrevTraceId resolves against the new page. A page with no
        // chain entry yet gets the chain's last id, which is the step that led here.
        pushPageKey(pageKey);
        String ubtTraceId = getPrevTraceId();
        if(TextUtils.isEmpty(ubtTraceId)) {
            return;
        }

        // The ids and a snapshot of recent sources are stored on the view, and bindViewResource
        // later copies them into events fired from it.
        ViewResourceModel model = new ViewResourceModel();
        model.ubtTraceId = ubtTraceId;
        model.ubtPrevTraceId = getPrevPrevTraceId();
        model.ubtSource = buildSourceList();
        AutoTraceHelper.setViewResourceModel(view, model);

    }

    /**
     * 用View上绑定的ViewResourceModel填充事件的traceId和Source。
     */
    public static void bindViewResource(View view, @NonNull Event payload) {
        if(view == null || payload == null) {
            return;
        }

        ViewResourceModel viewResourceModel = AutoTraceHelper.getViewResourceModel(view);

        if(viewResourceModel == null) {
            return;
        }

        // Both ids are copied even if null. Sources are added only when the stored list is
        // non-empty.
        payload.ubtTraceId = viewResourceModel.ubtTraceId;
        payload.ubtPrevTraceId = viewResourceModel.ubtPrevTraceId;
        if(viewResourceModel.ubtSource != null && !viewResourceModel.ubtSource.isEmpty()) {
            payload.addSources(viewResourceModel.ubtSource);
        }

    }


    /**
     * Lookup order: the cached id for this page and metaId, then the id set on the view through
     * AutoTraceHelper, then a new UUID. The last two are cached, so later calls with the same page
     * and metaId reuse them. Without a page key nothing is cached, so each call on a view without
     * its own id produces a new UUID.
     */
    public static String getOrCreateTraceId(@NonNull View view, int metaId) {
        TraceIdHolder holder = getTraceHolder(view, metaId);
        String ubtTraceId = holder != null && !TextUtils.isEmpty(holder.traceId) ? holder.traceId : null;


        if (TextUtils.isEmpty(ubtTraceId) && view != null && (holder == null || TextUtils.isEmpty(holder.traceId))) {
            ubtTraceId = AutoTraceHelper.getViewUbtTraceId(view);
            if(!TextUtils.isEmpty(ubtTraceId)) {
                putViewTrace(view, metaId, ubtTraceId);
            }
        }

        if(TextUtils.isEmpty(ubtTraceId)) {
            ubtTraceId = generateTraceId();
            if(!TextUtils.isEmpty(ubtTraceId)) {
                putViewTrace(view, metaId, ubtTraceId);
            }
        }

        return ubtTraceId;
    }

    /**
     * 按View所在页面和metaId查找缓存的TraceId
     * @param view
     * @param metaId
     * @return
     */
    private static TraceIdHolder getTraceHolder(@NonNull View view, int metaId) {
        // Returns null when no page key resolves, which sends getOrCreateTraceId to its fallbacks.
        String pageKey = getPageKey(view);

        TraceIdHolder holder = null;
        if(TextUtils.isEmpty(pageKey)) {
            return holder;
        }

        Map<Integer, TraceIdHolder> ids;

        ids = viewTraceIds.get(pageKey);
        if(ids != null) {
            holder = ids.get(metaId);
        }

        return holder;
    }

    /**
     * 按View所在页面和metaId缓存ubtTraceId
     * @param view
     * @param metaId
     * @param ubtTraceId
     */
    private synchronized static void putViewTrace(View view, int metaId, String ubtTraceId) {
        // Overwrites any holder already stored for this metaId. It is synchronized so that two
        // callers cannot each create the inner map for the same page and have one of them lost.
        String pageKey = getPageKey(view);
        if(TextUtils.isEmpty(pageKey)) {
            return;
        }
        Map<Integer, TraceIdHolder> ids;

        ids = viewTraceIds.get(pageKey);
        if(ids == null) {
            ids = new ConcurrentHashMap<>();
            viewTraceIds.put(pageKey, ids);
        }

        ids.put(metaId, new TraceIdHolder(ubtTraceId));
    }

}
