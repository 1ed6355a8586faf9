/*
 * Sends broadcasts restricted to this app's package. A global refresh first clears TriggerStore's
 * local keys. Save, delete and update notices carry a KvMessage. The action names match those that
 * BroadcastReceiverHelper registers receivers for.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.ximalaya.ting.android.xmlymmkv.broadcast.trigger.TriggerStore;

public class BroadcastSender {

    private static final String tag = "XmMMKV_BroadCastSendingHelper";

    /**
     * 发送全局刷新的广播
     */
    public static void sendGlobalRefresh(Context context) {
        // Runs before the broadcast is sent, so the local key file is already empty by the time
        // any receiver handles the refresh.
        TriggerStore.getInstance(context).clearLocalKeys();
        Intent intent = new Intent();
        intent.putExtra("GLOBAL_REFRESH_TYE", 10);
        // Sends the sender's process id so that receivers can tell which process triggered the
        // refresh.
        intent.putExtra("key_pid", Process.myPid());
        intent.setAction("MMKV_BROADCAST_ACTION_REFRESH");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 发送通用的通知广播
     */
    public static void sendKvChange(Context context, int type, String key, Object value,
                                    int valueType) {
        Intent intent = new Intent();
        // The message is stamped with wall-clock time at the moment of sending.
        KvMessage message = new KvMessage(System.currentTimeMillis());
        message.key = key;
        message.value = value;
        message.type = valueType;
        // Stored as a Serializable extra, so value must also be serializable for the intent to be
        // written.
        intent.putExtra("KV_Serializable", message);
        intent.setPackage(context.getPackageName());

        // type: 1 = save, 2 = delete, 3 = update
        switch (type) {
            case 1:
                intent.setAction("MMKV_BROADCAST_ACTION_SAVE");
                context.sendBroadcast(intent);
                break;

            case 2:
                intent.setAction("MMKV_BROADCAST_ACTION_DELETE");
                context.sendBroadcast(intent);
                break;

            case 3:
                intent.setAction("MMKV_BROADCAST_ACTION_UPDATE");
                context.sendBroadcast(intent);
                break;

            // Codes other than 1 to 3 build the intent but send nothing.
            default:
                break;
        }
    }
}
