/*
 * Helpers for the DNS engine: they tell which address families the device has outside loopback,
 * take the host out of a URL, test a string for an IPv6 literal and split a comma or semicolon
 * list.
 */
package com.sina.util.dnscache;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tools {
    public static final int IP_TYPE_V4 = 1;
    public static final int IP_TYPE_V6 = 2;
    public static final int IP_TYPE_V4_V6 = 3;

    /** Which address families this device has outside loopback: 1 IPv4, 2 IPv6, 3 both (1 when unknown). */
    public static int getLocalIpType() {
        boolean v4 = false;
        boolean v6 = false;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Link-local addresses are skipped because an interface can carry an fe80::
                    // address without any routable IPv6, and that address alone must not count as
                    // IPv6.
                    if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                        continue;
                    }
                    v4 |= address instanceof Inet4Address;
                    v6 |= address instanceof Inet6Address;
                }
            }
        } catch (Throwable e) {
            // A failure keeps whatever flags were set so far; when neither was set the result is
            // IP_TYPE_V4.
            e.printStackTrace();
        }
        if (v4 && v6) {
            return IP_TYPE_V4_V6;
        }
        return v6 ? IP_TYPE_V6 : IP_TYPE_V4;
    }

    /** The host of a URL (a bare host is returned as it is); null when it has none. */
    public static String getHostName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // A scheme is added when missing so that a bare "example.com:8080/path" parses with
            // example.com as its host; a string that does not parse gives null.
            String host = new URI(url.contains("://") ? url : "http://" + url).getHost();
            if (host != null && host.startsWith("[") && host.endsWith("]")) {
                host = host.substring(1, host.length() - 1);
            }
            return host;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isIPv6(String ip) {
        return !TextUtils.isEmpty(ip) && ip.indexOf(':') >= 0 && ip.matches("\\[?[0-9a-fA-F:.]+(%\\w+)?]?");
    }

    /** A comma (or semicolon) separated list, blanks dropped. */
    public static List<String> toList(String text) {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        // Entries are trimmed, and empty or whitespace-only ones are dropped, e.g. "a, ;b" gives
        // [a, b].
        for (String s : text.split("[,;]")) {
            if (!TextUtils.isEmpty(s.trim())) {
                list.add(s.trim());
            }
        }
        return list;
    }
}
