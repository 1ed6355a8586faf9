package com.ximalaya.ting.android.xmlymmkv.broadcast;

import java.io.Serializable;

/**
 * Payload of the save/delete/update broadcasts the receivers read: which observed map changed, the key and its value.
 */
public class KVSerializable implements Serializable {
    public String mapId;
    public String key;
    public Object value;

    public KVSerializable(String mapId, String key, Object value) {
        this.mapId = mapId;
        this.key = key;
        this.value = value;
    }
}
