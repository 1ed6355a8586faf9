/*
 * Decides whether an IP address resolved for a domain is usable by asking remote check endpoints,
 * and remembers each verdict in memory and in SharedPreferences. restoreCache loads earlier
 * persisted verdicts into cachedModels. checkIp first answers from those maps and otherwise
 * queries the configured primary URLs in turn, storing each parsed verdict and rewriting the
 * persisted JSON. Backup URLs are tried only when some primary reply parsed to an empty or
 * unreadable map. Negative verdicts are posted to the report URL when reportEnabled is set, and
 * the single shared instance holds all of this state.
 */
package com.ximalaya.util.dnscache.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.util.dnscache.DnsCacheConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class CheckIpUtil {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    private static volatile CheckIpUtil instance;
    /**
     * Verdicts keyed by IP, both restored from disk and fetched now; the whole map is serialized
     * under "dnscache_checked_ip" after every new verdict.
     */
    private ConcurrentHashMap<String, CheckModel> cachedModels = new ConcurrentHashMap<>();
    /**
     * Holds only verdicts fetched during this process run, so a negative verdict from an earlier
     * run can be re-checked instead of trusted.
     */
    private ConcurrentHashMap<String, CheckModel> memoryModels = new ConcurrentHashMap<>();
    /**
     * When true, each non-"true" verdict from an endpoint is posted as a report event.
     */
    public  boolean reportEnabled = false;
    public void restoreCache(String cache) {

        // Empty or null input keeps the current map. The map is replaced, not merged, so verdicts
        // stored before this call are dropped.
        if (TextUtils.isEmpty(cache)) {

            return;
        }
        try {

            Gson gson = new Gson();
            // If parsing throws, the assignment never happens and the previous map stays in place.
            cachedModels = gson.fromJson(cache, new TypeToken<ConcurrentHashMap<String, CheckModel>>(){}.getType());
            // 验证内存中的数据
            for (Map.Entry<String, CheckModel> model: cachedModels.entrySet()) {

                // Drops null values so later lookups only meet real models; removing during
                // iteration is permitted by ConcurrentHashMap's iterator.
                if (model.getValue() == null || !(model.getValue() instanceof CheckModel)) {

                    cachedModels.remove(model.getKey());
                }
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    private CheckIpUtil() {}

    public static CheckIpUtil getInstance() {

        if (instance == null) {

            synchronized (CheckIpUtil.class) {

                if (instance == null) {

                    instance = new CheckIpUtil();
                }
            }
        }

        return instance;
    }

    /**
     * 是否被实际检测过
     */
    public boolean isRealChecked(String ip) {

        if (TextUtils.isEmpty(ip)) {

            return false;
        }
        // Reads only cachedModels, so it reflects restored and freshly fetched verdicts alike; a
        // null or any value other than "true" in any case gives false.
        Object m = cachedModels.get(ip);
        if (m != null && m instanceof CheckModel &&
                "true".equalsIgnoreCase(((CheckModel)m).realCheck)) {

            return true;
        }
        return false;
    }

    /**
     * 检查IP是否有效（无效返回false）
     * @param ip 需检查的IP
     * @param domain 被检测IP的域名
     * @param optType 网络运营商的名字
     */
    public synchronized boolean checkIp(String ip, String domain, String optType) {

        // The method is synchronized, so concurrent callers run one at a time and a later caller
        // for the same IP can be answered from the maps just filled.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(domain))
        {
            return false;
        }
        try {

            // 首先需要从内存中看它有没有缓存
            Object m = cachedModels.get(ip);
            if (m != null && m instanceof CheckModel) {

                // A cached "true", persisted or fresh, is trusted without any request.
                if ("true".equalsIgnoreCase(((CheckModel)m).check)) {

                    return true;
                }
                else {

                    // 查看本次运行中的检测结果，已有结论则直接返回
                    m = memoryModels.get(ip);
                    // A cached non-true verdict is only returned if this run produced a definite
                    // "true" or "false"; otherwise the IP is checked again over the network.
                    if (m != null) {
                        CheckModel checkModel = (CheckModel)m;
                        if ("false".equalsIgnoreCase(checkModel.check)) {

                            return false;
                        }
                        else if ("true".equalsIgnoreCase(checkModel.check)) {

                            return true;
                        }
                    }
                }
            }

            // 请求参数
            Map<String, String> params = new HashMap<>();
            params.put("ip", ip);
            params.put("domain", domain);

            Map<String, String> headerParams = new HashMap<>();
            // The operator name travels as a request header, not as a query parameter.
            headerParams.put("provider", optType);

            // Set only when a primary endpoint answered successfully but its body parsed to a null
            // or empty map; failed or empty HTTP replies do not trigger the backups.
            boolean needTryLocal = false;
            // 使用所有检测接口对当前IP进行检测
            for (String url: DnsCacheConfig.getInstance().getCheckIpUrls()) {

                try {

                    // For example, with primary URLs A and B: A returns {"check":"false"}, which
                    // is stored, optionally reported, and the loop moves on; B returns
                    // {"check":"true"}, which overwrites the entry and makes the method return
                    // true.
                    Response response = HttpRequester.getInstance().request(url, params, headerParams);
                    if (response == null) {

                        continue;
                    }
                    // Unsuccessful responses are closed before moving to the next URL.
                    if (!response.isSuccessful()) {

                        response.close();
                        continue;
                    }

                    ResponseBody body = response.body();
                    if (body == null) {

                        continue;
                    }

                    String bStr = body.string();
                    if (TextUtils.isEmpty(bStr)) {

                        continue;
                    }

                    Gson gson = new Gson();
                    Map<String,String> jsonMap = null;
                    try {
                        jsonMap = gson.fromJson(bStr, new TypeToken<HashMap<String,String>>(){}.getType());
                    }
                    catch (Exception e) {

                        e.printStackTrace();
                    }
                    // An empty JSON object such as {} also counts as unusable here.
                    if (jsonMap == null || jsonMap.size() == 0) {

                        needTryLocal = true;
                        continue;
                    }

                    String check = jsonMap.get("check");
                    String realCheck = jsonMap.get("realCheck");

                    // 保存内存缓存
                    CheckModel model = new CheckModel();
                    model.ip = ip;
                    model.check = check;
                    model.realCheck = realCheck;
                    // The same model goes into both maps, so a later call within this run can
                    // return this verdict from memoryModels.
                    cachedModels.put(ip, model);
                    memoryModels.put(ip, model);

                    // 保存磁盘缓存
                    DnsCacheConfig.getInstance().getSharedPreferences().edit().putString("dnscache_checked_ip",
                            new Gson().toJson(cachedModels)).apply();

                    // Comparison ignores case and a missing "check" key gives null, so anything
                    // but "true" continues to the next URL.
                    if ("true".equalsIgnoreCase(check)) {

                        return true;
                    }

                    // 上报一个无效IP
                    if (reportEnabled) {
                        List<ReportEvent> events = new ArrayList<>();
                        Map<String, String> params1 = new HashMap<>();
                        params1.put("type", "httpdns_check_ip");
                        params1.put("domain", domain);
                        params1.put("fail_ip", ip);
                        params1.put("check_ts", "" + System.currentTimeMillis());
                        params1.put("provider", optType);

                        ReportEvent event = new ReportEvent();
                        event.params = params1;
                        event.timestamp = System.currentTimeMillis();
                        event.type = "NETWORKINFO";
                        events.add(event);

                        // A batch of one event; its timestamp is taken at batch creation, separate
                        // from the event's own.
                        String cfg = gson.toJson(ReportBatch.fromList(events));
                        HttpRequester.getInstance().postJson(DnsCacheConfig.getInstance().getReportUrl(), cfg);
                    }
                } catch (Exception e) {

                    // Any failure for one URL is printed and the loop goes on with the next URL.
                    e.printStackTrace();
                }
            }
            // 尝试使用备用接口
            if (needTryLocal)
            {
                // A single try wraps the whole loop, so an exception here ends all remaining
                // backup attempts.
                try {

                    // 使用所有备用检测接口对当前IP进行检测，出现异常则停止
                    for (String url: DnsCacheConfig.getInstance().getBackupCheckIpUrls()) {

                        Response response = HttpRequester.getInstance().request(url, params, headerParams);
                        if (response == null) {

                            continue;
                        }
                        if (!response.isSuccessful()) {

                            response.close();
                            continue;
                        }

                        ResponseBody body = response.body();
                        if (body == null) {

                            continue;
                        }

                        String bStr = body.string();
                        if (TextUtils.isEmpty(bStr)) {

                            continue;
                        }

                        Gson gson = new Gson();
                        Map<String,String> jsonMap = null;
                        try {
                            jsonMap = gson.fromJson(bStr, new TypeToken<HashMap<String,String>>(){}.getType());
                        }
                        catch (Exception e) {

                            e.printStackTrace();
                        }
                        // An unusable reply here simply moves on; no further fallback exists.
                        if (jsonMap == null || jsonMap.size() == 0) {

                            continue;
                        }

                        String check = jsonMap.get("check");
                        String realCheck = jsonMap.get("realCheck");

                        // 保存内存缓存
                        CheckModel model = new CheckModel();
                        model.ip = ip;
                        model.check = check;
                        model.realCheck = realCheck;
                        cachedModels.put(ip, model);
                        memoryModels.put(ip, model);
                        // 保存磁盘缓存
                        DnsCacheConfig.getInstance().getSharedPreferences().edit().putString("dnscache_checked_ip",
                                new Gson().toJson(cachedModels)).apply();

                        // A "true" from any backup URL returns at once, matching the primary loop.
                        if ("true".equalsIgnoreCase(check)) {

                            return true;
                        }

                        // 上报一个无效IP
                        if (reportEnabled) {
                            List<ReportEvent> events = new ArrayList<>();
                            Map<String, String> params1 = new HashMap<>();
                            params1.put("type", "httpdns_check_ip");
                            params1.put("domain", domain);
                            params1.put("fail_ip", ip);
                            params1.put("check_ts", "" + System.currentTimeMillis());
                            params1.put("provider", optType);

                            ReportEvent event = new ReportEvent();
                            event.params = params1;
                            event.timestamp = System.currentTimeMillis();
                            event.type = "NETWORKINFO";
                            events.add(event);

                            String cfg = gson.toJson(ReportBatch.fromList(events));
                            HttpRequester.getInstance().postJson(DnsCacheConfig.getInstance().getReportUrl(), cfg);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Reached when no endpoint answered "true", including when the URL lists are empty or
        // every request failed.
        return false;
    }

    /**
     * Verdict as returned by an endpoint: string flags compared case-insensitively against "true"
     * and "false".
     */
    public class CheckModel {

        public String ip;
        public String check;
        public String realCheck;
    }

    /**
     * Report envelope serialized by Gson with the short field names "a" and "b".
     */
    static class ReportBatch {
        @SerializedName("a")
        List<ReportEvent> events = new ArrayList<>();
        @SerializedName("b")
        long timestamp;

        /**
         * Copies the given list so later changes to it do not alter the batch; a null list leaves
         * events empty.
         */
        static ReportBatch fromList(List<ReportEvent> list) {
            ReportBatch batch = new ReportBatch();
            if (list != null) {
                batch.events = new ArrayList<>(list);
            }
            batch.timestamp = System.currentTimeMillis();
            return batch;
        }
    }

    /**
     * One report entry, serialized with field names "a", "b" and "c" for params, timestamp and
     * type.
     */
    class ReportEvent {
        @SerializedName("a")
        Map<String, String> params = new HashMap<>();
        @SerializedName("b")
        long timestamp;
        @SerializedName("c")
        String type;
    }
}
