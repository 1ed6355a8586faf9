/*
 * Holds one domain with two arrays of ip and ttl string pairs, both null until set.
 */
package com.sina.util.dnscache.model;

public class HttpDnsPack {
    public static class IP {
        public String ip = "";
        public String ttl = "";
    }
	public String domain = "";
    public IP[] xmcdns = null;
    public IP[] defaultxmcdns = null;
}
