/*
 * Carries one trace event to upload: identifiers, client time, session and sequence numbers, a
 * property map and optional extras. Most setters assign directly. The props helpers and the ubt
 * setters ignore empty input, so callers can pass optional values without checking them.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

public class UploadEvent extends BaseModel{
    public static final String MANUAL_TRACE_SERVICE_ID = "manualTrace";//手动上报的serviceId
    public int dataId;
    public String serviceId;
    public long clientTime;
    public long sessionId; //会话id
    public long seq;
    public Map<String, String> props;
    public List<ConfigModel.GRes> gres; //可额外添加的参数
    public boolean isManual;
    public int metaId;
    public String ubtTraceId;
    public String ubtPrevTraceId;
    public String bundle;
    public String bundleVersion;
    public int cid;

    public List<UbtSourceModel> ubtSource;
    public List<PropsM> propsM;
    /**
     * Runtime flag that serializers honouring the transient modifier, such as Gson, leave out of
     * the output.
     */
    public transient boolean uploadAtOnce;

    public int matchType = 0;
    public String oriViewId;
    public int mt;
    public String key;

    /**
     * props and gres are stored as given, so later addProps and removeProps calls change the
     * caller's own map.
     */
    public UploadEvent(String serviceId, long clientTime, int dataId, int metaId, Map<String, String> props, boolean isManual, long sessionId, List<ConfigModel.GRes> gres, long seq, int cid) {
        this.serviceId = serviceId;
        this.clientTime = clientTime;
        this.dataId = dataId;
        this.metaId = metaId;
        this.props = props;
        this.isManual = isManual;
        this.sessionId = sessionId;
        this.gres = gres;
        this.seq = seq;
        this.cid = cid;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }

    /**
     * Does nothing when props is null or the key or value is empty, so props must first be set, in
     * the constructor or through setProps.
     */
    public void addProps(String key,String value){
        if (props == null){
            return;
        }
        if (TextUtils.isEmpty(key)||TextUtils.isEmpty(value)){
            return;
        }
        props.put(key, value);
    }
    /**
     * Same guards as addProps: a null map or an empty key is ignored.
     */
    public void removeProps(String key){
        if (props == null){
            return;
        }
        if (TextUtils.isEmpty(key)){
            return;
        }
        props.remove(key);
    }

    /**
     * Unlike addProps, no emptiness check is made; only a null map skips the write.
     */
    public void setExploreType(@NonNull String exploreType){
        if (props!=null){
            props.put("exploreType", exploreType);
        }
    }

    /**
     * A null or empty list leaves any earlier ubtSource in place.
     */
    public void setUbtSource(List<UbtSourceModel> ubtSource) {
        if (ubtSource == null||ubtSource.isEmpty()) {
            return;
        }
        this.ubtSource = ubtSource;
    }

    /**
     * An empty trace id changes nothing. Otherwise the previous id is stored only when it differs:
     * ("t2","t1") sets both, while ("t1","t1") sets ubtTraceId and leaves ubtPrevTraceId as it
     * was.
     */
    public void setUbtTraceId(String ubtTraceId, String ubtPrevTraceId) {
        if (TextUtils.isEmpty(ubtTraceId)) {
            return;
        }
        this.ubtTraceId = ubtTraceId;
        if (!TextUtils.equals(ubtTraceId, ubtPrevTraceId)) {
            this.ubtPrevTraceId = ubtPrevTraceId;
        }
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setBundleVersion(String bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public void setMetaId(int metaId) {
        this.metaId = metaId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getDataId() {
        return dataId;
    }

    public boolean isManual() {
        return isManual;
    }

    public void setUploadAtOnce(boolean uploadAtOnce) {
        this.uploadAtOnce = uploadAtOnce;
    }

    public boolean isUploadAtOnce() {
        return uploadAtOnce;
    }

    /**
     * Pairs a trace id with its property map.
     */
    public static class PropsM {
        public PropsM( String ubtTraceId, Map<String, String> props) {
            this.ubtTraceId = ubtTraceId;
            this.props = props;
        }

        public String ubtTraceId;
        public Map<String, String> props;
    }
}
