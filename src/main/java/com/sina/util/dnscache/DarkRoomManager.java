package com.sina.util.dnscache;

import com.sina.util.dnscache.dnsp.DnsConfig;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The "dark room": addresses (IPs or domains) that failed a request are left out of the answers for
 * DnsConfig.ip_check_retry_interval after they failed.
 */
public class DarkRoomManager {
    private final ConcurrentHashMap<String, Long> darkRoom = new ConcurrentHashMap<String, Long>();

    public void addToDarkRoom(String ip, long time) {
        if (ip != null) {
            darkRoom.put(ip, time);
        }
    }

    public boolean isInDarkRoom(String ip) {
        if (ip == null) {
            return false;
        }
        Long since = darkRoom.get(ip);
        if (since == null) {
            return false;
        }
        if (System.currentTimeMillis() - since >= DnsConfig.ip_check_retry_interval) {
            darkRoom.remove(ip, since);
            return false;
        }
        return true;
    }
}
