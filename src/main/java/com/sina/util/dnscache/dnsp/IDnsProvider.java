/*
 * Contract for a resolver that turns a domain into an HttpDnsPack and reports its priority,
 * activation and IPv6 setting.
 */
package com.sina.util.dnscache.dnsp;

import com.sina.util.dnscache.model.HttpDnsPack;

public interface IDnsProvider {

    HttpDnsPack requestDns(String domain);

    String getServerApi();

    int getPriority();

    boolean isActivate();

    void setIfUseIpv6(boolean ifUseIpv6);
}
