package com.ximalaya.ting.android.liveim.lib.adapter;

import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.BaseImMessageAdapter;

import java.util.Map;

/**
 * The decoders of one chat-room connection; the services add theirs through setAdapters.
 */
public class MessageAdapterRegistry extends BaseImMessageAdapter {

    public void setAdapters(Map<String, AdapterEx> adapters) {
        if (adapters == null) {
            return;
        }
        for (Map.Entry<String, AdapterEx> entry : adapters.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                mAdapterMap.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
