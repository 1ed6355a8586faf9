/*
 * Fetches the HTTP-DNS init config by trying the URLs DNSCache gives for this app version in turn
 * and stopping at the first response that parses. It saves that text and the version to the shared
 * preferences, and reads the saved text back only when no URL answers and the stored version
 * matches. The parsed ConfigDetail is then written into static settings on DnsConfig,
 * SpeedtestManager and this class. It also goes to DnsCacheManager and to DNSCache's IDC group
 * manager, and the HTTP-DNS switch decides whether DNSCache's timer is started. setNoIdcStringTime
 * throttles one kind of event by the configured IP check interval.
 */
package com.sina.util.dnscache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.util.dnscache.cache.DnsCacheManager;
import com.sina.util.dnscache.constants.PreferenceConstantsInDNSCache;
import com.sina.util.dnscache.dnsp.DnsConfig;
import com.sina.util.dnscache.model.ConfigDetail;
import com.sina.util.dnscache.net.CheckIpUtil;
import com.sina.util.dnscache.net.OkHttpRequest;
import com.sina.util.dnscache.speedtest.SpeedtestManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the HTTP-DNS init config ({"rtn_code":"0","rtn_data":ConfigDetail}) from the first init URL that answers,
 * keeps its text in the preferences (used again when no server answers and the app version is the same), and puts it
 * in force: the supported domains, each domain's IDC groups, the limits and intervals, the servers to resolve with, and
 * the switch that turns HTTP-DNS on.
 */
public class DNSCacheConfig {
    private static final String JSON_NAME = "config.json";

    /** The domains HTTP-DNS is used for. */
    public static List<String> domainSupportList = new CopyOnWriteArrayList<String>();

    /**
     * Starts at 0, so the first call to setNoIdcStringTime with a real clock time returns true.
     */
    private long lastNoIdcStringTime;

    void initCfg(Context context) {
        SharedPreferences sp = DNSCache.getInstance().getSharedPreferences();
        String version = versionName(context);
        if (sp != null) {
            // Restores the checked-IP map before any network call; an empty string is passed when
            // nothing is saved.
            CheckIpUtil.getInstance().initCheckedMap(sp.getString(PreferenceConstantsInDNSCache.DNSCACHE_CHECKED_IP, ""));
        }
        ConfigDetail detail = null;
        // The first URL whose text parses wins and the loop stops. Text that fails to parse leaves
        // detail null, so the next URL is tried.
        for (String url : DNSCache.getInstance().getInitConfigUrl(version, JSON_NAME)) {
            String text = OkHttpRequest.getInstanse().get(url);
            detail = parse(text);
            if (detail != null) {
                if (sp != null) {
                    sp.edit().putString(PreferenceConstantsInDNSCache.DNSCache_KEY_INIT_CONFIG_SP_KEY, text)
                            .putString(PreferenceConstantsInDNSCache.DNSCache_KEY_VERSION_NAME_FOR_DNS_KEY, version)
                            .apply();
                }
                break;
            }
        }
        // The saved text is used only if it was saved under the same version name. After an app
        // update, an old config is not applied until a server answers. Without preferences there
        // is no fallback.
        if (detail == null && sp != null
                && version.equals(sp.getString(PreferenceConstantsInDNSCache.DNSCache_KEY_VERSION_NAME_FOR_DNS_KEY, ""))) {
            detail = parse(sp.getString(PreferenceConstantsInDNSCache.DNSCache_KEY_INIT_CONFIG_SP_KEY, null));
        }
        if (detail != null) {
            apply(detail);
        }
    }

    /**
     * Whether a response without an IDC string, at apiRequestTime, comes at least an IP check interval after the last
     * one counted (which it then becomes).
     */
    synchronized boolean setNoIdcStringTime(long apiRequestTime) {
        // For example, with an interval of 60000, a last value of 1000 and a call at 50000, the
        // result is false. A call at 61000 returns true and stores 61000. The method is
        // synchronized so two threads cannot both pass for one slot.
        if (apiRequestTime - lastNoIdcStringTime >= DnsConfig.ip_check_retry_interval) {
            lastNoIdcStringTime = apiRequestTime;
            return true;
        }
        return false;
    }

