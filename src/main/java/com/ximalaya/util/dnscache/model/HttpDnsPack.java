/*
 * Carries one domain's lookup result as two arrays of IP entries, both null until filled.
 * Arrays.toString prints an unset array as "null". The nested IP type orders its entries by
 * measured round-trip time.
 */
package com.ximalaya.util.dnscache.model;

import java.util.Arrays;

public class HttpDnsPack {
    public String domain = "";
    public  IP[] xmcdns=null;
    public  IP[] defaultxmcdns= null;

    public static class  IP implements Comparable<IP>{
        public String ip = "";
        public String ttl = "";
        /**
         * Defaults to Long.MAX_VALUE, so entries that have never been measured sort after every
         * measured one.
         */
        public long rtt =Long.MAX_VALUE;
        @Override
        public String toString() {
            return "IP{" +
                    "ip='" + ip + '\'' +
                    ", ttl='" + ttl + '\'' +
                    ", rtt='" + rtt + '\'' +
                    '}';
        }

        @Override
        public int compareTo(IP ip) {

            // Compares with == and > rather than subtraction, which avoids overflow near
            // Long.MAX_VALUE. For example, rtt 20 against rtt 50 returns -1, so a sort puts the
            // faster entry first.
            if(this.rtt==ip.rtt){
                return 0;
            }if(this.rtt>ip.rtt){
                return 1;
            }


            return -1;
        }
    }

    @Override
    public String toString() {
        return "HttpDnsPack{" +
                "domain='" + domain + '\'' +
                ", xmcdns=" + Arrays.toString(xmcdns) +
                ", defaultxmcdns=" + Arrays.toString(defaultxmcdns) +
                '}';
    }
}
