/*
 * Holds the HTTPDNS configuration as one mutable object with public fields and built-in defaults,
 * plus a map from domain name to its DomainDetail. Numeric settings, switches and intervals are
 * all kept as strings, so any reader has to parse them before use. Intervals given in milliseconds
 * default to "3600000", one hour, and the IP check retry interval defaults to "300000", five
 * minutes. Nothing here validates or synchronizes the fields, and toString is the only behaviour.
 */
package com.sina.util.dnscache.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * DNSPOD_ID, DNSPOD_KEY and LOSE_CON_INIT_DUR are null until assigned, while most string switches
 * start as the empty string. The five plugin weights default to 30, 60, 10, 10 and 10, and they
 * are stored as given, not scaled here. HTTPDNS_SERVER_API and DOMAIN_SUPPORT_LIST start as empty
 * ArrayLists and DOMAIN_DETAILS as an empty HashMap. Each instance gets its own collections.
 */
public class ConfigDetail {
    /**
     * 配置版本号
     */
    public String VERSION = "default";
    /**
     * domain最大IP个数
     */
    public String DOMAIN_MAX_IP_NUMBER = "3";
    /**
     * 是否启用自定义udpdns服务器
     */
    public String IS_UDPDNS_SERVER = "";
    /**
     * udpdns服务器被启用时的url地址
     */
    public String UDPDNS_SERVER_API = "";
    /**
     * 采样日志占百分比
     */
    public String HTTPDNS_LOG_SAMPLE_RATE = "50";
    /**
     *  是否启用httpdns
     */
    public String HTTPDNS_SWITCH = "";
    /**
     * 定时触发网络测速 单位毫秒
     */
    public String SCHEDULE_SPEED_INTERVAL = "3600000";
    /**
     * 定时触发上报日志 单位毫秒
     */
    public String SCHEDULE_LOG_INTERVAL = "3600000";
    /**
     * 定时器触发间隔 单位毫秒
     */
    public String SCHEDULE_TIMER_INTERVAL = "3600000";
    /**
     * IP过期后还可以使用的延时时间
     */
    public String IP_OVERDUE_DELAY = "3600000";
    /**
     * 是否自定义http服务器
     */
    public String IS_MY_HTTP_SERVER = "";
    /**
     * 自定义http服务器通信地址列表
     */
    public ArrayList<String> HTTPDNS_SERVER_API = new ArrayList<>();
    /**
     * 是否自定义dnspod服务器
     */
    public String IS_DNSPOD_SERVER = "";
    /**
     * 自定义dnspod服务器通信地址
     */
    public String DNSPOD_SERVER_API = "";
    /**
     * dnspod认证用ID
     */
    public String DNSPOD_ID = null;
    /**
     * dnspod认证用KEY
     */
    public String DNSPOD_KEY = null;
    /**
     * 对IP进行排序开关
     */
    public String IS_SORT = "";
    /**
     * 测速插件权重
     */
    public String SPEEDTEST_PLUGIN_NUM = "30";
    /**
     * 优先级插件权重
     */
    public String PRIORITY_PLUGIN_NUM = "60";
    /**
     * 成功次数插件权重
     */
    public String SUCCESSNUM_PLUGIN_NUM = "10";
    /**
     * 错误次数插件权重
     */
    public String ERRNUM_PLUGIN_NUM = "10";
    /**
     * 网络成功返回时间插件权重
     */
    public String SUCCESSTIME_PLUGIN_NUM = "10";
    /**
     * HTTPDNS-SDK支持的域名列表
     */
    public ArrayList<String> DOMAIN_SUPPORT_LIST = new ArrayList<>();
    /**
     * HTTPDNS 域名配置HashMap
     * key:域名
     */
    public Map<String, DomainDetail> DOMAIN_DETAILS = new HashMap<>();
    /**
     * ip 异步探测间隔
     */
    public String IP_CHECK_RETRY_INTERVAL = "300000";

    /**
     * 错误日志开关
     */
    public String ERROR_LOG_SWITCH = "1";
    /**
     * 最多请求多少个其他ip
     */
    public String RETRY_IP_NUMBER = "1";

    /**
     * 测速开关
     */
    public String SPEED_TEST_SWITCH = "0";

    /**
     * 单个ip的重试次数
     */
    public String RETRY_COUNT_PER_REQUEST = "1";

    /**
     * 断网恢复后多久在重试ip请求
     */
    public String LOSE_CON_INIT_DUR;

    @Override
    public String toString() {
        // Lists every field in declaration order and quotes string values in single quotes, so an
        // empty switch shows as '' and a null one as 'null'. The lists and the map print through
        // their own toString, which for DOMAIN_DETAILS calls DomainDetail.toString on each value.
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
