package com.ximalaya.kidknowledge.pages.ai.bean;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * Where a lesson's AI text document is stored (/co-pcs/play/aiText/{sourceId}): the player builds its
 * anti-leech URL from these fields.
 */
public class AiDocBean extends BaseBean {
    private String domain;
    private String fileId;
    private String ep;
    private long duration;
    private String apiVersion;
    private long totalLength;

    public String getDomain() {
        return domain;
    }

    public String getFileId() {
        return fileId;
    }

    public String getEp() {
        return ep;
    }

    public long getDuration() {
        return duration;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
