/*
 * Per-domain settings held as public mutable fields; ConfigDetail keeps one instance per domain
 * name.
 */
package com.sina.util.dnscache.model;

import com.ximalaya.util.dnscache.model.IdcGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DomainDetail {
    /**
     * 容灾 RTT 单位毫秒
     */
    public String RTT;
    /**
     * 请求模式
     */
    public String M;

    public String N;
    /**
     * 协议
     */
    public String PROTOCOL;
    /**
     * ip 分组
     */
    public List<IdcGroup> IDC_GROUP = new CopyOnWriteArrayList<>();
    /**
     * ipv4 ipv6 类型
     */
    public int IPV6;

    /**
     * This map is a plain HashMap. IDC_GROUP, by contrast, is a CopyOnWriteArrayList, whose
     * iterators work on a snapshot while other code adds or removes groups.
     */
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
