/*
 * Holds one domain's cached record. The id defaults to -1, ttl and time are strings that default
 * to "0", and a flag records expiry. IpModel entries sit in a copy-on-write list. toString builds
 * a multi-line text dump, and tojson serializes the whole object with Gson.
 */
package com.ximalaya.util.dnscache.model;

import com.google.gson.Gson;

import java.util.concurrent.CopyOnWriteArrayList;

public class DomainModel {
    public long id = -1;
    public boolean hasExpire;
    public String domain = "";
    public String ttl = "0";
    public String time = "0";
    public CopyOnWriteArrayList<IpModel> ipModelArr = new CopyOnWriteArrayList<IpModel>();


    @Override
    public String toString(){
        String ds = "域名 = "+domain+"\n";
        try {
            // Null entries are skipped, and each remaining IpModel is written after a "--" prefix.
            // The separator line is appended even if the loop throws.
            if(this.ipModelArr!=null&& this.ipModelArr.size()>0)
            for(int i=0; i< this.ipModelArr.size(); i++){
                if(this.ipModelArr.get(i)!=null){
                    ds+="--";
                    ds+=this.ipModelArr.get(i).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds+="------------------------------------------------------\n\n";
        return ds;
    }

    public String tojson(){
        Gson gson=new Gson();
        // Stays "{}" when Gson throws, so the caller gets JSON text in place of an exception.
        String js="{}";
        try {
            js = gson.toJson(this);
        } catch (Exception e) {
        }
        return js;
    }

}
