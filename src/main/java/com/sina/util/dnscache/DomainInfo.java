package com.sina.util.dnscache;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One way to reach a request's host: url is the request URL with the host replaced by an IP (or another domain),
 * newHost the Host header it is sent with, httpDnsHost the address that goes to the dark room when it fails.
 */
public class DomainInfo {
    public String url;
    public String newHost;
    public String httpDnsHost;

    public DomainInfo(String url, String newHost, String httpDnsHost) {
        this.url = url;
        this.newHost = newHost;
        this.httpDnsHost = httpDnsHost;
    }

    /** One entry per IP resolved for domain; each is asked for with domain as its Host. */
    public static List<DomainInfo> createDomainInfoList(List<String> ips, String url, String realHost, String domain) {
        List<DomainInfo> list = new ArrayList<DomainInfo>();
        for (String ip : ips) {
            String address = Tools.isIPv6(ip) ? "[" + ip + "]" : ip;
            list.add(new DomainInfo(replaceHost(url, realHost, address), domain, ip));
        }
        return list;
    }

    /** The request sent to domain (an IDC group's or a backup domain) instead of the request's host. */
    public static DomainInfo createDomainInfo(String domain, String url, String realHost) {
        return new DomainInfo(replaceHost(url, realHost, domain), domain, domain);
    }

    private static String replaceHost(String url, String realHost, String newHost) {
        return url.replaceFirst("://" + Pattern.quote(realHost), Matcher.quoteReplacement("://" + newHost));
    }

    @Override
    public String toString() {
        return "DomainInfo{url='" + url + "', newHost='" + newHost + "', httpDnsHost='" + httpDnsHost + "'}";
    }
}
