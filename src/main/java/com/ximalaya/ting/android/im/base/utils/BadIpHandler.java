/*
 * Keeps, in one process-wide map, the time each host last failed, and filters host lists against
 * it. A host that failed less than BAD_IP_KEEP_TIME ago is left out; an older entry is removed and
 * the host is kept.
 */
package com.ximalaya.ting.android.im.base.utils;

import com.ximalaya.ting.android.im.base.model.HostAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers hosts that failed to connect, so the next attempt tries the others first.
 */
public class BadIpHandler {
    /** How long a failed host is skipped. */
    public static final long BAD_IP_KEEP_TIME = 60 * 1000;

    private static final BadIpHandler INSTANCE = new BadIpHandler();

    /** Host to the time it failed. */
    public Map<String, Long> badIpMap = new ConcurrentHashMap<>();

    public static BadIpHandler getInstance() {
        return INSTANCE;
    }

    /**
     * A second failure overwrites the time and restarts the window; a null ip is ignored.
     */
    public void addBadIp(String ip) {
        if (ip != null) {
            badIpMap.put(ip, System.currentTimeMillis());
        }
    }

    public List<HostAddress> filterInvalidIp(List<HostAddress> allAddress) {
        // A new list in input order; null input gives an empty list, and so does a list where
        // every host failed recently.
        List<HostAddress> result = new ArrayList<>();
        if (allAddress == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        for (HostAddress address : allAddress) {
            Long failTime = badIpMap.get(address.getHost());
            // Example: a host that failed at t=1000 is skipped until t=60999 and returned again
            // from t=61000, when its entry is deleted.
            if (failTime != null && now - failTime < BAD_IP_KEEP_TIME) {
                continue;
            }
            if (failTime != null) {
                badIpMap.remove(address.getHost());
            }
            result.add(address);
        }
        return result;
    }
}
