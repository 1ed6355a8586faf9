/*
 * Holds the trigger key sets in memory for the whole process, one set per change kind, loaded from
 * TriggerStore's global file. It also offers a shortcut that starts a global refresh. loadKeys
 * replaces the set references instead of filling the existing sets, so code still holding an older
 * set does not see newly loaded keys.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.trigger;

import android.content.Context;

import com.ximalaya.ting.android.xmlymmkv.broadcast.BroadcastSender;

import java.util.HashSet;

public class TriggerKeys {

    private static final String tag = "XmMMKV_TriggerKeys";

    /**
     * Public, mutable and static, so every caller in the process shares this set; it stays empty
     * until loadKeys runs.
     */
    public static HashSet<String> saveKeys = new HashSet<>();

    public static HashSet<String> pendingKeys = new HashSet<>();

    public static HashSet<String> deleteKeys = new HashSet<>();

    public static HashSet<String> activeKeys = new HashSet<>();

    public static HashSet<String> updateKeys = new HashSet<>();

    public static HashSet<String> cachedKeys = new HashSet<>();

    private static TriggerStore store;

    // type: 0 = all, 1 = save, 2 = delete, 3 = update
    public static void loadKeys(Context context, int type) {
        // Each case parses the stored JSON array again. A key that was never saved yields an empty
        // set, and an unknown code leaves every set unchanged.
        switch (type) {
            case 1:
                saveKeys = TriggerStore.getInstance(context).loadGlobalKeys("key_save");
                break;

            case 2:
                deleteKeys = TriggerStore.getInstance(context).loadGlobalKeys("key_delete");
                break;

            case 3:
                updateKeys = TriggerStore.getInstance(context).loadGlobalKeys("key_update");
                break;

            case 0:
                saveKeys = TriggerStore.getInstance(context).loadGlobalKeys("key_save");
                deleteKeys = TriggerStore.getInstance(context).loadGlobalKeys("key_delete");
                updateKeys = TriggerStore.getInstance(context).loadGlobalKeys("key_update");
                break;
            default:
                break;
        }
    }

    /**
     * Delegates to BroadcastSender, which also clears TriggerStore's local keys before
     * broadcasting.
     */
    public static void triggerRefresh(Context context) {
        BroadcastSender.sendGlobalRefresh(context);
    }
}
