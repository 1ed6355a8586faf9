package com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decodes incoming frames by message name, and tells answers (with the request's unique id) from
 * pushes (id 0).
 */
public abstract class BaseImMessageAdapter {

    public interface IGetPbMsgUniqueIdCallback {
        long getMessageUniqueId(Message message, String bundlePath);
    }

    public static class AdapterEx {
        public ProtoAdapter adapter;
        public IGetPbMsgUniqueIdCallback uniqueIdCallback;

        public AdapterEx(ProtoAdapter adapter, IGetPbMsgUniqueIdCallback uniqueIdCallback) {
            this.adapter = adapter;
            this.uniqueIdCallback = uniqueIdCallback;
        }
    }

    protected final Map<String, AdapterEx> mAdapterMap = new ConcurrentHashMap<>();

    /** Null for a name with no adapter. */
    public Message parseMessageByPbName(String pbName, byte[] data) throws IOException {
        AdapterEx adapterEx = mAdapterMap.get(pbName);
        if (adapterEx == null || adapterEx.adapter == null) {
            return null;
        }
        return (Message) adapterEx.adapter.decode(data);
    }

    /** The unique id of the request this message answers, or 0 for a push. */
    public long getMessageUniqueId(String pbName, Message message) {
        AdapterEx adapterEx = mAdapterMap.get(pbName);
        if (adapterEx == null || adapterEx.uniqueIdCallback == null) {
            return 0;
        }
        return adapterEx.uniqueIdCallback.getMessageUniqueId(message, pbName);
    }
}
