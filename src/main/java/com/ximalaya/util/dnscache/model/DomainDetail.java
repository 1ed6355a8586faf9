/*
 * Plain holder of per-domain settings: five strings, an int, a map from provider name to integer,
 * and a list of IdcGroup entries. Both collections start empty, not null. toString does not print
 * LOG_COMPRESS_COUNT.
 */
package com.ximalaya.util.dnscache.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DomainDetail {
    public String RTT;
    public String M;
    public String N;
    public String PROTOCOL;
    public String LOG_COMPRESS_COUNT;
    /**
     * A CopyOnWriteArrayList lets readers iterate over a snapshot while other code adds or removes
     * groups, without a ConcurrentModificationException.
     */
    public List<IdcGroup> IDC_GROUP = new CopyOnWriteArrayList<>();
    public int IPV6;
    public Map<String, Integer> DNS_PROVIDER_LIST = new HashMap<>();

    @Override
    public String toString() {
        return "DomainDetail{" +
                "RTT='" + RTT + '\'' +
                ", M='" + M + '\'' +
                ", N='" + N + '\'' +
                ", PROTOCOL='" + PROTOCOL + '\'' +
                ", IDC_GROUP=" + IDC_GROUP +
                ", IPV6=" + IPV6 +
                ", DNS_PROVIDER_LIST=" + DNS_PROVIDER_LIST +
                '}';
    }
}
