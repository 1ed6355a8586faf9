package com.sina.util.dnscache.dnsp;

import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP-DNS settings in force, as the init config (ConfigDetail) gave them; DNSCacheConfig sets them.
 */
public class DnsConfig {
    /** Where domains are resolved (each answers GET ?domain=...). */
    public static List<String> HTTPDNS_SERVER_API = new ArrayList<String>();
    public static boolean enableSpeedTest = false;
    public static long timer_interval = 3600 * 1000;
    public static int domain_max_ip_number = 3;
    /** How many IPs of one domain a request may try. */
    public static int ip_retry_num = 1;
    /** How many addresses (IPs and domains) one request may try in all. */
    public static int retry_count_per_request = 1;
    public static long ip_check_retry_interval = 300 * 1000;
    public static boolean error_log_switch = true;

    public static int speedtest_plugin_num = 30;
    public static int priority_plugin_num = 60;
    public static int successnum_plugin_num = 10;
    public static int errnum_plugin_num = 10;
    public static int successtime_plugin_num = 10;
}
