/*
 * Keeps the client's A/B test plans in memory, in a file and in shared preferences, and refreshes
 * them from the server. loadConfigAsync or forceLoadConfigAsync post loadPlans to the ConfigCenter
 * update executor. loadPlans fills an empty in-memory list from disk, then sends either a signed
 * diff request (fetchPlans) or a full sync (fetchSyncPlans). Responses arrive on a background
 * dispatcher and pass through applyAbData or applySyncData, which merge or replace plans under the
 * instance lock, rebuild the payload cache, save bucket ids, persist the list and call
 * notifyReady. getPayloadValue and findPlanByPayload read the result; setParamProvider must come
 * first, since refresh and loadConfigAsync do nothing without it.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.api.Signer;
import com.ximalaya.ting.android.configurecenter.api.Timestamped;
import com.ximalaya.ting.android.configurecenter.model.AbData;
import com.ximalaya.ting.android.configurecenter.model.Plan;
import com.ximalaya.ting.httpclient.Dispatchers;
import com.ximalaya.ting.httpclient.HttpManager;
import com.ximalaya.ting.httpclient.ResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Implements Timestamped by reporting lastSyncTime, which the diff and full-sync callbacks stamp
 * whatever the outcome.
 */
public class AbTestSyncManager implements Timestamped {
    private static final String KEY_FP_DATA = "fp_data";
    private static final String KEY_SAVED_BUCKET_IDS = "save_abtest_bucketids";
    private static final String KEY_MULEHORSE_BUCKET_IDS = "x_mulehorse_bucketIds";
    private static final String KEY_ABTEST_PLANS = "abtest_plans";
    private static final String KEY_MAX_PLAN_ID = "max_plan_id";
    /**
     * getFpData drops stored values longer than this; refresh writes at most 103 characters ("fp="
     * plus 100).
     */
    private static final int MAX_FP_DATA_LENGTH = 120;
    /**
     * Cap for both stored bucket-id strings; a longer value is deleted when read.
     */
    private static final int MAX_BUCKET_IDS_LENGTH = 1024;
    private Signer paramProvider;
    /**
     * Union of every plan's action.payload map, keyed as category&key; when two plans share a key,
     * the later plan in list order wins because putAll overwrites.
     */
    private ConcurrentHashMap<String, String> payloadCache = new ConcurrentHashMap<>(20);
    /**
     * Null until the first load; replaced or mutated under this object's lock in loadPlans, the
     * apply methods and buildBucketIds.
     */
    private List<Plan> plans;
    private ConfigCenter.ReadyNotifier resultListener;
    /**
     * Shared with ConfigCenter: lowered when a full sync starts, raised by notifyReady.
     */
    private AtomicBoolean readyFlag;
    private long lastSyncTime;

    AbTestSyncManager(ConfigCenter.ReadyNotifier resultListener, AtomicBoolean readyFlag) {
        this.resultListener = resultListener;
        this.readyFlag = readyFlag;
    }

    public void setParamProvider(Signer paramProvider) {
        this.paramProvider = paramProvider;
    }

