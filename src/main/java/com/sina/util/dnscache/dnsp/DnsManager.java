/*
 * Each answer is parsed with Gson into an HttpDnsPack. A pack is returned only if it still has
 * addresses after the fallback; otherwise the next server is tried. Every server reply, including
 * failures, goes into a bounded debug log that callers read as a copy.
 */
package com.sina.util.dnscache.dnsp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sina.util.dnscache.model.HttpDnsPack;
import com.sina.util.dnscache.net.OkHttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Resolves a domain through the HTTP-DNS servers the init config names (DnsConfig.HTTPDNS_SERVER_API), asking each in
 * turn until one answers with addresses. An answer without line-specific addresses (xmcdns) falls back to its default
 * ones (defaultxmcdns).
 */
public class DnsManager implements IDns {
    /**
     * Cap on the debug log; addDebugInfo drops the oldest line once it is reached.
     */
    private static final int MAX_DEBUG_INFO = 50;
    private final ArrayList<String> debugInfo = new ArrayList<String>();

    @Override
    public HttpDnsPack requestDns(String domain, String serverIp) {
        if (TextUtils.isEmpty(domain)) {
            return null;
        }
        // The list is copied so that a config change made during the loop cannot break the
        // iteration.
        for (String api : new ArrayList<String>(DnsConfig.HTTPDNS_SERVER_API)) {
            String body;
            try {
                // The domain is appended with "&" when the API URL already has a query, and with
                // "?" otherwise.
                body = OkHttpRequest.getInstanse().get(api + (api.contains("?") ? "&" : "?") + "domain="
                        + URLEncoder.encode(domain, "UTF-8"));
            } catch (Exception e) {
                body = null;
            }
            // The line is logged before the empty check, so failed servers appear with body
            // "null"; serverIp is used only here.
            addDebugInfo(domain + " (" + serverIp + ") <- " + api + ": " + body);
            if (TextUtils.isEmpty(body)) {
                continue;
            }
            try {
                HttpDnsPack pack = new Gson().fromJson(body, HttpDnsPack.class);
                if (pack == null) {
                    continue;
                }
                if (pack.xmcdns == null || pack.xmcdns.length == 0) {
                    pack.xmcdns = pack.defaultxmcdns;
                }
                if (pack.xmcdns != null && pack.xmcdns.length > 0) {
                    // A pack that does not name its domain gets the requested one.
                    if (TextUtils.isEmpty(pack.domain)) {
                        pack.domain = domain;
                    }
                    return pack;
                }
            } catch (Exception e) {
                // Malformed JSON only moves on to the next server.
                e.printStackTrace();
            }
        }
        // Null when the server list is empty or no server gave addresses.
        return null;
    }

    @Override
    public synchronized void initDebugInfo() {
        debugInfo.clear();
    }

    @Override
    public synchronized ArrayList<String> getDebugInfo() {
        return new ArrayList<String>(debugInfo);
    }

    private synchronized void addDebugInfo(String line) {
        if (debugInfo.size() >= MAX_DEBUG_INFO) {
            debugInfo.remove(0);
        }
        debugInfo.add(line);
    }
}
