/*
 * Holds preference keys and names as plain strings; DNSCACHE_VALUE is the key under which
 * DnsCacheManager stores its JSON cache.
 */
package com.sina.util.dnscache.constants;

public interface PreferenceConstantsInDNSCache {
	String DNSCACHE_CHECKED_IP = "dnscache_checked_ip";
	String DNSCACHE_VALUE = "dnscachevalue";

	String DNSCache_FILENAME_INIT_CONFIG_SP = "HttpDNSConstantsJson_main";
	String DNSCache_FILENAME_INIT_CONFIG_SP_2 = "HttpDNSConstantsJson_player";

	String DNSCache_KEY_INIT_CONFIG_SP_KEY = "ConfigText";

	String DNSCache_KEY_VERSION_NAME_FOR_DNS_KEY = "versionnamefordns";

}
