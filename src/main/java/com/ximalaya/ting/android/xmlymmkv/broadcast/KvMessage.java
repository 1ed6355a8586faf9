/*
 * Serializable payload of a key change, sent under the "KV_Serializable" extra by
 * BroadcastSender.sendKvChange.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast;

import java.io.Serializable;

public class KvMessage implements Serializable {

    public long timestamp;

    public String key;

    public Object value;

    public int type;

    public KvMessage(long timestamp) {
        this.timestamp = timestamp;
    }
}