    /**
     * Returns null for empty or malformed text, for any rtn_code other than "0", and for a missing
     * or non-object rtn_data. Parse exceptions are swallowed, so callers only see null.
     */
    static ConfigDetail parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JsonObject data = JsonParser.parseString(text).getAsJsonObject();
            JsonElement code = data.get("rtn_code");
            JsonElement detail = data.get("rtn_data");
            // getAsString also accepts the number 0. A JSON object as rtn_code throws and is
            // caught as a parse failure.
            if (code == null || !"0".equals(code.getAsString()) || detail == null || !detail.isJsonObject()) {
                return null;
            }
            return new Gson().fromJson(detail, ConfigDetail.class);
        } catch (Exception e) {
            return null;
        }
    }

    private void apply(ConfigDetail detail) {
        DnsConfig.domain_max_ip_number = toInt(detail.DOMAIN_MAX_IP_NUMBER, DnsConfig.domain_max_ip_number);
        DnsConfig.ip_retry_num = toInt(detail.RETRY_IP_NUMBER, DnsConfig.ip_retry_num);
        DnsConfig.retry_count_per_request = toInt(detail.RETRY_COUNT_PER_REQUEST, DnsConfig.retry_count_per_request);
        // Unlike the numeric settings, the switches do not keep their old value: anything but
        // exactly "1", null included, turns them off.
        DnsConfig.enableSpeedTest = "1".equals(detail.SPEED_TEST_SWITCH);
        DnsConfig.error_log_switch = "1".equals(detail.ERROR_LOG_SWITCH);
        // A missing or invalid interval keeps the current value, and whatever the result, it is
        // raised to at least 1000.
        DnsConfig.timer_interval = Math.max(1000, toLong(detail.SCHEDULE_TIMER_INTERVAL, DnsConfig.timer_interval));
        DnsConfig.ip_check_retry_interval = toLong(detail.IP_CHECK_RETRY_INTERVAL, DnsConfig.ip_check_retry_interval);
        DnsConfig.speedtest_plugin_num = toInt(detail.SPEEDTEST_PLUGIN_NUM, DnsConfig.speedtest_plugin_num);
        DnsConfig.priority_plugin_num = toInt(detail.PRIORITY_PLUGIN_NUM, DnsConfig.priority_plugin_num);
        DnsConfig.successnum_plugin_num = toInt(detail.SUCCESSNUM_PLUGIN_NUM, DnsConfig.successnum_plugin_num);
        DnsConfig.errnum_plugin_num = toInt(detail.ERRNUM_PLUGIN_NUM, DnsConfig.errnum_plugin_num);
        DnsConfig.successtime_plugin_num = toInt(detail.SUCCESSTIME_PLUGIN_NUM, DnsConfig.successtime_plugin_num);
        // Lists are replaced only when present, and are copied into copy-on-write lists so threads
        // already iterating the old list are not disturbed.
        if (detail.HTTPDNS_SERVER_API != null) {
            DnsConfig.HTTPDNS_SERVER_API = new CopyOnWriteArrayList<String>(detail.HTTPDNS_SERVER_API);
        }
        SpeedtestManager.time_interval = toLong(detail.SCHEDULE_SPEED_INTERVAL, SpeedtestManager.time_interval);
        // Falls back to 3600 * 1000 rather than to the current delay, so a config without this key
        // resets it.
        DnsCacheManager.getInstance().setHostOverdueDelay(toLong(detail.IP_OVERDUE_DELAY, 3600 * 1000));
        if (detail.DOMAIN_SUPPORT_LIST != null) {
            domainSupportList = new CopyOnWriteArrayList<String>(detail.DOMAIN_SUPPORT_LIST);
        }
        DNSCache.getInstance().getIdcGroupManager().initIDCGroup(detail.DOMAIN_DETAILS);
        // The switch is set before the timer is started. When the switch is off the timer is not
        // started here.
        boolean on = "1".equals(detail.HTTPDNS_SWITCH);
        DNSCache.getInstance().setInitParamsSwitch(on);
        if (on) {
            DNSCache.getInstance().startTimer();
        }
    }

    private static String versionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Returns "" when the version cannot be read, and it is then compared and saved like
            // any other name.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    private static int toInt(String text, int def) {
        try {
            // Surrounding spaces are allowed, so " 5 " gives 5. Text like "5a", or a number too
            // large for an int such as "3000000000", falls back to def.
            return text == null ? def : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long toLong(String text, long def) {
        try {
            return text == null ? def : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
