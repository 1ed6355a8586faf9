package com.ximalaya.kidknowledge.bean.ProtectUrl;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * Where a protected media file lives; the player signs these into an anti-leech URL.
 */
public class ProtectUrlBean extends BaseBean {
    public String fileId;
    public String ep;
    public long duration;
    public String apiVersion;
    public String domain;
    public long totalLength;
}