    /**
     * Posts the provider's body params and headers to the features URL. On ret 0 it keeps the data
     * field only if it is at most 100 characters and a local signature over the single "data"
     * parameter equals the server's. It then stores the value as "fp=<data>"; every failure is
     * swallowed and readiness is never touched.
     */
    public void refresh(final Context context) {
        if (paramProvider == null)
            return;
        Map<String, String> headers = paramProvider.getHeaders();
        Map<String, String> bodyParams = paramProvider.getBodyParams();
        HttpManager.getInstance()
                .newRequest(UrlBuilder.getFacemaskFeaturesUrl())
                .params(bodyParams)
                .headers(headers)
                .callbackOn(Dispatchers.background())
                .post(new ResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Object response) {
                        try {
                            // A non-String response throws here and ends in the empty catch.
                            JSONObject serverRet = new JSONObject((String)response);
                            int ret = serverRet.getInt("ret");
                            if (ret != 0) {
                                return;
                            }
                            String encodedData = serverRet.getString("data");
                            // 长度过长认为是无效数据
                            if (encodedData.length() > 100) {
                                return;
                            }
                            String serverSign = serverRet.getString("signature");
                            Map<String,String> validParams = new HashMap<>();
                            validParams.put("data", encodedData);
                            String localSign = paramProvider.sign(validParams);
                            if (localSign.equals(serverSign)) {
                                String fpData = "fp="+encodedData;
                                ConfigStorage.putString(context, KEY_FP_DATA, fpData);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    protected void onResponse(int statusCode, Object body) {
                    }

                    @Override
                    protected void onError(Exception exception) {
                    }
                });
    }

    /**
     * Runs loadPlans off the caller's thread and ends with the diff request.
     */
    public void loadConfigAsync(final Context context) {
        if (paramProvider == null)
            return;
        ConfigCenter.getInstance().postToUpdateExecutor(new Runnable() {
            @Override
            public void run() {
                loadPlans(context, false);
            }
        });
    }

    /**
     * Like loadConfigAsync but ends with a full sync, and it does not check for a provider.
     */
    public void forceLoadConfigAsync(final Context context) {
        ConfigCenter.getInstance().postToUpdateExecutor(new Runnable() {
            @Override
            public void run() {
                loadPlans(context, true);
            }
        });
    }

    /**
     * 内存中没有实验数据时先读取本地缓存，然后从服务端拉取
     */
    private void loadPlans(final Context context, boolean isForce) {
        // 首次初始化，读取本地缓存
        List<Plan> plans = null;
        // Disk is read only while memory is empty, so later calls go straight to the network. The
        // file comes first; the legacy preference key is the fallback and is removed once read, so
        // its content lives in memory until persistPlans writes the file.
        if (this.plans == null || this.plans.size() == 0) {
            String oldStoreFileContent = null;
            oldStoreFileContent = ConfigStorage.readFile(ConfigStorage.ABTEST_FILE);
            if (oldStoreFileContent == null) {
                oldStoreFileContent = ConfigStorage.getString(context, KEY_ABTEST_PLANS);
                if (!TextUtils.isEmpty(oldStoreFileContent)) {
                    ConfigStorage.removeKey(context, KEY_ABTEST_PLANS);
                }
            }
            // Restores the highest known plan id, which fetchPlans sends as clientId; it is 0 when
            // never stored.
            Plan.MAX_ID = ConfigStorage.getLong(context, KEY_MAX_PLAN_ID);
            if (!TextUtils.isEmpty(oldStoreFileContent)) {
                try {
                    // A parse failure leaves plans null and is ignored.
                    plans = new Gson().fromJson(oldStoreFileContent, new TypeToken<ArrayList<Plan>>(){}.getType());
                } catch (Exception e) { }
            }
        }
        // If nothing was parsed, memory keeps its current list; the clear-and-delete branch runs
        // only when that list exists but is empty.
        synchronized (this) {
            if (plans == null) {
                if (this.plans != null && this.plans.size() == 0) {
                    this.plans.clear();
                    // 没有读到本地缓存，清空内存中的实验并删除本地数据
                    clearStoredData(context);
                }
            } else {
                this.plans = plans;
            }
            updatePayloadCache();
        }
        // 再网络拉取最新配置，如果有的话
        if (isForce) {
            // isForce chooses the full sync over the diff.
            fetchSyncPlans(context);
        } else {
            fetchPlans(context);
        }
    }

    /**
     * Rebuilds payloadCache from plans in list order; a payload whose putAll throws is logged and
     * skipped, and the rest still load. The caller must hold the lock.
     */
    private void updatePayloadCache() {
        // With no plans the cache keeps its old entries rather than being cleared.
        if (this.plans == null || this.plans.size() <= 0) {
            return;
        }
        // 调用方在synchronized块内调用
        payloadCache.clear();
        for( Plan p : plans) {
            if (p.action != null && p.action.payload != null) {
                try {
                    payloadCache.putAll(p.action.payload);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /* 请求全量 */
    private void fetchSyncPlans(final Context context) {
        // 生成签名串
        // 用query参数和body参数一起签名
        Map<String,String> serverParam = paramProvider.getBodyParams();
        // Query and body params are merged for signing, and a body value overwrites a query value
        // with the same key. Only the body params plus the signature go to the sync URL builder.
        Map<String,String> realSignParamMap = paramProvider.getQueryParams();
        realSignParamMap.putAll(serverParam);
        String sign = paramProvider.sign(realSignParamMap);
        serverParam.put("signature", sign);
        Map<String, String> headers = paramProvider.getHeaders();
        // Readiness drops before the request and is raised again only by notifyReady after a
        // response is applied.
        if (readyFlag != null) {
            readyFlag.set(false);
        }
        HttpManager.getInstance()
                .newRequest(UrlBuilder.getAbTestSyncUrl(serverParam))
                .headers(headers)
                .callbackOn(Dispatchers.background())
                .get(new ResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Object response) {
                        // Every callback stamps lastSyncTime, so getLastUpdated reports the last
                        // attempt, successful or not.
                        lastSyncTime = System.currentTimeMillis();
                        if (!(response instanceof String)) {
                            return;
                        }
                        applySyncData(context, (String)response);
                    }

                    @Override
                    protected void onResponse(int statusCode, Object body) {
                        // A non-success response reports readiness false without going through
                        // notifyReady, so this path does not set readyFlag back to true.
                        lastSyncTime = System.currentTimeMillis();
                        if (resultListener != null) {
                            resultListener.markReady(false, readyFlag);
                        }
                    }

                    @Override
                    protected void onError(Exception exception) {
                        lastSyncTime = System.currentTimeMillis();
                        if (resultListener != null)
                            resultListener.markReady(false, readyFlag);
                    }
                });
    }

    /**
     * Diff request: adds a millisecond timestamp and the highest stored plan id as clientId to the
     * body, signs body plus query params, and posts the body with the signature. Unlike the full
     * sync, it does not lower readyFlag first.
     */
    private void fetchPlans(final Context context) {
        Map<String,String> serverParam = paramProvider.getBodyParams();
        serverParam.put("ts", "" + System.currentTimeMillis());
        serverParam.put("clientId", "" + Plan.MAX_ID);
        Map<String,String> realSignParamMap = paramProvider.getQueryParams();
        realSignParamMap.putAll(serverParam);
        String sign = paramProvider.sign(realSignParamMap);
        serverParam.put("signature", sign);
        Map<String, String> headers = paramProvider.getHeaders();
        HttpManager.getInstance()
                .newRequest(UrlBuilder.getAbTestDiffUrl())
                .headers(headers)
                .params(serverParam)
                .callbackOn(Dispatchers.background())
                .post(new ResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Object response) {
                        lastSyncTime = System.currentTimeMillis();
                        if (!(response instanceof String)) {
                            return;
                        }
                        applyAbData(context, (String)response);
                    }

                    @Override
                    protected void onResponse(int statusCode, Object body) {
                        lastSyncTime = System.currentTimeMillis();
                        if (resultListener != null) {
                            resultListener.markReady(false, readyFlag);
                        }
                    }

                    @Override
                    protected void onError(Exception exception) {
                        lastSyncTime = System.currentTimeMillis();
                        if (resultListener != null)
                            resultListener.markReady(false, readyFlag);
                    }
                });
    }

    /**
     * With no plans in memory it takes the executor path so the disk cache loads first; otherwise
     * it sends the full sync directly from the caller's thread.
     */
    void resyncPlans(Context context) {
        if (plans == null || plans.size() == 0) {
            forceLoadConfigAsync(context);
            return;
        }
        fetchSyncPlans(context);
    }


    /**
     * A full sync replaces the list wholesale. A null response, or parseAbSyncData returning null,
     * keeps the current plans but still calls notifyReady.
     */
    private void applySyncData(Context context, String response) {
        if (response == null) {
            notifyReady();
            return ;
        }
        final List<Plan> newPlans = AbData.parseAbSyncData(response, paramProvider);
        if (newPlans == null) {
            notifyReady();
            return;
        }

        synchronized (this) {
            plans = newPlans;
            updatePayloadCache();
        }
        // buildBucketIds also removes plans that are off, so it must run before persistPlans to
        // keep them out of the file.
        saveBucketIds(context, buildBucketIds());
        persistPlans(context);
        notifyReady();
    }

    private void applyAbData(Context context, String response) {
        // 解析得到plan list变更
        if (response == null) {
            notifyReady();
            return ;
        }
        List<Plan> newPlans = AbData.parseAbData(response, paramProvider);
        if (newPlans == null) {
            notifyReady();
            return;
        }

        synchronized (this) {
            // With an empty list the diff is taken as is, including plans that are off;
            // buildBucketIds removes those afterwards.
            if (plans == null || plans.size() == 0) {
                plans = new ArrayList<>();
                plans.addAll(newPlans);
            } else {
                List<Plan> tmp = new ArrayList<>();
                for (Plan np : newPlans) {
                    boolean updated = false;
                    for (Plan nowp : plans) {
                        if (np.name.equals(nowp.name)) {
                            boolean shouldUpdate = false;
                            // A plan with the same name is updated in place when it turns on,
                            // turns off, or stays on with a new bucketId. Example: current on with
                            // bucket 3 and new on with bucket 5 updates; new on with bucket 3
                            // changes nothing, but the plan still counts as matched.
                            if ((np.isOn() && !nowp.isOn())
                                    ||(np.isOn() && nowp.isOn() && np.bucketId != nowp.bucketId)
                                    ||(!np.isOn() && nowp.isOn())) {
                                shouldUpdate = true;
                            }
                            if (shouldUpdate) {
                                nowp.update(np);
                            }
                            updated = true;
                        }
                    }
                    // Unmatched new plans are appended only if they are on, so off entries for
                    // unknown names are dropped.
                    if (!updated && np.isOn()) {
                        tmp.add(np);
                    }
                }
                if (tmp.size() > 0) {
                    plans.addAll(tmp);
                }
            }
        }
        // Bucket ids are rebuilt before the cache so that off plans removed there also leave
        // payloadCache.
        saveBucketIds(context, buildBucketIds());
        synchronized (this) {
            updatePayloadCache();
        }
        persistPlans(context);
        notifyReady();
    }

    /**
     * Removes each plan that is off and joins the distinct bucket ids of on plans that do not
     * ignore the cookie, at most 120 of them. Returns null when plans is null and "" when nothing
     * qualifies. Example: tail-first buckets 7, 7, 9 give "7,9".
     */
    private synchronized String buildBucketIds() {
        if (plans == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        final int MAX_IDS = 120;
        // Iterating backwards keeps remove(i) from shifting plans not yet visited.
        for (int i = plans.size() - 1, index = 0; i >= 0; i--) {
            Plan p = plans.get(i);
            if (!p.isOn()) {
                plans.remove(i);
                continue;
            }
            // Prefixing "," makes the test match whole ids: ",7," is not found in ",17,". index
            // grows only for new ids, so duplicates don't use up the cap.
            if (!p.ignoreCookie() && !("," + sb).contains("," + p.bucketId + ",") && (++index) <= MAX_IDS) {
                sb.append(p.bucketId);
                sb.append(",");
            }
        }
        // Strips the trailing comma: "7,9," becomes "7,9".
        if (sb.length() > 1) {
            return sb.substring(0, sb.length() -1 );
        } else {
            return sb.toString();
        }
    }

    /**
     * Stores the ids URL-encoded as a cookie-style pair, so "7,9" becomes
     * x-abtest-bucketIds=7%2C9; empty input stores null, which removes the entry.
     */
    private synchronized void saveBucketIds(Context context, String bucketIds) {
        if (TextUtils.isEmpty(bucketIds)) {
            ConfigStorage.putString(context, KEY_SAVED_BUCKET_IDS, null);
        } else {
            String bkid = "";
            try {
                bkid = URLEncoder.encode(bucketIds, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            ConfigStorage.putString(context, KEY_SAVED_BUCKET_IDS, "x-abtest-bucketIds" + "=" + bkid);
        }
    }

    /**
     * Recomputes MAX_ID from the list, writes the JSON file, then stores MAX_ID for loadPlans to
     * restore. An empty list serializes to "[]" and still overwrites the file.
     */
    private synchronized void persistPlans(Context context) {
        if (plans == null) {
            return;
        }
        Plan.MAX_ID = maxPlanId();
        ConfigStorage.writeFile(ConfigStorage.ABTEST_FILE, new Gson().toJson(plans));
        ConfigStorage.putLong(context, KEY_MAX_PLAN_ID, Plan.MAX_ID);
    }

    /**
     * Largest plan id, or 0 when there are no plans or all ids are 0 or negative.
     */
    private int maxPlanId() {
        int max = 0;
        if (this.plans != null && this.plans.size() > 0) {
            for (Plan p : this.plans) {
                if (p.id > max) {
                    max = p.id;
                }
            }
        }
        return max;
    }

    /**
     * Builds the key from the trimmed category and key joined by '&', so (" home ", "tab") gives
     * "home&tab". A non-empty cache is read without the lock; an empty cache falls back to
     * scanning the plans under the lock and returns the first match in list order.
     */
    @Nullable
    String getPayloadValue(String category, String key) throws Exception {
        if (category == null || key == null || plans == null || plans.size() <= 0) {
            return null;
        }
        String realKey = category.trim() + "&" + key.trim();
        if (payloadCache.size() > 0) {
            return payloadCache.get(realKey);
        } else {
            synchronized (this) {
                for (Plan p : plans) {
                    if (p.action != null && p.action.payload != null) {
                        String value = p.action.payload.get(realKey);
                        if (value != null) {
                            return value;
                        }
                    }
                }
                return null;
            }
        }
    }

    /**
     * Returns the first plan in list order whose payload has a non-null value for the same trimmed
     * category&key.
     */
    @Nullable
    synchronized Plan findPlanByPayload(String category, String key) throws Exception {
        if (category == null || key == null || plans == null || plans.size() <= 0) {
            return null;
        }
        String realKey = category.trim() + "&" + key.trim();
        for (Plan p : plans) {
            if (p.action != null && p.action.payload != null && p.action.payload.get(realKey) != null) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns the stored cookie pair, or "" when it is absent; an oversized value is deleted and
     * reported as null.
     */
    String getSavedBucketIds(Context context) {
        String value = ConfigStorage.getString(context, KEY_SAVED_BUCKET_IDS);
        if (value != null && value.length() > MAX_BUCKET_IDS_LENGTH) {
            ConfigStorage.removeKey(context, KEY_SAVED_BUCKET_IDS);
            return null;
        }
        return value;
    }

    /**
     * This class only reads and clears this key, with the same length rule as getSavedBucketIds.
     */
    String getMulehorseBucketIds(Context context) {
        String value = ConfigStorage.getString(context, KEY_MULEHORSE_BUCKET_IDS);
        if (value != null && value.length() > MAX_BUCKET_IDS_LENGTH) {
            ConfigStorage.removeKey(context, KEY_MULEHORSE_BUCKET_IDS);
            return null;
        }
        return value;
    }

    /**
     * Same rule as above, with the tighter MAX_FP_DATA_LENGTH.
     */
    String getFpData(Context context) {
        String value = ConfigStorage.getString(context, KEY_FP_DATA);
        if (value != null && value.length() > MAX_FP_DATA_LENGTH) {
            ConfigStorage.removeKey(context, KEY_FP_DATA);
            return null;
        }
        return value;
    }

    /**
     * Deletes the plan file and every preference key this class uses except the legacy plan key,
     * which loadPlans removes itself. The in-memory plans and Plan.MAX_ID are left unchanged.
     */
    void clearStoredData(Context context) {
        ConfigStorage.deleteFile(ConfigStorage.ABTEST_FILE);
        ConfigStorage.removeKey(context, KEY_SAVED_BUCKET_IDS);
        ConfigStorage.removeKey(context, KEY_MAX_PLAN_ID);
        ConfigStorage.removeKey(context, KEY_MULEHORSE_BUCKET_IDS);
        ConfigStorage.removeKey(context, KEY_FP_DATA);
    }

    /**
     * The only place readyFlag is set to true; the listener is told the load succeeded.
     */
    private void notifyReady() {
        if (readyFlag != null) {
            readyFlag.set(true);
        }
        if (resultListener != null) {
            resultListener.markReady(true, readyFlag);
        }
    }

    @Override
    public long getLastUpdated() {
        return lastSyncTime;
    }
}
