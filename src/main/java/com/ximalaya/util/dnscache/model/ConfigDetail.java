/*
 * Holds the full set of configuration values together with their defaults. Almost every setting is
 * kept as a String, so code that reads them must parse numbers and flags itself. The lists of
 * server endpoints and supported domains, and the maps of per-domain DomainDetail and PCDN
 * entries, are created empty in the constructor. LOG_COMPRESS_TIMER and LOSE_CON_INIT_DUR are
 * never assigned there, so they stay null. DNSPOD_ID and DNSPOD_KEY are set to null explicitly.
 */
package com.ximalaya.util.dnscache.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigDetail {
    public String VERSION ;
    public String DOMAIN_MAX_IP_NUMBER ;
    public String IS_UDPDNS_SERVER;
    public String UDPDNS_SERVER_API;
    public String HTTPDNS_LOG_SAMPLE_RATE;
    public String HTTPDNS_SWITCH;
    public String SCHEDULE_SPEED_INTERVAL;
    public String SCHEDULE_LOG_INTERVAL;
    public String SCHEDULE_TIMER_INTERVAL;
    public String IP_OVERDUE_DELAY;
    public String IS_MY_HTTP_SERVER ;
    /**
     * One of only two list-valued settings, so more than one endpoint can be held; it starts as an
     * empty ArrayList rather than null.
     */
    public ArrayList<String> HTTPDNS_SERVER_API ;
    public String IS_DNSPOD_SERVER ;
    public String DNSPOD_SERVER_API ;
    public String DNSPOD_ID ;
    public String DNSPOD_KEY ;
    public String IS_SORT ;
    public String SPEEDTEST_PLUGIN_NUM ;
    public String PRIORITY_PLUGIN_NUM ;
    public String SUCCESSNUM_PLUGIN_NUM ;
    public String ERRNUM_PLUGIN_NUM ;
    public String SUCCESSTIME_PLUGIN_NUM ;
    public ArrayList<String> DOMAIN_SUPPORT_LIST ;
    /**
     * Maps a string key to that key's DomainDetail settings; it starts empty, so a lookup on a
     * fresh object returns null instead of throwing.
     */
    public Map<String, DomainDetail> DOMAIN_DETAILS;

    public Map<String, String> PCDN_MAP;
    public String IP_CHECK_RETRY_INTERVAL ;
    public String ERROR_LOG_SWITCH;
    public String RETRY_IP_NUMBER;
    public String SPEED_TEST_SWITCH;
    public String RETRY_COUNT_PER_REQUEST;
    public String LOG_COMPRESS_TIMER;
    public String LOSE_CON_INIT_DUR;

    /**
     * Assigns defaults field by field, so a value set later by other code replaces only the field
     * it touches and leaves the rest at these defaults.
     */
    public ConfigDetail() {
        VERSION = "default";
        DOMAIN_MAX_IP_NUMBER = "3";
        IS_UDPDNS_SERVER = "";
        UDPDNS_SERVER_API = "";
        HTTPDNS_LOG_SAMPLE_RATE = "50";
        HTTPDNS_SWITCH = "";
        // SCHEDULE_SPEED_INTERVAL, SCHEDULE_LOG_INTERVAL, SCHEDULE_TIMER_INTERVAL and
        // IP_OVERDUE_DELAY all default to the same text "3600000", which must be parsed, for
        // example with Long.parseLong, before it can be used as a number.
        SCHEDULE_SPEED_INTERVAL = "3600000";
        SCHEDULE_LOG_INTERVAL = "3600000";
        SCHEDULE_TIMER_INTERVAL = "3600000";
        IP_OVERDUE_DELAY = "3600000";
        IS_MY_HTTP_SERVER = "";

        HTTPDNS_SERVER_API = new ArrayList<>();
        IS_DNSPOD_SERVER = "";
        DNSPOD_SERVER_API = "";
        DNSPOD_ID = null;
        DNSPOD_KEY = null;
        IS_SORT = "";
        // As numbers, the five *_PLUGIN_NUM defaults add up to 120 (30 + 60 + 10 + 10 + 10); each
        // is stored as its own string.
        SPEEDTEST_PLUGIN_NUM = "30";
        PRIORITY_PLUGIN_NUM = "60";
        SUCCESSNUM_PLUGIN_NUM = "10";
        ERRNUM_PLUGIN_NUM = "10";
        SUCCESSTIME_PLUGIN_NUM = "10";
        // Both collections start empty, not null, so loops and lookups work before any
        // configuration has been loaded.
        DOMAIN_SUPPORT_LIST = new ArrayList<>();
        DOMAIN_DETAILS = new HashMap<>();

        PCDN_MAP = new HashMap<>();
        IP_CHECK_RETRY_INTERVAL = "300000";
        ERROR_LOG_SWITCH = "1";
        RETRY_IP_NUMBER = "1";
        SPEED_TEST_SWITCH = "0";
        RETRY_COUNT_PER_REQUEST = "1";
    }

    @Override
    public String toString() {
        return "ConfigDetail{" +
                "VERSION='" + VERSION + '\'' +
                ", DOMAIN_MAX_IP_NUMBER='" + DOMAIN_MAX_IP_NUMBER + '\'' +
                ", IS_UDPDNS_SERVER='" + IS_UDPDNS_SERVER + '\'' +
                ", UDPDNS_SERVER_API='" + UDPDNS_SERVER_API + '\'' +
                ", HTTPDNS_LOG_SAMPLE_RATE='" + HTTPDNS_LOG_SAMPLE_RATE + '\'' +
                ", HTTPDNS_SWITCH='" + HTTPDNS_SWITCH + '\'' +
                ", SCHEDULE_SPEED_INTERVAL='" + SCHEDULE_SPEED_INTERVAL + '\'' +
                ", SCHEDULE_LOG_INTERVAL='" + SCHEDULE_LOG_INTERVAL + '\'' +
                ", SCHEDULE_TIMER_INTERVAL='" + SCHEDULE_TIMER_INTERVAL + '\'' +
                ", IP_OVERDUE_DELAY='" + IP_OVERDUE_DELAY + '\'' +
                ", IS_MY_HTTP_SERVER='" + IS_MY_HTTP_SERVER + '\'' +
                ", HTTPDNS_SERVER_API=" + HTTPDNS_SERVER_API +
                ", IS_DNSPOD_SERVER='" + IS_DNSPOD_SERVER + '\'' +
                ", DNSPOD_SERVER_API='" + DNSPOD_SERVER_API + '\'' +
                ", DNSPOD_ID='" + DNSPOD_ID + '\'' +
                ", DNSPOD_KEY='" + DNSPOD_KEY + '\'' +
                ", IS_SORT='" + IS_SORT + '\'' +
                ", SPEEDTEST_PLUGIN_NUM='" + SPEEDTEST_PLUGIN_NUM + '\'' +
                ", PRIORITY_PLUGIN_NUM='" + PRIORITY_PLUGIN_NUM + '\'' +
                ", SUCCESSNUM_PLUGIN_NUM='" + SUCCESSNUM_PLUGIN_NUM + '\'' +
                ", ERRNUM_PLUGIN_NUM='" + ERRNUM_PLUGIN_NUM + '\'' +
                ", SUCCESSTIME_PLUGIN_NUM='" + SUCCESSTIME_PLUGIN_NUM + '\'' +
                ", DOMAIN_SUPPORT_LIST=" + DOMAIN_SUPPORT_LIST +
                ", DOMAIN_DETAILS=" + DOMAIN_DETAILS +
                ", IP_CHECK_RETRY_INTERVAL='" + IP_CHECK_RETRY_INTERVAL + '\'' +
                ", ERROR_LOG_SWITCH='" + ERROR_LOG_SWITCH + '\'' +
                ", RETRY_IP_NUMBER='" + RETRY_IP_NUMBER + '\'' +
                ", SPEED_TEST_SWITCH='" + SPEED_TEST_SWITCH + '\'' +
                ", RETRY_COUNT_PER_REQUEST='" + RETRY_COUNT_PER_REQUEST + '\'' +
                ", LOSE_CON_INIT_DUR='" + LOSE_CON_INIT_DUR + '\'' +
                '}';
    }
}
