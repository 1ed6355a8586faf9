/*
 * Contract for resolving a domain through a given server address into an HttpDnsPack, with debug
 * information.
 */
package com.sina.util.dnscache.dnsp;

import com.sina.util.dnscache.model.HttpDnsPack;

import java.util.ArrayList;

public interface IDns {
    HttpDnsPack requestDns(String domain, String serverIp);
    void initDebugInfo();
    ArrayList<String> getDebugInfo();
}
