/*
 * Defines the cache operations DnsCacheManager implements: inserting resolved packs, querying by
 * domain, listing all or expired entries, recording speed results and removing addresses.
 */
package com.sina.util.dnscache.cache;

import com.ximalaya.util.dnscache.model.DomainModel;
import com.sina.util.dnscache.model.HttpDnsPack;

import java.util.ArrayList;

public interface IDnsCache {

    void clearMemoryCache();

    DomainModel insertDnsCache(HttpDnsPack im);

    DomainModel queryDomainIp(String domain);

    ArrayList<DomainModel> getAllMemoryCache();

    boolean hasIpInDarkRoom(String host);

    void setSpeedInfo(DomainModel domainModel);

    ArrayList<DomainModel> getExpireDnsCache();

    void clearIpv6Value(String host, String ipv6);

}
