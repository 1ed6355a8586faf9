/*
 * Verifies resolved IPs against a check service and remembers the answers. checkIp first consults
 * a persisted map, which initCheckedMap can replace from stored JSON, and then a map filled only
 * during this process. Otherwise it requests the check URL, stores the returned check and
 * realCheck flags in both maps, and writes the persisted map to shared preferences. When check is
 * not true it also posts a failure event. ifRealOurIp reads only the persisted map and never makes
 * a request.
 */
package com.sina.util.dnscache.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.util.dnscache.DNSCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class CheckIpUtil {
    static class XdcsRecord {
        List<XdcsEvent> events;
        long sendTime;

        XdcsRecord(){
            events = new ArrayList<XdcsEvent>();
        }

        /**
         * Copies the given events into a new list, so later changes to the caller's list do not
         * affect the record. A null list leaves the empty list from the constructor, and sendTime
         * is stamped at creation.
         */
        static XdcsRecord createXdcsRecord(List<XdcsEvent> list) {
            XdcsRecord xf = new XdcsRecord();
            if(list != null) {
                xf.events = new ArrayList<XdcsEvent>(list);
            }
            xf.sendTime = System.currentTimeMillis();
            return xf;
        }
    }

    class XdcsEvent {
        String type;
        Map<String,String> props = new HashMap<String,String>();
        long ts;
    }



    private CheckIpUtil() {}

    /**
     * Replaces the persisted map with the parsed JSON object keyed by IP. Empty input keeps the
     * current map, and a parse failure only prints the stack trace, which also leaves the map
     * unchanged.
     */
    public void initCheckedMap(String checkedMap){
        if(TextUtils.isEmpty(checkedMap)){
            return;
        }
        try {
            hasCheckedMap = new Gson().fromJson(checkedMap, new TypeToken<ConcurrentHashMap<String, CheckModel>>() {
            }.getType());
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    private static volatile CheckIpUtil singleton = null;

    private ConcurrentHashMap<String,CheckModel> hasCheckedMap = new ConcurrentHashMap<String,CheckModel>();

    /**
     * Filled only by checkIp and never loaded from storage. After initCheckedMap restores an entry
     * whose check is not true, the first checkIp for that IP still asks the service.
     */
    private ConcurrentHashMap<String,CheckModel> hasCheckedMapInMemory = new ConcurrentHashMap<String,CheckModel>();

    public static CheckIpUtil getInstance() {
        if (singleton == null) {
            synchronized (CheckIpUtil.class) {
                if (singleton == null) {
                    singleton = new CheckIpUtil();
                }
            }
        }
        return singleton;
    }


    public boolean ifRealOurIp(String ip){
        if(TextUtils.isEmpty(ip)){
            return false;
        }
        Object o = hasCheckedMap.get(ip);
        if(o != null && o instanceof CheckModel){
            if("true".equalsIgnoreCase(((CheckModel) o).realCheck)){
                return true;
            }
        }

        return false;
    }

    /**
     * Synchronized, so only one check runs at a time on the singleton. A stored entry with check
     * "true" wins at once; otherwise a definite "true" or "false" from the in-memory map decides.
     * The service is asked when there is no stored entry, or when neither map gives an answer. Any
     * failure returns false and caches nothing, so the next call asks again.
     */
    public synchronized boolean checkIp(final String ip, String domain,String provider){
        if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(domain)){
            return false;
        }

        Object o = hasCheckedMap.get(ip);
        if(o != null && o instanceof CheckModel){
            if("true".equalsIgnoreCase(((CheckModel) o).check)){
                return true;
            }
            CheckModel checkModel = hasCheckedMapInMemory.get(ip);
            if(checkModel != null){
                if("false".equalsIgnoreCase(checkModel.check)){
                    return false;
                }else if("true".equalsIgnoreCase(checkModel.check)){
                    return true;
                }
            }
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ip",ip);
        headers.put("domain",domain);

        Map<String, String> tag = new HashMap<String, String>();
        tag.put("provider",provider);

        System.currentTimeMillis();
        Response response = null;
        try {
            response = OkHttpRequest.getInstanse().getRequestResponse(DNSCache.getInstance().getCheckIpUrl(), headers, tag);
            if(response != null && response.isSuccessful()) {
                if(response!= null && response.request()!= null && response.request().url() != null){
                    response.request().url().toString();
                }
                ResponseBody body = response.body();
                if(body == null){
                    return false;
                }
                String result = body.string();
                if (TextUtils.isEmpty(result)) {
                    return false;
                }
                Gson gson = new Gson();
                // The body must be a flat JSON object of strings. A missing key gives null, which
                // counts as not true, and malformed JSON is caught below and returns false.
                Map<String, String> map = new Gson().fromJson(result, new TypeToken<HashMap<String,String>>(){}.getType());
                String check = map.get("check");
                String realCheck = map.get("realCheck");
                CheckModel checkModel  = new CheckModel();
                checkModel.ip = ip;
                checkModel.check = check;
                checkModel.realCheck = realCheck;
                hasCheckedMap.put(ip,checkModel);
                hasCheckedMapInMemory.put(ip,checkModel);
                // Rewrites the whole persisted map as JSON in the same shape that initCheckedMap
                // parses; apply saves it in the background.
                DNSCache.getInstance().getSharedPreferences().edit().putString("dnscache_checked_ip", new Gson().toJson(hasCheckedMap)).apply();

                if("true".equalsIgnoreCase(check)){
                    return true;
                }else{
                    // Reports the failed check as one NETWORKINFO event inside a record, posted as
                    // JSON to the error info URL before returning false.
                    List<XdcsEvent> events = new ArrayList<>();
                    Map<String,String> prop = new HashMap<>();
                    prop.put("type","httpdns_check_ip");
                    prop.put("domain",domain);
                    prop.put("fail_ip",ip);
                    prop.put("check_ts","" + System.currentTimeMillis());
                    prop.put("provider",provider);

                    CheckIpUtil.XdcsEvent event = new CheckIpUtil.XdcsEvent();
                    event.props = prop;
                    event.ts = System.currentTimeMillis();
                    event.type = "NETWORKINFO";
                    events.add(event);
                    String json = gson.toJson(CheckIpUtil.XdcsRecord.createXdcsRecord(events));

                    OkHttpRequest.getInstanse().post(DNSCache.getInstance().getPostErrorInfoUrl(),json);
                    return false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Also runs on the early returns above, closing the body to release the connection.
            if(response != null && response.body() != null){
                response.body().close();
            }
        }
        return false;
    }


    public class CheckModel{
        public String check;
        public String ip;
        public String realCheck;
    }
}
