/*
 * Decides whether a URL or a bare host belongs to a fixed set of domains, plus any extra domains
 * added when the single instance is created. A host matches a domain when it equals it or is a
 * subdomain of it. The holder class creates the one instance the first time getInstance is called.
 */
package com.ximalaya.kidknowledge.pages.hybridview;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.kidknowledge.network.ServerEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HybridUrlWhitelist {
    /**
     * Field initializers run before this constructor body, so extraDomains already exists when the
     * local server's host is added.
     */
    private HybridUrlWhitelist() {
        // When the environment switch sends the app to one local server, that server stands for the main site.
        String localServer = ServerEnvironment.localServer();
        if (localServer != null) {
            extraDomains.add(Uri.parse(localServer).getHost());
        }
    }

    //单例
    private  static class InstanceHolder {
        /**
         * Class initialization of the holder is lazy and thread-safe, so the first getInstance
         * call builds exactly one instance.
         */
        private static HybridUrlWhitelist INSTANCE = new HybridUrlWhitelist();
    }

    public static HybridUrlWhitelist getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static final String MAIN_DOMAIN = "mainsite.example";
    public static final String CDN_DOMAIN = " mediahost.example";
    public static final String EDU_DOMAIN = "studysite.example";

    // 额外的域名
    private List<String> extraDomains = new CopyOnWriteArrayList<>();

    public boolean isTrustedUrl(String currentUrl) {
        if (TextUtils.isEmpty(currentUrl)) {
            return false;
        }
        String host = Uri.parse(currentUrl).getHost();
        if (TextUtils.isEmpty(host)) {
            if (Uri.parse(currentUrl).getScheme() != null) {
                return false;
            }
            host = currentUrl;
        }
        host = host.trim().toLowerCase();
        if(extraDomains.size() > 0){
            for(String domain: extraDomains){
                if(matchesDomain(host, domain)){
                    return true;
                }
            }
        }
        return (matchesDomain(host, MAIN_DOMAIN)
                || matchesDomain(host, CDN_DOMAIN)
                || matchesDomain(host, EDU_DOMAIN));
    }

    /**
     * The leading dot stops partial-label matches. With domain "mainsite.example", the host
     * "x.mainsite.example" matches but "xmainsite.example" does not. Trimming the domain also
     * drops the whitespace around CDN_DOMAIN.
     */
    private static boolean matchesDomain(String host, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        String d = domain.trim().toLowerCase();
        if (d.isEmpty()) {
            return false;
        }
        return host.equals(d) || host.endsWith("." + d);
    }



}
