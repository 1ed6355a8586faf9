/*
 * Plain holder of two domain strings, an integer weight and a name; DomainDetail keeps a list of
 * these, and toString prints all four fields.
 */
package com.ximalaya.util.dnscache.model;

public class IdcGroup {
    public String domain;
    public String backupDomain;
    public int weight;
    public String  idcName;

    @Override
    public String toString() {
        return "IdcGroup{" +
                "domain='" + domain + '\'' +
                ", backupDomain='" + backupDomain + '\'' +
                ", weight=" + weight +
                ", idcName='" + idcName + '\'' +
                '}';
    }
}
